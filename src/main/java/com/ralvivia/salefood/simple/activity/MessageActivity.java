/*
 * Shows the user's messages. Opening the screen and pulling to refresh both call init(), which
 * sends one request. The handler ends the refresh, then either builds a new adapter from the
 * returned list (code 200) or restarts login (code 201).
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.MessageAdapter;
import com.ralvivia.salefood.simple.model.Message;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.List;

/**
 * 消息界面
 *
 */
public class MessageActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	private CustomListView list;
	private List<Message> messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		
		findViewById(R.id.back_bn).setOnClickListener(this);
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.message_title);
		
		list = (CustomListView) findViewById(R.id.list);
		// The load-more footer is hidden because the whole list arrives in one request.
		list.setMoreViewVisible(View.GONE);
		list.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				init();
			}
		});
		
		init();
	}

	private void init() {
		// Created without an id, so the handler methods ignore the id they receive.
		HttpTask task = new HttpTask(this);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_MESSAGE_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void taskStart(int id) {
		
	}

	@Override
	public void taskSuccessful(String result, int id) {
		// The refresh state ends first so the spinner stops for any code; codes other than 200 and
		// 201 leave the current list unchanged.
		list.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject check = parser.parse(result).getAsJsonObject();
		int code = check.get("code").getAsInt();
		if (code == 200) {
			JsonArray data = check.get("data").getAsJsonArray();
			Gson gson = new Gson();
			messages = gson.fromJson(data, new TypeToken<List<Message>>() {
			}.getType());

			MessageAdapter adapter = new MessageAdapter(this, messages);
			list.setAdapter(adapter);
		} else if ( code == 201) {
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int id) {
		// A failed request also ends the refresh before showing the network error.
		list.onRefreshComplete();
		showToast(R.string.net_err);
	}
}
