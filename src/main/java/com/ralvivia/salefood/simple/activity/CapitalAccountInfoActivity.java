/*
 * Shows one capital account's summary and its detail rows, all fetched in a single request keyed
 * by the account id from the launching intent. initData runs at creation and on each
 * pull-to-refresh. taskSuccessful parses the reply, fills the header views and replaces the list
 * adapter; taskFailed only ends the refresh and shows a network error. The parsed account is kept
 * in a field because the row click handler reads its id and name to open the day detail screen.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.CapitalAccountInfoAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.CapitalAccountDetailed;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.CustomListView.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资金账户信息
 */
public class CapitalAccountInfoActivity extends BaseActivity implements OnClickListener, HttpTaskHandler {

	private CustomListView listView;
	/**
	 * Read from the "capitalAccountId" extra, or -1 when the extra is absent, and sent to the
	 * server as text.
	 */
	private long capitalAccountId;
	private ImageView iconView;
	private TextView totalMoneyView, nameView, startMoneyView, getMoneyView, setMoneyView;
	private CapitalAccountInfoAdapter adapter;
	/**
	 * Null until the first successful load; row clicks read its id and name.
	 */
	private CapitalAccount capitalAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_account_info);
		findViewById(R.id.back_bn).setOnClickListener(this);

		capitalAccountId = getIntent().getLongExtra("capitalAccountId", -1);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.capital_account_info_title);

		iconView = (ImageView) findViewById(R.id.icon);
		totalMoneyView = (TextView) findViewById(R.id.total_money);
		nameView = (TextView) findViewById(R.id.name);
		startMoneyView = (TextView) findViewById(R.id.start_money);
		getMoneyView = (TextView) findViewById(R.id.total_get_money);
		setMoneyView = (TextView) findViewById(R.id.total_set_money);

		listView = (CustomListView) findViewById(R.id.list);
		// The request carries no paging parameter and each reply replaces the whole list, so the
		// load-more footer is turned off.
		listView.noHaveMore();
		listView.setMoreViewVisible(View.GONE);

		// 刷新事件处理
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				initData();
			}
		});
		// 设置列表项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 参数
			// parent 发生点击动作的AdapterView
			// view 在AdapterView中被点击的视图(它是由adapter提供的一个视图)
			// position 视图在adapter中的位置
			// id 被点击元素的行id
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(CapitalAccountInfoActivity.this, CapitalAccountDayInfoActivity.class);
				intent.putExtra("capitalAccountId", capitalAccount.getId());
				// List positions count header rows, so the header count is subtracted to get the
				// adapter index.
				intent.putExtra("time", ((CapitalAccountDetailed) adapter.getItem(position - listView.getHeaderViewsCount())).getTime());
				intent.putExtra("name", capitalAccount.getName());
				startActivity(intent);
			}
		});

		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		}
	}

	private void initData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("capitalAccountId", "" + capitalAccountId);
		HttpTask httpTask = new HttpTask(this);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		// The form map holds only the account id; the reply arrives in taskSuccessful or
		// taskFailed.
		httpTask.execute(UrlUtil.CAPITAL_ACCOUNT_DETAILED_URL, data);
	}

	@Override
	public void taskSuccessful(String s, int taskId) {
		// The refresh is ended first so it stops even when the reply code is neither 200 nor 201.
		listView.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(s).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			JsonObject data = jsonObject.get("data").getAsJsonObject();
			JsonArray capitalAccountDetaileds = data.get("capitalAccountDetaileds").getAsJsonArray();
			JsonObject captialAccountJson = data.get("capitalAccount").getAsJsonObject();
			List<CapitalAccountDetailed> datas = new Gson().fromJson(capitalAccountDetaileds, new TypeToken<List<CapitalAccountDetailed>>() {
			}.getType());

			Gson gson = new Gson();
			capitalAccount = gson.fromJson(captialAccountJson, CapitalAccount.class);
			
			// The running balance starts at the account's current money and is walked back through
			// the rows. Each row gets the balance as it stands, and then that row's out money is
			// added back and its in money taken off. Example: with money 100 and a first row of in
			// 30 and out 10, that row shows 100 and the next row starts from 80.
			double nowMoney = capitalAccount.getMoney();
			double totalInMoney = 0;
			double totalOutMoney = 0;

			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).setMoney(nowMoney);
				nowMoney = ArithUtil.add(nowMoney, datas.get(i).getOutMoney(), 2);
				nowMoney = ArithUtil.sub(nowMoney, datas.get(i).getInMoney(), 2);

				totalInMoney = ArithUtil.add(totalInMoney, datas.get(i).getInMoney(), 2);
				totalOutMoney = ArithUtil.add(totalOutMoney, datas.get(i).getOutMoney(), 2);
			}

			// Account types 0 to 3 each pick an icon; any other value leaves the icon as the
			// layout set it.
			if (capitalAccount.getAccountType() == 0) {
				iconView.setBackgroundResource(R.drawable.xj_normal);
			} else if (capitalAccount.getAccountType() == 1) {
				iconView.setBackgroundResource(R.drawable.yhk_normal);
			} else if (capitalAccount.getAccountType() == 2) {
				iconView.setBackgroundResource(R.drawable.wx_normal);
			} else if (capitalAccount.getAccountType() == 3) {
				iconView.setBackgroundResource(R.drawable.zfb_normal);
			}

			totalMoneyView.setText(ArithUtil.subZeroAndDot(capitalAccount.getMoney() + ""));
			nameView.setText(capitalAccount.getName());
			startMoneyView.setText(ArithUtil.subZeroAndDot(capitalAccount.getStartMoney() + ""));
			getMoneyView.setText(ArithUtil.subZeroAndDot(totalInMoney + ""));
			setMoneyView.setText(ArithUtil.subZeroAndDot(totalOutMoney + ""));
			adapter = new CapitalAccountInfoAdapter(this, datas);
			listView.setAdapter(adapter);
		} else if (code == 201) {
			// Code 201 forces a new login; any other code is ignored and the screen stays as it
			// was.
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int taskId) {
		listView.onRefreshComplete();
		showToast(R.string.net_err);
	}

	@Override
	public void taskStart(int taskId) {

	}
}
