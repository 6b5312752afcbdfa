/*
 * Shows a list of messages in two row layouts and handles the JSON replies of add and remove
 * requests. Messages of type 3 or below get the apply layout with remove and add buttons; higher
 * types get a plain row with text and time. As an HttpTask.HttpTaskHandler, taskSuccessful sends
 * each reply to addSuccessful or removeSuccessful according to the request code ADD or REMOVE.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.BaseActivity;
import com.ralvivia.salefood.simple.model.Message;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;

import java.util.List;

/**
 * 消息Adapter
 *
 */
public class MessageAdapter extends BaseAdapter implements HttpTask.HttpTaskHandler {

	/**
	 * Request codes that taskSuccessful matches on; any other code is ignored.
	 */
	private static final int ADD = 0;
	private static final int REMOVE = 1;
	
	private BaseActivity mContext;
	private List<Message> messages;

	public MessageAdapter(BaseActivity context, List<Message> items) {
		mContext = context;
		messages = items;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int pos) {
		return messages.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		final Message message = messages.get(position);

		final View view;
		// Types up to and including 3, negative ones too, take the layout with buttons.
		if (message.getType() <= 3) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_message_applay, null);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(message.getDescribeText());

			/** 删除 */
			view.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both buttons drop this message from the list locally and redraw; position is
					// the one captured when the row was built, and the redraw rebuilds every row
					// so later taps use fresh positions.
					messages.remove(position);
					notifyDataSetChanged();
				}
			});

			/** 添加 */
			view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messages.remove(position);
					notifyDataSetChanged();
				}
			});

		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_message, null);

			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(message.getDescribeText());
			TextView time = (TextView) view.findViewById(R.id.time); // 时间
			time.setText(message.getTime());
			
		}

		return view;
	}

	@Override
	public void taskStart(int code) {
	}

	@Override
	public void taskSuccessful(String result, int code) {
		switch (code) {
		case ADD:
			addSuccessful(result);
			break;
		case REMOVE:
			removeSuccessful(result);
			break;
		}
	}

	@Override
	public void taskFailed(int code) {
	}

	private void addSuccessful(String result) {
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(result).getAsJsonObject();
		// The reply must be a JSON object with an integer "code"; a body that is not a JSON
		// object, or a missing field, throws here.
		int flag = json.get("code").getAsInt();
		if (flag == 200) {
			// On 200 the integer "data" picks the broadcast: 0 refreshes stall owners, 2 refreshes
			// stall customers, and any other value sends nothing.
			int type = json.get("data").getAsInt();
			if (type == 0) {
				Intent supplierIntent = new Intent();
				supplierIntent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
				mContext.sendBroadcast(supplierIntent);
			} else if (type == 2) {
				Intent supplierIntent = new Intent();
				supplierIntent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
				mContext.sendBroadcast(supplierIntent);
			}
		} else if (flag == 202) { // 超时
			mContext.showToast(R.string.msg_overtime);
		} else if (flag == 211) { // 数据出错
			mContext.showToast(R.string.data_err);
		}
	}

	private void removeSuccessful(String result) {
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(result).getAsJsonObject();
		int flag = json.get("code").getAsInt();
		// Remove only reports errors: 202 and 211 show a toast, while 200 and other codes pass
		// silently.
		if (flag == 202) { // 超时
			mContext.showToast(R.string.msg_overtime);
		} else if (flag == 211) { // 数据出错
			mContext.showToast(R.string.data_err);
		}
	}

}
