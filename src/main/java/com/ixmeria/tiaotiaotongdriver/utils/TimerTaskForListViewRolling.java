/*
 * Rolls an announcement list continuously. A java.util.Timer thread calls run, which posts an
 * empty message to a Handler. The handler then scrolls the ListView by smoothBy pixels on the
 * Looper thread that constructed the task. The adapter reports an effectively endless row count
 * and fills each newly bound row from the shared index, so the notices repeat in order as the list
 * scrolls. Tapping a row opens a NiftyDialogBuilder dialog with that notice's name and content.
 */
package com.ixmeria.tiaotiaotongdriver.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.ixmeria.tiaotiaotongdriver.R;
import com.ixmeria.tiaotiaotongdriver.model.MessageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class TimerTaskForListViewRolling extends TimerTask {
	private ListView listView;
	private Context context;
	private List<MessageItem> messageList;
	private int index;
	/**
	 * Pixels moved per timer tick, so speed is this times the tick rate; for example, 1 px every
	 * 50 ms gives 20 px per second.
	 */
	private int smoothBy = 1;
	private NiftyDialogBuilder dialogBuilder;

	/**
	 * Leaves listView, the adapter and dialogBuilder unset; only the three-argument constructor
	 * prepares the list for rolling.
	 */
	public TimerTaskForListViewRolling(Context context) {
		this.context = context;
		this.messageList = new ArrayList<MessageItem>();		
	}
	public TimerTaskForListViewRolling(ListView listView, Context context,
			List<MessageItem> messageList) {
		this.listView = listView;
		this.context = context;
		this.messageList = messageList;

		// Setting the adapter here lets rows bind as soon as the list lays out, before the timer
		// first fires.
		listView.setAdapter(new MyBaseAdapter());
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
	}

	@Override
	public boolean cancel() {
		
		return super.cancel();
	}

	@Override
	public long scheduledExecutionTime() {
		
		return super.scheduledExecutionTime();
	}

	@Override

	public void run() {
		// run executes on the Timer thread, which must not touch views, so it only hands an empty
		// message to the handler.
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this task, so that
	 * thread must have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Wraps index to 0 once every message has been shown, so the rows cycle through the
			// list again. It is done here, on the thread that binds the rows and advances index.
			if (index >= messageList.size()) {
				index = 0;
			}

			listView.smoothScrollBy(smoothBy, 0);
		}
	};
	public class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE rows keep the list from reaching an end; rows map to notices
			// through index, not position.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// No item object backs a row, since getView takes its data from index.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound here; inflating with a null parent skips the ListView's
			// layout params.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_message_item, null);
			}
			TextView messageTextView = (TextView) convertView
					.findViewById(R.id.list_item_tvMessage);
			// The text comes from index, not position. Each bound row takes the next message and
			// advances index until the handler wraps it.
			if (messageList.size() > 0 && index < messageList.size()) {
				final MessageItem messageItem = messageList.get(index);
				messageTextView.setText(messageItem.getNoticeName());
				messageTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getInstance supplies one shared builder, so each tap reconfigures and
						// shows the same dialog.
						dialogBuilder
							.withTitle(messageItem.getNoticeName())
							.withTitleColor("#ff000000")
							.withDividerColor("#11000000")
							.withMessage(messageItem.getContent())
							.withMessageColor("#ff000000")
							.withDialogColor("#FFFFFF")
							.withDuration(700)
							.withButton2Text("确定")
							.setButton2Click(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogBuilder.dismiss();
								}
							})
							.show();
					}
				});
				index++;
			}else{
				// With notices present but index past the end, the row keeps its previous text
				// until the handler resets index.
				if(messageList.size() == 0){
					messageTextView.setText("暂无公告");
				}
			}

			return convertView;
		}

	}
}
