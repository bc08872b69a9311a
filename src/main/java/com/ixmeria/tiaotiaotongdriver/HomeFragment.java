/*
 * Shows server notices as a self-scrolling list and offers a button that opens DeliverFragment on
 * the back stack. Each new view creates a Timer and fires one notice request. The reply fills
 * mItems and schedules a rolling task on that Timer. onDestroyView cancels the Timer and nulls it,
 * which is how a reply arriving after the view is gone knows to do nothing.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.NoticeRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.MessageItem;
import com.ixmeria.tiaotiaotongdriver.utils.TimerTaskForListViewRolling;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab. Rolls the server's notices in a list and opens the deliver screen.
 */
public class HomeFragment extends Fragment {

    private ListView mListView;
    /**
     * Lives as long as the view. It is null once the view is gone, so a late reply starts nothing.
     */
    private Timer mTimer;
    /**
     * One list is kept for the fragment and handed to the rolling task, so it is cleared and
     * refilled rather than replaced.
     */
    private List<MessageItem> mItems = new ArrayList<MessageItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_home, container, false);

        mListView = (ListView) vw.findViewById(R.id.lstvwNotice);
        // The Timer must exist before the request goes out, or onSuccess would find it null and
        // drop the reply.
        mTimer = new Timer();
        onNoticeRequest();

        vw.findViewById(R.id.btnDeliver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, new DeliverFragment())
                        .addToBackStack(null).commit();
            }
        });

        return vw;
    }

    @Override
    public void onDestroyView() {
        // cancel stops the scheduled rolling task. The null that follows is what the check in
        // onSuccess tests.
        mTimer.cancel();
        mTimer = null;
        super.onDestroyView();
    }

    private void onNoticeRequest() {
        NoticeRequest request = new NoticeRequest();
        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply arrives on the main thread, as does onDestroyView, so this check and
                // the null assignment cannot interleave.
                if (mTimer == null) {
                    return;
                }
                // Clearing first keeps a second reply from doubling the notices.
                mItems.clear();
                // A malformed entry stops the loop, but the entries parsed before it stay in
                // mItems and are still shown.
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    for (int i = 0; i < content.length(); ++i) {
                        JSONObject data = content.getJSONObject(i);
                        MessageItem item = new MessageItem();
                        item.setNoticeName(data.getString("noticeName"));
                        item.setContent(data.getString("content"));
                        mItems.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The task sets the list's adapter and shows a tapped notice in a dialog. Each tick
                // scrolls the list by one pixel.
                TimerTaskForListViewRolling task =
                        new TimerTaskForListViewRolling(mListView, getActivity(), mItems);
                // The task starts at once and repeats every 50 ms, so at one pixel per tick the
                // list moves about 20 pixels a second.
                mTimer.schedule(task, 0, 50);
            }

            @Override
            public void onFailure(String szValue) {
                // getActivity is null once the fragment is detached, and a toast then has no
                // context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
