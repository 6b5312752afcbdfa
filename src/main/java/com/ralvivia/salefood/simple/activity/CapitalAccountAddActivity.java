/*
 * Collects a new capital account: a name, an optional start amount, and two spinners for type and
 * ascription. confirm checks the fields, fills a CapitalAccount and posts it as a JSON body.
 * taskStart shows a loading dialog. On code 200, taskSuccessful closes the screen with result 1,
 * which the account list uses to reload.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.MySpinnerAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class CapitalAccountAddActivity extends BaseActivity implements
		OnClickListener, HttpTaskHandler {

	private LinearLayout backBn;
	private Button confirmBn;

	private EditText accountName;

	private EditText accountStartMoney;

	private Spinner accountType;

	private Spinner accountAscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_account_add);

		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.account_add_title);

		confirmBn = (Button) findViewById(R.id.confirm_bn);

		accountName = (EditText) findViewById(R.id.account_name);
		accountStartMoney = (EditText) findViewById(R.id.account_start_money);
		accountType = (Spinner) findViewById(R.id.account_type);
		accountAscription = (Spinner) findViewById(R.id.account_ascription);

		confirmBn.setOnClickListener(this);

		init();
	}

	/**
	 * The spinners hold only labels; confirm sends the selected position. The add order here
	 * therefore defines the codes: type 0 to 3 in the order added, ascription 0 for boss and 1 for
	 * stalls. Reordering these lines changes what is sent.
	 */
	public void init() {
		List<Object> list = new ArrayList<Object>();
		list.add(getText(R.string.account_type_xj));
		list.add(getText(R.string.account_type_yhk));
		list.add(getText(R.string.account_type_wx));
		list.add(getText(R.string.account_type_zhb));

		MySpinnerAdapter mySpinnerAdapter = new MySpinnerAdapter(this, list);
		accountType.setAdapter(mySpinnerAdapter);

		List<Object> list1 = new ArrayList<Object>();
		list1.add(getText(R.string.account_ascription_boss));
		list1.add(getText(R.string.account_ascription_stalls));

		MySpinnerAdapter mySpinnerAdapter1 = new MySpinnerAdapter(this, list1);
		accountAscription.setAdapter(mySpinnerAdapter1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.confirm_bn:
			confirm();
			break;
		}
	}

	private void confirm() {
		String name = accountName.getText().toString();
		String startMoneyStr = accountStartMoney.getText().toString();
		// Only the exact empty string is rejected; a name made only of spaces passes because it is
		// not trimmed.
		if (name == null || name.equals("")) {
			showToast(R.string.account_name_null);
			return;
		}
		// An empty amount field is not an error and leaves the start money at 0.
		double startMoney = 0;
		if (startMoneyStr != null && !startMoneyStr.equals("")) {
			// The field text is parsed as is; text that is not a number, such as a lone ".",
			// shows the data error and nothing is sent.
			try {
				startMoney = Double.parseDouble(startMoneyStr);
			} catch (NumberFormatException e) {
				showToast(R.string.data_err);
				accountStartMoney.requestFocus();
				return;
			}
		}
		// The positions are sent directly as the type and ascription codes, following the order
		// built in init.
		int type = accountType.getSelectedItemPosition();
		int ascription = accountAscription.getSelectedItemPosition();

		CapitalAccount capitalAccount = new CapitalAccount();
		capitalAccount.setStartMoney(startMoney);
		capitalAccount.setName(name);
		capitalAccount.setAccountAscription(ascription);
		capitalAccount.setAccountType(type);

		HttpTask task = new HttpTask(this, 0, 1);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		// The account goes out as a JSON body, unlike the list, day info and delete requests,
		// which send no parameters or a string map.
		task.execute(UrlUtil.CAPITAL_ACCOUNT_ADD_URL,
				new Gson().toJson(capitalAccount));
	}

	public void taskStart(int taskId) {
		showLoadingDialog(R.string.submit_loading);
	}

	public void taskSuccessful(String apiJson, int taskId) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(apiJson).getAsJsonObject();
		int code = object.get("code").getAsInt();
		if (code == 200) {
			// Result 1 is the value the account list checks in onActivityResult before it reloads.
			this.setResult(1);
			finish();
		} else if (code == 201) {
			restartLogin();
		}
	}

	public void taskFailed(int taskId) {
		hideLoadingDialog();
		// A network failure keeps the form filled, so the user can press confirm again.
		showToast(R.string.net_err);
	}
}
