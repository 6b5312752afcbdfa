/*
 * Shows one supplier's name, phone, starting money and balance, and lets the user dial the phone,
 * open the money details screen, edit the name, phone or starting money, or delete the supplier.
 * Each edit or delete builds a parameter map and passes it to an HttpTask. The task is tagged with
 * one of four task-type constants and uses this activity as its handler. The three handler
 * callbacks switch on that tag: taskStart shows a loading dialog, taskFailed hides it with a
 * network-error toast, and taskSuccessful sends the response string to a per-operation method.
 * Those methods read a JSON "code", and on 200 they update the views and the shared supplier
 * object and broadcast SUPPLIER_UPDATE.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Supplier;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PhoneNumUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomInputDialog;

import java.util.HashMap;
import java.util.Map;

public class SupplierInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Task-type tags given to each HttpTask and handed back in every handler callback, so the
	 * values must stay distinct; a duplicate would route two operations' responses to the same
	 * handler method.
	 */
	private static final int UPDATE_START_MONEY = 0;
	private static final int UPDATE_NICK_NAME = 1;
	private static final int UPDATE_PHONE = 2;
	private static final int DELETE_SUPPLIER = 3;

	/**
	 * Taken from the launching intent and kept in step with the server after each successful edit,
	 * so that reopened dialogs prefill the latest values and later requests send the same id.
	 */
	private Supplier supplier;
	
	private View headLayout;
	private View phoneLayout;
	private ImageView headImg;
	private TextView name;
	private TextView phone;
	private View call;

	private View startMoneyLayout;
	private View moneyLayout;
	private TextView startMoney;
	private TextView money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplier_info);
		
		findViewById(R.id.back_bn).setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.supplier_info_title);
		
		Button delete = (Button) findViewById(R.id.right_bn_two);
		delete.setText(R.string.delete_noline);
		delete.setOnClickListener(this);

		// The launching intent must carry a Supplier under the key "supplier"; if it does not,
		// this is null and the view setup at the end of onCreate fails on the first getter call.
		supplier = (Supplier) getIntent().getSerializableExtra("supplier");

		// 基本信息面板
		headImg = (ImageView) findViewById(R.id.head_img);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		headLayout = findViewById(R.id.head_layout);
		phoneLayout = findViewById(R.id.phone_layout);
		phoneLayout.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		headImg.setImageResource(R.drawable.default_head);
		
		startMoney = (TextView) findViewById(R.id.start_money);
		startMoneyLayout = findViewById(R.id.start_money_layout);
		startMoneyLayout.setOnClickListener(this);
		moneyLayout = findViewById(R.id.money_layout);
		moneyLayout.setOnClickListener(this);
		money = (TextView) findViewById(R.id.money);
		
		
		call = findViewById(R.id.call);
		call.setOnClickListener(this);

		name.setText(supplier.getNickName());
		phone.setText(supplier.getPhone());
		// Numeric amounts are turned into strings by concatenating with an empty string and then
		// passed through ArithUtil.subZeroAndDot before display; the same formatting is used when
		// the edit dialog is prefilled and when a server response is shown.
		startMoney.setText(ArithUtil.subZeroAndDot(supplier.getStartMoney() + ""));
		money.setText(ArithUtil.subZeroAndDot(supplier.getMoney() + ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_bn:
				finish();
				break;
			case R.id.head_layout:
				updateNickName();
				break;
			case R.id.call:
				// ACTION_DIAL only opens the dialer with the number filled in and leaves placing
				// the call to the user. It uses the supplier's current phone, which may already
				// have been replaced by an earlier successful phone update.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supplier.getPhone()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.phone_layout:
				updatePhone();
				break;
			case R.id.start_money_layout:
				openStartMoney();
				break;
			case R.id.money_layout:
				openMoney();
				break;
			case R.id.right_bn_two:
				// Deletion asks for confirmation first. Only the confirm button sends the request,
				// and both buttons close the dialog.
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.supplier_delete_prompt);
				builder.setPositiveButton(R.string.confirm);
				builder.setNegativeButton(R.string.cancel);
				builder.setButtonClickListener(new CustomDialog.OnListener() {
					@Override
					public void confirm(CustomDialog dialog) {
						Map<String, String> params = new HashMap<String, String>();
						// The delete endpoint takes the key "id", while the update endpoints below
						// use "supplierId".
						params.put("id", supplier.getId() + "");
						HttpTask task = new HttpTask(SupplierInfoActivity.this, DELETE_SUPPLIER);
						task.setTaskHandler(SupplierInfoActivity.this);
						task.setClientToken(UserUtil.getToken(SupplierInfoActivity.this));
						task.setClientRole("simple");
						task.execute(UrlUtil.REMOVE_SUPPLIER_URL, params);
						dialog.dismiss();
					}

					@Override
					public void cancel(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			default:
				break;
		}
	}
	
	private void openStartMoney() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_supplier_start_money);
		builder.setPromptText(R.string.update_supplier_start_money_prompt);
		// The input type allows signed whole numbers only, so the field can hold an empty string
		// or a lone "-". Neither of these can be parsed.
		builder.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		builder.setContentText(ArithUtil.subZeroAndDot(supplier.getStartMoney() + ""));
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			@Override
			public void confirm(CustomInputDialog dialog, String content) {
				double money = 0.0;
				// An empty field or a lone "-" falls back to 0.0 rather than reaching
				// Double.parseDouble. For example, "" is sent as "0.0", and "-50" is parsed to
				// -50.0 and sent as "-50.0".
				if (content != null && !content.equals("") && !content.equals("-")) {
					money = Double.parseDouble(content);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("supplierId", supplier.getId() + "");
				params.put("startMoney", money + "");
				HttpTask task = new HttpTask(SupplierInfoActivity.this, UPDATE_START_MONEY);
				task.setTaskHandler(SupplierInfoActivity.this);
				task.setClientToken(UserUtil.getToken(SupplierInfoActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.UPDATE_SUPPLIER_START_MONEY_URL, params);
				dialog.dismiss();
			}

			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void openMoney() {
		Intent intent = new Intent();
		intent.setClass(SupplierInfoActivity.this, SupplierMoneyInfoActivity.class);
		// The money details screen gets only the supplier id, under "supplierId", so it must load
		// its own data.
		intent.putExtra("supplierId", supplier.getId());
		startActivity(intent);
	}

	private void updateNickName() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_friend_nick_name);
		builder.setPromptText(R.string.update_friend_nick_name_prompt);
		builder.setContentText(supplier.getNickName());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			@Override
			public void confirm(CustomInputDialog dialog, String content) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("supplierId", supplier.getId() + "");
				// The nickname is sent exactly as typed, with no local check. A name that is
				// already in use is reported by the server as code 202 and handled in
				// nickNameSuccessful.
				params.put("nickName", content);
				HttpTask task = new HttpTask(SupplierInfoActivity.this, UPDATE_NICK_NAME);
				task.setTaskHandler(SupplierInfoActivity.this);
				task.setClientToken(UserUtil.getToken(SupplierInfoActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.UPDATE_SUPPLIER_NICK_NAME_URL, params);
				dialog.dismiss();
			}

			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void updatePhone() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_friend_phone);
		builder.setPromptText(R.string.update_friend_phone_prompt);
		builder.setContentText(supplier.getPhone());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			@Override
			public void confirm(CustomInputDialog dialog, String content) {
				// The number is checked locally before any request. An invalid number only shows a
				// toast, and in both cases the dialog is dismissed, so the user has to reopen it
				// to retry.
				boolean ok = PhoneNumUtil.judgePhoneNums(content);
				if (ok) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("supplierId", supplier.getId() + "");
					params.put("phone", content);
					HttpTask task = new HttpTask(SupplierInfoActivity.this, UPDATE_PHONE);
					task.setTaskHandler(SupplierInfoActivity.this);
					task.setClientToken(UserUtil.getToken(SupplierInfoActivity.this));
					task.setClientRole("simple");
					task.execute(UrlUtil.UPDATE_SUPPLIER_PHONE_URL, params);
				} else {
					showToast(R.string.phone_err);
				}

				dialog.dismiss();
			}

			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void taskStart(int taskType) {
		// All four operations show the same submitting dialog. Each of the response and failure
		// paths below must hide it, or it would stay on screen.
		switch (taskType) {
			case UPDATE_START_MONEY:
				showLoadingDialog(R.string.submit_loading);
				break;
			case UPDATE_NICK_NAME:
				showLoadingDialog(R.string.submit_loading);
				break;
			case UPDATE_PHONE:
				showLoadingDialog(R.string.submit_loading);
				break;
			case DELETE_SUPPLIER:
				showLoadingDialog(R.string.submit_loading);
				break;
			default:
				break;
		}
	}

	@Override
	public void taskSuccessful(String result, int taskType) {
		// The tag passed to the HttpTask constructor picks the handler method here. An unknown tag
		// is ignored, and the loading dialog is then left open.
		switch (taskType) {
			case UPDATE_START_MONEY:
				startMoneySuccessful(result);
				break;
			case UPDATE_NICK_NAME:
				nickNameSuccessful(result);
				break;
			case UPDATE_PHONE:
				phoneSuccessful(result);
				break;
			case DELETE_SUPPLIER:
				deleteSupplierSuccessful(result);
				break;
			default:
				break;
		}
	}

	@Override
	public void taskFailed(int taskType) {
		// Every known operation reacts to failure in the same way. The local supplier and views
		// are left unchanged, so nothing needs to be rolled back.
		switch(taskType){
			case UPDATE_START_MONEY:
				hideLoadingDialog();
				showToast(R.string.net_err);
				break;
			case UPDATE_NICK_NAME:
				hideLoadingDialog();
				showToast(R.string.net_err);
				break;
			case UPDATE_PHONE:
				hideLoadingDialog();
				showToast(R.string.net_err);
				break;
			case DELETE_SUPPLIER:
				hideLoadingDialog();
				showToast(R.string.net_err);
				break;
			default:
				break;
		}
	}

	private void nickNameSuccessful(String result) {
		// The loading dialog is hidden before the response is parsed, so it closes whatever the
		// code turns out to be.
		hideLoadingDialog();
		JsonParser jp = new JsonParser();
		JsonObject jo = jp.parse(result).getAsJsonObject();
		int code = jo.get("code").getAsInt();
		// The response codes used here are 200 for success, 202 for a name already in use and 201
		// for a session that needs a new login. Any other code is ignored silently.
		if (code == 200) {
			// The view and the local supplier take the name returned in "data" rather than the
			// text that was typed, so both match what the server stored.
			String nickName = jo.get("data").getAsString();
			name.setText(nickName);
			supplier.setNickName(nickName);
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.SUPPLIER_UPDATE);
			// The broadcast tells any registered receivers of SUPPLIER_UPDATE that this supplier
			// changed. The phone, starting money and delete handlers send the same broadcast.
			sendBroadcast(intent);
		} else if (code == 202) {
			showToast(R.string.supplier_nickname_exist);
		} else if (code == 201) {
			restartLogin();
		}
	}

	private void phoneSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jp = new JsonParser();
		JsonObject jo = jp.parse(result).getAsJsonObject();
		int code = jo.get("code").getAsInt();
		if (code == 200) {
			// As with the nickname, the phone is taken from the server's "data" field rather than
			// from the submitted text. Only codes 200 and 201 get a reaction here.
			String phoneStr = jo.get("data").getAsString();
			phone.setText(phoneStr);
			supplier.setPhone(phoneStr);
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.SUPPLIER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	private void startMoneySuccessful(String result) {
		hideLoadingDialog();
		JsonParser jp = new JsonParser();
		JsonObject jo = jp.parse(result).getAsJsonObject();
		int code = jo.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			// On success, "data" is an object carrying both "startMoney" and "money". Both views
			// and both supplier fields are refreshed from it, because the balance shown comes back
			// from the server along with the new starting money.
			JsonObject data = jo.get("data").getAsJsonObject();
			startMoney.setText(ArithUtil.subZeroAndDot(data.get("startMoney").getAsDouble() + ""));
			money.setText(ArithUtil.subZeroAndDot(data.get("money").getAsDouble() + ""));
			supplier.setMoney(data.get("money").getAsDouble());
			supplier.setStartMoney(data.get("startMoney").getAsDouble());
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.SUPPLIER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	private void deleteSupplierSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jp = new JsonParser();
		JsonObject jo = jp.parse(result).getAsJsonObject();
		int code = jo.get("code").getAsInt();
		// After a successful delete the activity broadcasts and then finishes, since the supplier
		// it shows no longer exists.
		if (code == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.SUPPLIER_UPDATE);
			sendBroadcast(intent);
			finish();
		} else if (code == 201) {
			restartLogin();
		} else if (code == 202) {
			showToast(R.string.have_doing_remove_err);
		}
	}

}
