/*
 * Loads the stall's customers, lists those whose nickname contains the search text, and sends one
 * sign, plus a quota for the third option, for every customer ticked in the list. onCreate builds
 * the views and starts the LOADING request. taskSuccessful keeps the parsed customers in
 * stallsCustomers, and initCustomerList filters them into the adapter on load and on each
 * keystroke. onClick gathers the adapter's chosen customers, checks the quota, and posts a
 * BatchCustomerSign as JSON under the SUBMIT id. Each HttpTask reports back through the three
 * HttpTaskHandler callbacks, which branch on that id.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.CustomerSignAdapter;
import com.ralvivia.salefood.simple.adapter.MySpinnerAdapter;
import com.ralvivia.salefood.simple.model.BatchCustomerSign;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 顾客标记修改页面
 */
public class CustomerSignActivity extends BaseActivity implements OnClickListener,HttpTaskHandler{

	/**
	 * Task ids handed to each HttpTask and passed back to taskStart, taskSuccessful and
	 * taskFailed, so one handler can tell the initial fetch from the batch submit.
	 */
	private final static int LOADING=0;
	private final static int SUBMIT=1;
	
	private LinearLayout backBn;
	private ListView list;
	private TextView allBn;
	private EditText customerSearch;
	private EditText quotaText;
	private Spinner signSpinner;
	private View quotaLayout;
	private Button rightBn;
	
