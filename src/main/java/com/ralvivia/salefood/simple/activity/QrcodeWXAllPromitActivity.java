/*
 * Shows a customer's WeChat binding QR code and the people bound to it, and lets the user unbind
 * one. onCreate reads the StallsCustomer extra, asks the server for the QR text and builds the
 * list from the customer's openId field, a JSON array of objects. A remove tap asks for
 * confirmation and then posts an unbind request; taskSuccessful routes replies by task id. After
 * an unbind succeeds, the returned string replaces openId, the list is rebuilt from it and a
 * broadcast carries it out.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.QrcodeUtils;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户微信绑定二维码及绑定人列表界面
 * 
 */
public class QrcodeWXAllPromitActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Task ids passed to HttpTask and handed back as whichTask, so taskSuccessful can tell the two
	 * requests apart.
	 */
	private final static int INIT_QRCODE = 1;
	private final static int REMOVE_SETTINGER = 2;
	private StallsCustomer stallsCustomer;
	private ImageView qrcodeImg;
	private LinearLayout settingerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_wxall_promit);
		// The extra must be present, because getNickName is called on it right away.
		stallsCustomer = (StallsCustomer) getIntent().getSerializableExtra("stallsCustomer");
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.info_wx_all_promit);
		((TextView) findViewById(R.id.second_title_text)).setText(stallsCustomer.getNickName());
		qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
		settingerList = (LinearLayout) findViewById(R.id.settinger_list);

		// The list is built from local data and does not wait for the QR request.
		initQrcode();
		updateSettingers();
	};

	/**
	 * 初始化二维码
	 */
	private void initQrcode() {
		// 请求二维码
		Map<String, String> params = new HashMap<String, String>();
		params.put("customerId", stallsCustomer.getId() + "");
		HttpTask task = new HttpTask(this, INIT_QRCODE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.GET_CUSTOMER_QRCODE_URL, params);
	}

	/**
	 * 更新列表
	 */
	private void updateSettingers() {
		settingerList.removeAllViews();
		// Stays an empty array when openId is null or "", which yields no rows.
		JsonArray jsonArray = new JsonArray();
		if (stallsCustomer.getOpenId() != null
				&& !stallsCustomer.getOpenId().equals("")) {
			jsonArray = new JsonParser().parse(stallsCustomer.getOpenId())
					.getAsJsonArray();
		}
		if (jsonArray != null && jsonArray.size() > 0) {
			for (int i = 0; i < jsonArray.size(); i++) {
				// Each element must be an object with an "openId" key; "nickName" is optional and
				// falls back to "无昵称".
				final String itemOpenIdStr = jsonArray.get(i).getAsJsonObject()
						.get("openId").getAsString();
				String nickName = "无昵称";
				if (jsonArray.get(i).getAsJsonObject().get("nickName") != null) {
					nickName = jsonArray.get(i).getAsJsonObject()
							.get("nickName").getAsString();
				}
				// Final copies so the anonymous click listener can capture the values of this
				// iteration.
				final String nickNameStr = nickName;
				View view = getLayoutInflater().inflate(
						R.layout.settinger_item, null);
				TextView serial = (TextView) view.findViewById(R.id.serial);
				TextView nickNameText = (TextView) view
						.findViewById(R.id.nick_name);
				TextView remove = (TextView) view.findViewById(R.id.remove);
				// The serial is the zero-based index, so the first row shows "0、".
				serial.setText(i + "、");
				nickNameText.setText(nickName);
				remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CustomDialog.Builder builder = new CustomDialog.Builder(
								QrcodeWXAllPromitActivity.this);
						builder.setTitle(R.string.prompt);
						builder.setMessage(String
								.format(getText(
										R.string.settinger_remove_prompt)
										.toString(), nickNameStr));
						
						builder.setPositiveButton(R.string.confirm);
						builder.setNegativeButton(R.string.cancel);
						builder.setButtonClickListener(new CustomDialog.OnListener() {
							@Override
							public void confirm(CustomDialog dialog) {
								// Uses the openId captured for this row, so each remove button
								// unbinds its own entry.
								Map<String, String> params = new HashMap<String, String>();
								params.put("customerId", stallsCustomer.getId()
										+ "");
								params.put("openId", itemOpenIdStr);
								HttpTask task = new HttpTask(
										QrcodeWXAllPromitActivity.this,REMOVE_SETTINGER);
								task.setTaskHandler(QrcodeWXAllPromitActivity.this);
								task.setClientToken(UserUtil
										.getToken(QrcodeWXAllPromitActivity.this));
								task.setClientRole("simple");
								task.execute(
										UrlUtil.CUSTOMER_CLEAR_QRCODE_URL,
										params);
								// The dialog closes as soon as the request is queued; the list
								// only changes when the reply arrives.
								dialog.dismiss();
							}

							@Override
							public void cancel(CustomDialog dialog) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				});
				settingerList.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void taskStart(int whichTask) {
		showLoadingDialog(R.string.loading);
	}

	@Override
	public void taskSuccessful(String result, int whichTask) {
		hideLoadingDialog();
		// A whichTask other than the two ids is ignored after the dialog is hidden.
		switch (whichTask) {
		case INIT_QRCODE:
			initQrcodeSuccess(result);
			break;
		case REMOVE_SETTINGER:
			removeSettingerSuccess(result);
			break;
		}
	}

	@Override
	public void taskFailed(int whichTask) {
		hideLoadingDialog();
		showToast(R.string.net_err);
	}

	/**
	 * 初始化二维码成功
	 * 
	 * @param result
	 */
	private void initQrcodeSuccess(String result) {
		JsonObject obj = new JsonParser().parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			// The "data" string itself is encoded as the QR image.
			Bitmap bitmap = QrcodeUtils.createQRImage(obj.get("data")
					.getAsString(), DistanceUtil.dip2px(this, 300), DistanceUtil
					.dip2px(this, 300));
			qrcodeImg.setImageBitmap(bitmap);
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 解除绑定成功
	 * 
	 * @param result
	 */
	private void removeSettingerSuccess(String result) {
		JsonObject obj = new JsonParser().parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			showOkToast("取消成功");
			// The reply's data is the new openId JSON string, which updateSettingers parses again
			// to redraw the rows.
			String openIds = obj.get("data").getAsString();
			stallsCustomer.setOpenId(openIds);
			updateSettingers();
			// 广播通知绑定人已更新
			Intent intent = new Intent();
			// Receivers get the new string under the "openIds" key.
			intent.putExtra("openIds", openIds);
			intent.setAction(BroadcastUtil.SETTINGERS_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			// Code 201 sends the user to log in again; other codes leave the list unchanged.
			restartLogin();
		}
	}
}
