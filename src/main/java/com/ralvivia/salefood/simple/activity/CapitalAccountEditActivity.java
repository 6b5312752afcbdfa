/*
 * Edits or deletes one capital account, which arrives as a serialized "capitalAccount" extra.
 * confirm checks the name and start money, writes them into that object and posts the whole object
 * as JSON. The delete button asks for confirmation in a CustomDialog and then posts only the
 * account id. Both requests report to the same taskSuccessful, which closes the screen with result
 * 1 on code 200 and shows the capital_account_use message on 202.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomDialog.OnListener;

import java.util.HashMap;
import java.util.Map;

public class CapitalAccountEditActivity extends BaseActivity implements
		OnClickListener, HttpTaskHandler {

	private LinearLayout backBn;
	private Button rightBn;
	private Button confirmBn;

	private EditText accountName;

	private EditText accountStartMoney;

	/**
	 * This extra is required; without it the object is null and onCreate fails when it fills the
	 * name field. Fields that are not on the form, such as the id, type and ascription, keep their
	 * received values and are sent back unchanged.
	 */
	private CapitalAccount capitalAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_account_edit);

		capitalAccount = (CapitalAccount) getIntent().getSerializableExtra(
				"capitalAccount");

		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);

		rightBn = (Button) findViewById(R.id.right_bn);
		rightBn.setText(R.string.delete_noline);
		rightBn.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.account_edit_title);

		confirmBn = (Button) findViewById(R.id.confirm_bn);

		accountName = (EditText) findViewById(R.id.account_name);
		accountStartMoney = (EditText) findViewById(R.id.account_start_money);

		accountName.setText(capitalAccount.getName());
		// The stored amount goes through + "" first, so 100.0 reaches subZeroAndDot as "100.0".
		accountStartMoney.setText(ArithUtil.subZeroAndDot(capitalAccount
				.getStartMoney()
				+ ""));

		confirmBn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.confirm_bn:
			confirm();
			break;
		case R.id.right_bn:

			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.item_delete_prompt);
			builder.setPositiveButton(R.string.confirm);
			builder.setNegativeButton(R.string.cancel);
			builder.setButtonClickListener(new OnListener() {
				// Only the confirm button sends the removal, with the id as a string parameter;
				// the dialog is dismissed as soon as the request is started.
				public void confirm(CustomDialog dialog) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("capitalAccountId", capitalAccount.getId() + "");
					HttpTask task = new HttpTask(CapitalAccountEditActivity.this);
					task.setTaskHandler(CapitalAccountEditActivity.this);
					task.setClientToken(UserUtil
							.getToken(CapitalAccountEditActivity.this));
					task.setClientRole("simple");
					task.execute(UrlUtil.CAPITAL_ACCOUNT_REMOVE_URL,
							params);
					dialog.dismiss();
				}

				public void cancel(CustomDialog dialog) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		}
	}

	private void confirm() {
		String name = accountName.getText().toString();
		String startMoneyStr = accountStartMoney.getText().toString();
		if (name == null || name.equals("")) {
			showToast(R.string.account_name_null);
			return;
		}
		// An empty amount becomes 0, and text that does not parse stops the save with the data
		// error and focuses the field.
		double startMoney = 0;
		if (startMoneyStr != null && !startMoneyStr.equals("")) {
			try {
				startMoney = Double.parseDouble(startMoneyStr);
			} catch (NumberFormatException e) {
				showToast(R.string.data_err);
				accountStartMoney.requestFocus();
				return;
			}
		}

		// The received object is changed in place, so only the name and start money differ from
		// what the screen was given.
		capitalAccount.setStartMoney(startMoney);
		capitalAccount.setName(name);

		HttpTask task = new HttpTask(this, 0, 1);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CAPITAL_ACCOUNT_EDIT_URL, new Gson().toJson(capitalAccount));
	}

	public void taskStart(int taskId) {
		showLoadingDialog(R.string.submit_loading);
	}

	/**
	 * taskId is not checked, so save and delete share this handling: code 200 closes the screen
	 * with result 1 after either request, and any code other than 200, 201 or 202 only hides the
	 * dialog.
	 */
	public void taskSuccessful(String apiJson, int taskId) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(apiJson).getAsJsonObject();
		int code = object.get("code").getAsInt();
		if (code == 200) {
			setResult(1);
			finish();
		} else if (code == 202) {
			showToast(R.string.capital_account_use);
		} else if (code == 201) {
			restartLogin();
		}
	}

	public void taskFailed(int taskId) {
		hideLoadingDialog();
		// On failure nothing is changed on the server side by this screen's state, and the form
		// stays open for another try.
		showToast(R.string.net_err);
	}
}