	private CustomerSignAdapter adapter;
	/**
	 * Full server list, null until the load succeeds; initCustomerList returns early while it is
	 * null, so typing before the load shows nothing.
	 */
	private List<StallsCustomer>stallsCustomers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_sign);
		backBn=(LinearLayout)findViewById(R.id.back_bn);
		TextView titleText=(TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.customer_sign_title);
		quotaLayout=findViewById(R.id.quota_layout);
		quotaText=(EditText)findViewById(R.id.quota);
		signSpinner=(Spinner)findViewById(R.id.sign);
		allBn=(TextView)findViewById(R.id.all_bn);
		allBn.setOnClickListener(this);
		// The order of these items is the sign value: position 0 normal, 1 blacklist, 2 quota.
		// onClick sends the selected index as the sign, and index 2 also shows the quota field, so
		// reordering changes what the server receives.
		List<String>signTexts=new ArrayList<String>();
		signTexts.add(getText(R.string.customer_sign_item_normal).toString());
		signTexts.add(getText(R.string.customer_sign_item_blacklist).toString());
		signTexts.add(getText(R.string.customer_sign_item_quota).toString());
		MySpinnerAdapter management0msa=new MySpinnerAdapter(CustomerSignActivity.this, signTexts);
		signSpinner.setAdapter(management0msa);
		signSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position==2) {
					quotaLayout.setVisibility(View.VISIBLE);
				}else {
					quotaLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		
		});
		rightBn=(Button)findViewById(R.id.right_bn);
		rightBn.setText(R.string.confirm);
		rightBn.setOnClickListener(this);
		backBn.setOnClickListener(CustomerSignActivity.this);
		list=(ListView)findViewById(R.id.list);
		customerSearch=(EditText)findViewById(R.id.search);
		customerSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change re-filters the full list from scratch rather than narrowing
				// the last result.
				initCustomerList();	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Result arrives in taskSuccessful under LOADING, which fills stallsCustomers and builds
		// the adapter.
		HttpTask findStallsCustomers=new HttpTask(CustomerSignActivity.this,LOADING);
		findStallsCustomers.setTaskHandler(this);
		findStallsCustomers.setClientToken(UserUtil.getToken(this));
		findStallsCustomers.setClientRole("simple");
		findStallsCustomers.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
	}
	
	/**
	 * Filters by case-sensitive substring of the nickname; an empty search keeps every customer.
	 * The adapter is created on the first call and only handed new data afterwards.
	 */
	private void initCustomerList(){
		if (stallsCustomers==null) {
			return;
		}
		String search=customerSearch.getText().toString();
		List<StallsCustomer>customers=new ArrayList<StallsCustomer>();
		for (int i=0;i<stallsCustomers.size();i++) {
			if(stallsCustomers.get(i).getNickName().contains(search)){
				customers.add(stallsCustomers.get(i));
			}
		}
		if (adapter==null) {
			adapter=new CustomerSignAdapter(CustomerSignActivity.this,customers);
			list.setAdapter(adapter);
		}else {
			adapter.setData(customers);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.all_bn:
			if (adapter!=null) {
				adapter.setAllChoice();
			}
			break;
		case R.id.right_bn:
			// Submitting with no adapter (load not finished) or nothing ticked only shows an error
			// toast.
			if(adapter==null||adapter.getChoiceCustomers().isEmpty()){
				showToast(R.string.choice_customer_err);
				break;
			}
			// The chosen map gives one entry per Long key, so each chosen customer is sent once.
			Map<Long,StallsCustomer> choiceCustomers=adapter.getChoiceCustomers();
			Iterator<Map.Entry<Long, StallsCustomer>> it=choiceCustomers.entrySet().iterator();
			List<StallsCustomer>stallsCustomers=new ArrayList<StallsCustomer>();
			while (it.hasNext()) {
				Map.Entry<Long, StallsCustomer> entry = (Map.Entry<Long, StallsCustomer>) it.next();
				stallsCustomers.add(entry.getValue());
			}
			int signPosition=signSpinner.getSelectedItemPosition();
			// Stays 0 for the normal and blacklist signs; only sign 2 reads the field.
			double quota=0;
			if (signPosition==2) {
				if (quotaText.getText().toString().equals("")) {
					showToast(R.string.customer_sign_quota_no_input);
					break;
				}
				// Text that is not a number, for example a lone ".", shows the quota error.
				try {
					quota=Double.parseDouble(quotaText.getText().toString());
				} catch (NumberFormatException e) {
					showToast(R.string.customer_sign_quota_err);
					break;
				}
				// Zero is accepted and negatives rejected: "0" passes, "-5" shows the quota error.
				if (quota<0) {
					showToast(R.string.customer_sign_quota_err);
					break;
				}
			}
			BatchCustomerSign  batchCustomerSign=new BatchCustomerSign();
			batchCustomerSign.setStallsCustomers(stallsCustomers);
			batchCustomerSign.setQuota(quota);
			batchCustomerSign.setSign(signPosition);
			// Uses SUBMIT so the callbacks route the reply to submitSuccessful.
			HttpTask batchSetCustomerSign=new HttpTask(CustomerSignActivity.this,SUBMIT,1);
			batchSetCustomerSign.setTaskHandler(CustomerSignActivity.this);
			batchSetCustomerSign.setClientToken(UserUtil.getToken(this));
			batchSetCustomerSign.setClientRole("simple");
			Gson gson=new Gson();
			String json=gson.toJson(batchCustomerSign);
			batchSetCustomerSign.execute(UrlUtil.BATCH_CUSTOMER_SIGN_URL,json);
			break;
		}
	}

	@Override
	public void taskStart(int arg0) {
		switch (arg0) {
		case LOADING:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit);
			break;
		}
	}

	@Override
	public void taskSuccessful(String arg0, int arg1) {
		switch (arg1) {
		case LOADING:
			hideLoadingDialog();
			JsonParser parser = new JsonParser();
			JsonObject json =  parser.parse(arg0).getAsJsonObject();
			int code = json.get("code").getAsInt();
			if (code==200) {
				Gson gson = new Gson();
				stallsCustomers=gson.fromJson(json.get("data").getAsJsonArray(),new TypeToken<List<StallsCustomer>>(){}.getType());
				// Removes only the first customer whose type is 1, then stops, so the index does
				// not shift mid-loop; types [0,1,1] become [0,1].
				for (int i=0;i<stallsCustomers.size();i++) {
					if (stallsCustomers.get(i).getType()==1) {
						stallsCustomers.remove(i);
						break;
					}
				}
				initCustomerList();
			}else if (code==201) {
				restartLogin();
			}
			break;

		case SUBMIT:
			submitSuccessful(arg0);
			break;
		}
	}

	@Override
	public void taskFailed(int arg0) {
		switch (arg0) {
		case LOADING:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}
	
	/**
	 * On code 200 confirms and closes the page; on 201 restarts login; other codes leave the page
	 * open with no message.
	 */
	private void submitSuccessful(String jsonStr){
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject json =  parser.parse(jsonStr).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if (code==200) {
			showOkToast(R.string.setting_finish);
			finish();
		}else if(code==201){
			restartLogin();
		}
	}

}
