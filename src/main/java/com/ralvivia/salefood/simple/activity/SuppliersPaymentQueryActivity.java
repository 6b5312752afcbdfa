/*
 * Lists supplier payments filtered by supplier name and a start/end date range, fetching them from
 * the server one page at a time. init() copies the date fields and requests the first page at
 * index 0 with num rows. The list's load listener requests the next page from the offset held in
 * index. Each request goes through HttpTask with this activity as handler, and its request id
 * routes the reply to the matching taskStart, taskSuccessful or taskFailed branch. Deleting a row
 * asks for confirmation, posts the row's id, broadcasts a supplier update on success and reloads
 * from the first page.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.SuppliersPaymentQueryAdapter;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.SupplierPayment;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuppliersPaymentQueryActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler
{

	private TextView searchBn;

	private EditText suppliersEdit;

	private TextView timeStart;
	
	private TextView timeEnd;
	
	private TextView clearBn;
	
	/**
	 * Offset of the next page, equal to the number of rows already shown; the first-page reply
	 * sets it and each further page adds its size.
	 */
	private int index;

	/**
	 * Request ids are handed to HttpTask and passed back to the handler callbacks, where they pick
	 * the branch that handles the reply.
	 */
	private static final int INIT = 1;
	
	private static final int LOAD = 2;
	
	private static final int REMOVE_SUPPLIER_PAYMENT = 3;
	
	private List<SupplierPayment> suppliersPayments;
	
	/**
	 * Date range captured by the last init(); paging sends these values rather than the live field
	 * text, so later pages use the same range as the first page.
	 */
	private String startTimeValue = "";
	
	private String endTimeValue = "";
	
	private SuppliersPaymentQueryAdapter suppliersPaymentAdapter;
	
	private CustomListView suppliersPaymentList;
	
	/**
	 * Page size; a reply with fewer rows than this means the list has reached its end.
	 */
	private int num = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suppliers_payment_query);

		findViewById(R.id.back_bn).setOnClickListener(this);

		((TextView) findViewById(R.id.title_text)).setText(R.string.suppliers_payment_query_title);

		suppliersEdit = (EditText) findViewById(R.id.suppliers_edit);
		timeStart = (TextView) findViewById(R.id.time_start);
		timeEnd = (TextView) findViewById(R.id.time_end);
		
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		
		clearBn = (TextView) findViewById(R.id.clear_bn);
		clearBn.setOnClickListener(this);

		searchBn = (TextView) findViewById(R.id.search_bn);
		
		searchBn.setOnClickListener(this);
		
		suppliersPaymentList = (CustomListView) findViewById(R.id.suppliers_payment_list);
		
		// Both date fields start at the same date, derived from the settle time of the boss user's
		// first stall, so the user must have at least one stall.
		initStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		
		suppliersPaymentList.setonRefreshListener(new CustomListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				init();
			}
		});

		suppliersPaymentList.setonLoadListener(new CustomListView.OnLoadListener()
		{

			@Override
			public void onLoad()
			{
				// A page request reads the supplier name from the field at load time but takes the
				// dates from the values init() captured.
				Map<String, String> params = new HashMap<String, String>();
				params.put("supplierName", suppliersEdit.getText().toString());
				params.put("index", index + "");
				params.put("num", num + "");
				params.put("startTime", startTimeValue);
				params.put("endTime", endTimeValue);
				HttpTask httpTask = new HttpTask(SuppliersPaymentQueryActivity.this, LOAD);
				httpTask.setTaskHandler(SuppliersPaymentQueryActivity.this);
				httpTask.setClientToken(UserUtil.getToken(SuppliersPaymentQueryActivity.this));
				httpTask.setClientRole("simple");
				httpTask.execute(UrlUtil.SUPPLIERS_PAYMENT_URL, params);
			}
			
		});
		
		// The first page is requested as soon as the views are wired.
		init();
	}

	/**
	 * Always restarts at index 0; the field values copied here are written back into the date
	 * fields when the reply succeeds.
	 */
	private void init()
	{
		startTimeValue = timeStart.getText().toString();
		endTimeValue = timeEnd.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("supplierName", suppliersEdit.getText().toString());
		params.put("index", "0");
		params.put("num", num + "");
		params.put("startTime", startTimeValue);
		params.put("endTime", endTimeValue);
		HttpTask httpTask = new HttpTask(this, INIT);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.SUPPLIERS_PAYMENT_URL, params);
	}

	protected void initStartData(String date)
	{
		timeStart.setText(date);
	}

	private void initEndData(String date)
	{
		timeEnd.setText(date);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_bn:
			finish();
			break;
		// Resets the name and both dates to their defaults, then reloads the first page.
		case R.id.clear_bn:
			suppliersEdit.setText("");
			initStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
			initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
			init();
			break;
		case R.id.search_bn:
			init();
			break;
		case R.id.time_end:
			// The picker opens on today's date, not on the field's current value, and picking a
			// date only updates the field; nothing is sent until search.
			Calendar c = Calendar.getInstance();
			DatePickerDialog dpd = new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new DatePickerDialog.OnDateSetListener()
					{
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth)
						{
							// monthOfYear is zero-based and no zero padding is applied, so
							// monthOfYear 2 and dayOfMonth 5 give year + "-3-5".
							initEndData(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dpd.show();
			break;
		case R.id.time_start:
			c = Calendar.getInstance();
			dpd = new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener()
			{

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					initStartData(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			dpd.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Only removal shows the blocking loading dialog; list requests rely on the list's own refresh
	 * and load indicators.
	 */
	@Override
	public void taskStart(int id)
	{
		switch (id)
		{
		case REMOVE_SUPPLIER_PAYMENT:
			showLoadingDialog(R.string.submit_loading);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int id)
	{
		switch (id)
		{
		case INIT:
			initSuppliersPaymentSuccess(result);
			break;
		case LOAD:
			loadSuppliersPaymentSuccess(result);
			break;
		case REMOVE_SUPPLIER_PAYMENT:
			removeSuccess(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Each failure closes the indicator its request opened, so the list or dialog is not left
	 * spinning, then shows a network error.
	 */
	@Override
	public void taskFailed(int id)
	{
		switch (id)
		{
		case INIT:
			suppliersPaymentList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case LOAD:
			suppliersPaymentList.onLoadComplete();
			showToast(R.string.net_err);
			break;
		case REMOVE_SUPPLIER_PAYMENT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog is hidden before the code is read. On 200 a SUPPLIER_UPDATE broadcast lets other
	 * receivers refresh, and the list reloads from the first page. Codes other than 200 and 201
	 * are ignored.
	 */
	private void removeSuccess(String result)
	{
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject out = jsonParser.parse(result).getAsJsonObject();
		int code = out.get("code").getAsInt();
		if (code == 200)
		{
			Intent mIntent = new Intent();
			mIntent.setAction(BroadcastUtil.SUPPLIER_UPDATE);
			sendBroadcast(mIntent);
			init();
		}
		else if (code == 201)
		{
			restartLogin();
		}
	}

	/**
	 * Replaces the whole list and adapter with the new page. For example, 20 rows set index to 20
	 * and leave loading enabled, while 7 rows set index to 7 and mark the list as having no more.
	 */
	private void initSuppliersPaymentSuccess(String result)
	{
		suppliersPaymentList.onRefreshComplete();
		JsonParser jsonParser = new JsonParser();
		JsonObject out = jsonParser.parse(result).getAsJsonObject();
		int code = out.get("code").getAsInt();
		if (code == 200)
		{
			JsonArray data = out.get("data").getAsJsonArray();
			Gson gson = new Gson();
			suppliersPayments = gson.fromJson(data, new TypeToken<List<SupplierPayment>>()
			{
			}.getType());
			suppliersPaymentAdapter = new SuppliersPaymentQueryAdapter(this, suppliersPayments,
					new SuppliersPaymentQueryAdapter.RemoveListener()
					{
						
						// Each row's removal goes through a confirmation dialog first; the final
						// id is captured for the request that confirm sends.
						@Override
						public void onRemove(final long supplierPaymentId)
						{
							CustomDialog.Builder builder = new CustomDialog.Builder(SuppliersPaymentQueryActivity.this);
							builder.setTitle(R.string.prompt);
							builder.setMessage(R.string.item_delete_prompt);
							builder.setPositiveButton(R.string.confirm);
							builder.setNegativeButton(R.string.cancel);
							builder.setButtonClickListener(new CustomDialog.OnListener()
							{
								
								@Override
								public void confirm(CustomDialog dialog)
								{
									Map<String, String> params = new HashMap<String, String>();
									// The delete request carries only the payment id, not the
									// filters.
									params.put("id", supplierPaymentId + "");
									HttpTask httpTask = new HttpTask(SuppliersPaymentQueryActivity.this, REMOVE_SUPPLIER_PAYMENT);
									httpTask.setTaskHandler(SuppliersPaymentQueryActivity.this);
									httpTask.setClientToken(UserUtil.getToken(SuppliersPaymentQueryActivity.this));
									httpTask.setClientRole("simple");
									httpTask.execute(UrlUtil.SUPPLIER_PAYMENT_REMOVE_URL, params);
									dialog.dismiss();
								}
								
								@Override
								public void cancel(CustomDialog dialog)
								{
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					});
			suppliersPaymentList.setAdapter(suppliersPaymentAdapter);
			index = suppliersPayments.size();
			if (suppliersPayments.size() < num)
			{
				suppliersPaymentList.noHaveMore();
			}
			else
			{
				suppliersPaymentList.haveMore();
			}
			// Writes the captured range back to the date fields, overwriting any dates picked
			// while the request was pending.
			timeStart.setText(startTimeValue);
			timeEnd.setText(endTimeValue);
		}
		else if (code == 201)
		{
			restartLogin();
		}
	}
	
	/**
	 * Appends to the list and adapter created by the first-page reply, so it depends on that reply
	 * having succeeded first.
	 */
	private void loadSuppliersPaymentSuccess(String result)
	{
		suppliersPaymentList.onLoadComplete();
		JsonParser jsonParser = new JsonParser();
		JsonObject out = jsonParser.parse(result).getAsJsonObject();
		int code = out.get("code").getAsInt();
		if (code == 200)
		{
			JsonArray data = out.get("data").getAsJsonArray();
			Gson gson = new Gson();
			List<SupplierPayment> supplierPayments = gson.fromJson(data, new TypeToken<List<SupplierPayment>>()
			{
			}.getType());
			suppliersPayments.addAll(supplierPayments);
			suppliersPaymentAdapter.notifyDataSetChanged();
			// For example, an index of 20 plus a page of 20 gives 40 as the offset for the next
			// load.
			index += supplierPayments.size();
			if (supplierPayments.size() < num)
			{
				suppliersPaymentList.noHaveMore();
			}
			else
			{
				suppliersPaymentList.haveMore();
			}
			timeStart.setText(startTimeValue);
			timeEnd.setText(endTimeValue);
		}
		else if (code == 201)
		{
			restartLogin();
		}
	}

}
