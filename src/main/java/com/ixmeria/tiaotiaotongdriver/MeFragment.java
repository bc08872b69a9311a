/*
 * Builds the driver's profile tab. The certification label comes at once from the shared OwnerInfo
 * instance, while the member level stays hidden until two chained requests succeed. A successful
 * requestUserMemberInfo calls onMemberInfoRequest, and only that second success fills and shows
 * the level from the shared MemberInfo instance. The other rows each open another screen, and the
 * exit row opens LoginActivity without a "message" extra, so logging in there leads straight to a
 * new main page.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.MemberInfoRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.UserMemberRequest;
import com.ixmeria.tiaotiaotongdriver.model.MemberInfo;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import org.json.JSONObject;

public class MeFragment extends Fragment {

    private TextView mTvCertifiedStatus;
    private TextView mTvMemberLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.fragment_me, container, false);

        mTvCertifiedStatus = (TextView)vw.findViewById(R.id.tvCertifiedStatus);
        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // The text depends only on the certification flag, and any state other than passed shows
        // the not-yet-reviewed label.
        if(ownerInfo.isCertificatePassed()) {
            mTvCertifiedStatus.setText("已认证");
        }else {
            mTvCertifiedStatus.setText("未审核");
        }

        mTvMemberLevel = (TextView)vw.findViewById(R.id.tvMemberLevel);
        // INVISIBLE rather than GONE, so the label keeps its space in the layout while the level
        // loads.
        mTvMemberLevel.setVisibility(View.INVISIBLE);
        // Runs each time this fragment creates its view, so switching back to this tab refetches
        // the member level.
        requestUserMemberInfo();
        handleButtonClick(vw);

        return vw;
    }

    private void handleButtonClick(View vw) {

        vw.findViewById(R.id.lyMyInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MyInfoActivity.class);
                startActivityForResult(i, 1);
            }
        });

        vw.findViewById(R.id.lyMember).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MemberActivity.class);
                startActivityForResult(i, 1);
            }
        });
        vw.findViewById(R.id.lyAccountMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MoneyActivity.class);
                startActivityForResult(i, 1);
            }
        });

        vw.findViewById(R.id.lyWaybillHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WaybillHistoryActivity.class);
                startActivityForResult(i, 1);
            }
        });

        vw.findViewById(R.id.lyExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No "message" extra is passed, so after a successful login LoginActivity clears
                // the task and opens a fresh main page.
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(i, 1);
            }
        });
        vw.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the hosting activity, not only this fragment.
                getActivity().finish();
            }
        });
    }

    private void requestUserMemberInfo() {
        UserMemberRequest request = new UserMemberRequest();
        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The first response body is not read here; its success only triggers the second
                // request.
                onMemberInfoRequest();
            }

            @Override
            public void onFailure(String szValue) {
                // The fragment may be detached by the time the response arrives, in which case
                // getActivity() is null and the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onMemberInfoRequest() {
        MemberInfoRequest request = new MemberInfoRequest();
        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The level name is read from the shared MemberInfo instance rather than from
                // jsonObject, and the label is revealed only here.
                MemberInfo memberInfo = MemberInfo.getInstance();
                mTvMemberLevel.setText(memberInfo.getMemberName());
                mTvMemberLevel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String szValue) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
