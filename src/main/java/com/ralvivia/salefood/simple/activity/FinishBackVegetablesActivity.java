/*
 * Shows the returned-vegetable amounts for one finished train run and their sum. onCreate reads
 * trainId, stall owner name and train number from the intent, fills the header, and initData
 * requests the list under the LOADIN id. initLoadingSuccessful parses the reply, builds the list
 * adapter and totals every entry's money for the label.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.TrainFinishBackVegetablesListAdapter;
import com.ralvivia.salefood.simple.model.BackVegetablesMoney;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看销售完成的车次退菜价格
 */
public class FinishBackVegetablesActivity extends BaseActivity implements OnClickListener, HttpTaskHandler {

	/**
	 * The only task id this page uses; taskSuccessful and taskFailed ignore any other.
	 */
	private final static int LOADIN=0;
	
	private LinearLayout backBn;
	private TextView ownerNameText;
	private TextView trainNumText;
	private TextView totalText;
	private CustomListView listView;
	
	private long trainId;
	private String stallsOwnerName;
	private String trainNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_back_vegetables);
		// Defaults to -1 when the intent carries no trainId, and that value is still sent in the
		// request.
		trainId=getIntent().getLongExtra("trainId", -1);
		stallsOwnerName=getIntent().getStringExtra("stallsOwnerName");
		trainNum=getIntent().getStringExtra("trainNum");
		backBn=(LinearLayout)findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		TextView titelText=(TextView)findViewById(R.id.title_text);
		titelText.setText(R.string.back_vegetables_title);
		ownerNameText=(TextView)findViewById(R.id.owner_name);
		trainNumText=(TextView)findViewById(R.id.train_num);
		totalText=(TextView)findViewById(R.id.total);
		listView=(CustomListView)findViewById(R.id.list);
		// The list's more view is hidden: all entries come from one request.
		listView.setMoreViewVisible(View.GONE);
		ownerNameText.setText(stallsOwnerName);
		trainNumText.setText(trainNum);
		initData();
	}

	private void initData() {
		Map<String,String>params=new HashMap<String, String>();
		params.put("trainId",trainId+"");
		HttpTask loadingTask=new HttpTask(FinishBackVegetablesActivity.this,LOADIN);
		loadingTask.setTaskHandler(FinishBackVegetablesActivity.this);
		loadingTask.setClientToken(UserUtil.getToken(this));
		loadingTask.setClientRole("simple");
		loadingTask.execute(UrlUtil.BACK_VEGETABLES_URL,params);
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
	public void taskSuccessful(String arg0, int arg1) {
		switch (arg1) {
		case LOADIN:
			initLoadingSuccessful(arg0);
			break;
		default:
			break;
		}	
	}

	@Override
	public void taskFailed(int arg0) {
		switch (arg0) {
		case LOADIN:
			showToast(R.string.net_err);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * On code 200 fills the list and total; on 201 restarts login; other codes leave the page
	 * empty.
	 */
	private void initLoadingSuccessful(String jsonStr) {
		JsonParser parser = new JsonParser();
		JsonObject json =  parser.parse(jsonStr).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if (code==200) {
			Gson gson = new Gson();
			List<BackVegetablesMoney>vegetablesMoneys=gson.fromJson(json.get("data").getAsJsonArray(),new TypeToken<List<BackVegetablesMoney>>(){}.getType());
			TrainFinishBackVegetablesListAdapter adapter=new TrainFinishBackVegetablesListAdapter(FinishBackVegetablesActivity.this, vegetablesMoneys);
			listView.setAdapter(adapter);
			double total=0.00;
			for(int i=0;i<vegetablesMoneys.size();i++){
				// Each amount is added with ArithUtil.add, passing 2 as its third argument,
				// starting from 0, so an empty list gives a total of 0.
				total=ArithUtil.add(total, vegetablesMoneys.get(i).getMoney(),2);
			}
			// The total's string form goes through ArithUtil.subZeroAndDot before being put into
			// the label's format string.
			totalText.setText(String.format(getText(R.string.back_vegetables_total_label).toString(),ArithUtil.subZeroAndDot(total+"")));
		}else if (code==201) {
			restartLogin();
		}
	}

	/**
	 * No loading dialog is shown for this request, so none is hidden in the other callbacks.
	 */
	@Override
	public void taskStart(int arg0) {

	}

}
