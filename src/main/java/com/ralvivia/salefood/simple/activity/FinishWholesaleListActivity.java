/*
 * Lists the wholesale orders of one finished train run and opens one of two detail pages for a
 * tapped order. onCreate reads trainId and weightMode from the intent and calls initWholesaleList,
 * which pull-to-refresh also calls. taskSuccessful keeps the parsed orders in wholesales and gives
 * them, with weightMode, to a new adapter. The click handler reads the same wholesales list,
 * offset by the list's header rows.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.WholesaleConfirmAdapter;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.CustomListView.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishWholesaleListActivity extends BaseActivity implements
		OnClickListener, HttpTaskHandler {

	private LinearLayout backBn;
	private CustomListView list;
	private long trainId;
	private int weightMode;
	private List<Wholesale>wholesales;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_wholesale_list);
		trainId = getIntent().getLongExtra("trainId", -1);
		// Defaults to 0 when absent and is only passed on to the adapter.
		weightMode=getIntent().getIntExtra("weightMode", 0);
		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.sell_wholesale_list_title);
		list = (CustomListView) findViewById(R.id.list);
		list.setMoreViewVisible(View.GONE);
		// Each refresh re-requests the whole list; the reply replaces both wholesales and the
		// adapter.
		list.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initWholesaleList();
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Item positions include the header rows, so with one header a tap at position 1
				// opens wholesales[0].
				Wholesale wholesale=wholesales.get(position-list.getHeaderViewsCount());
				// getWesay of 0 opens WholesaleInfoActivity, any other value
				// WholesaleSimpleInfoActivity; both receive the id under the key "wholesleId",
				// which the receiving page must read under that same key.
				if (wholesale.getWesay()==0) {
					Intent intent=new Intent();
					intent.putExtra("wholesleId", wholesale.getId());
					intent.setClass(FinishWholesaleListActivity.this, WholesaleInfoActivity.class);
					startActivity(intent);
				}else {
					Intent intent=new Intent();
					intent.putExtra("wholesleId", wholesale.getId());
					intent.setClass(FinishWholesaleListActivity.this, WholesaleSimpleInfoActivity.class);
					startActivity(intent);
				}
			}
		});
		initWholesaleList();
	}
	
	private void initWholesaleList(){
		Map<String,String>params=new HashMap<String, String>();
		params.put("trainId", trainId+"");
		// No task id is given, so taskSuccessful treats every reply as this list.
		HttpTask loadingTask=new HttpTask(FinishWholesaleListActivity.this);
		loadingTask.setTaskHandler(FinishWholesaleListActivity.this);
		loadingTask.setClientToken(UserUtil.getToken(this));
		loadingTask.setClientRole("simple");
		loadingTask.execute(UrlUtil.FIND_WHOLESALE_LIST_URL,params);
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
	public void taskStart(int arg0) {

	}

	@Override
	public void taskSuccessful(String arg0, int arg1) {
		JsonParser parser = new JsonParser();
		JsonObject json =  parser.parse(arg0).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if (code==200) {
			Gson gson = new Gson();
			wholesales=gson.fromJson(json.get("data").getAsJsonArray(),new TypeToken<List<Wholesale>>(){}.getType());
			WholesaleConfirmAdapter adapter=new WholesaleConfirmAdapter(FinishWholesaleListActivity.this, wholesales,weightMode);
			list.setAdapter(adapter);
			// The refresh indicator is cleared on code 200 and on a failed request; on other
			// codes it stays as it is.
			list.onRefreshComplete();
		}else if (code==201) {
			// Code 201 restarts login without clearing the refresh indicator.
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int arg0) {
		// A failed request clears the refresh indicator and shows a network error toast.
		list.onRefreshComplete();
		showToast(R.string.net_err);
	}

}
