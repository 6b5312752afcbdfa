/*
 * Shows the account ledger of one stallsOwner over a date range, with a running arrears balance
 * for each entry. onCreate fills the range, then initData posts the owner id and both dates.
 * taskSuccessful passes the JSON reply to loadDataSuccess, which stores the opening balance, the
 * train and payment totals and the entry list, and then calls initView to rebuild the rows.
 * Picking either date sends the request again. The share menu builds a link from the same range
 * and hands it to WXApiUtil for chat, moments or favorites. startMoney, trainMoney and
 * paymentMoney are shared between loadDataSuccess and initView, so initView must only run after
 * they are set.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OwnerAccountDetails;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil;
import com.ralvivia.salefood.simple.view.TelescopicDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerArrearsActivity extends BaseActivity implements View.OnClickListener,
		HttpTask.HttpTaskHandler {
	/**
	 * Task id given to HttpTask and matched in taskStart, taskSuccessful and taskFailed; this
	 * screen sends only this one request.
	 */
	private static final int LOAD_DATA = 0;
	private LinearLayout mListView;
	private StallsOwner stallsOwner;
	/**
	 * Filled from the reply and used as the starting point of the running balance in initView, so
	 * the first entry builds on it.
	 */
	private double startMoney = 0.00;// 期初欠款
	private TextView arrearsTotal, startDayOldArrears;
	/**
	 * Train and payment totals from the last reply, shown in the header and used to work out the
	 * arrears total.
	 */
	private double trainMoney;
	private double paymentMoney;
	private TextView wholesaleTotal;
	private TextView timeStart;
	private TextView timeEnd;
	/**
	 * Entries in the order the reply gives them; initView writes each entry's running arrears back
	 * into it.
	 */
	private List<OwnerAccountDetails> ownerAccountDetailsList;
	// 分享弹出框
	private TelescopicDialog telescopicDialogMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_arrears);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.owner_arrears_title);
		// The right toolbar button opens the share menu.
		Button rightBn = (Button) findViewById(R.id.right_bn_one);
		rightBn.setText(R.string.share);
		rightBn.setOnClickListener(this);
		// 供应商
		stallsOwner = (StallsOwner) this.getIntent().getSerializableExtra(
				"stallsOwner");
		((TextView) findViewById(R.id.second_title_text)).setText(stallsOwner
				.getNickName());
		timeStart = (TextView) findViewById(R.id.time_start);
		timeEnd = (TextView) findViewById(R.id.time_end);
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		// 初始化，起始时间
		timeStart.setText(TimeUtil.getThirtyAgoDate());
		// The end date comes from the settle time of the boss user's first stall, so the user must
		// have at least one stall or get(0) throws.
		timeEnd.setText(TimeUtil
				.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0))
						.getSettleTime()));
		// 期初欠款
		startDayOldArrears = (TextView) findViewById(R.id.start_day_old_arrears);
		wholesaleTotal = (TextView) findViewById(R.id.wholesale_total);
		arrearsTotal = (TextView) findViewById(R.id.arrears_total);
		// A plain LinearLayout that holds the rows; initView adds one inflated row per entry.
		mListView = (LinearLayout) findViewById(R.id.hlistview_scroll_list);
		// 加载货单列表
		initData();
	}

	/**
	 * Sends the dates exactly as the TextViews show them, so the server receives whatever format
	 * TimeUtil or the date picker wrote there.
	 */
	private void initData() {
		// 传三个参数,供应商ID、起始时间、结束时间
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsOwnerId", "" + stallsOwner.getId());
		params.put("startTime", timeStart.getText().toString());
		params.put("endTime", timeEnd.getText().toString());
		HttpTask task = new HttpTask(this, LOAD_DATA);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.OWNER_ACCOUNT_DETAILS_URL, params);
	}

	public void initView() {
		// Clears the old rows first, so a reload after a date change does not add the rows a
		// second time.
		mListView.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// Counts only type 0 (train) entries; the header shows this count.
		int size = 0;
		if (ownerAccountDetailsList != null && ownerAccountDetailsList.size() > 0) {
			for (int i = 0; i < ownerAccountDetailsList.size(); i++) {
				double arrear = 0.00;
				// Running balance rounded to 2 places: type 0 adds money and type 1 subtracts it.
				// Example: startMoney 100, entry 0 is type 0 with money 30 giving 130, then entry
				// 1 is type 1 with money 50 giving 80. Any other type leaves 0.00, and the next
				// row then builds on that 0.
				if (i == 0) {
					if (ownerAccountDetailsList.get(i).getType() == 0) {
						arrear = ArithUtil.add(startMoney, ownerAccountDetailsList
								.get(i).getMoney(), 2);
						size++;
					} else if (ownerAccountDetailsList.get(i).getType() == 1) {
						arrear = ArithUtil.sub(startMoney, ownerAccountDetailsList
								.get(i).getMoney(), 2);
					}
					// Stored on the entry so the next pass can read it through get(i - 1).
					ownerAccountDetailsList.get(i).setArrears(arrear);
				} else {
					if (ownerAccountDetailsList.get(i).getType() == 0) {
						arrear = ArithUtil.add(ownerAccountDetailsList.get(i - 1)
								.getArrears(), ownerAccountDetailsList.get(i)
								.getMoney(),2);
						size++;
					} else if (ownerAccountDetailsList.get(i).getType() == 1) {
						arrear = ArithUtil.sub(ownerAccountDetailsList.get(i - 1)
								.getArrears(), ownerAccountDetailsList.get(i)
								.getMoney(),2);
					}
					ownerAccountDetailsList.get(i).setArrears(arrear);
				}
				// 赊账详细信息
				final OwnerAccountDetails ownerAccountDetailsTemp = ownerAccountDetailsList.get(i);
				View view = inflater.inflate(R.layout.list_owner_arrears, null);
				TextView time = (TextView) view.findViewById(R.id.time);
				TextView train = (TextView) view.findViewById(R.id.train);
				TextView balance = (TextView) view.findViewById(R.id.balance);
				TextView arrears = (TextView) view.findViewById(R.id.arrears);
				time.setText(ownerAccountDetailsTemp.getTime());// 时间
				// Type 0 rows use the toolbarbg_selected color and show the train number through
				// the trian_num_explain format. Type 1 rows are red and show the payment label.
				// Rows of any other type keep the layout's defaults.
				if (ownerAccountDetailsTemp.getType() == 0) {// 如果是赊账，颜色为橙色，字为货单
					train.setTextColor(getResources().getColor(
							R.color.toolbarbg_selected)); // 橙色
					balance.setTextColor(getResources().getColor(
							R.color.toolbarbg_selected)); // 橙色
					train.setText(String.format(getText(R.string.trian_num_explain)
							.toString(), ownerAccountDetailsTemp.getTrainNum()));
				} else if (ownerAccountDetailsTemp.getType() == 1) {// 如果是还钱，颜色为红色，字为还钱
					train.setTextColor(getResources().getColor(R.color.red));
					balance.setTextColor(getResources().getColor(R.color.red));
					train.setText(R.string.payment);
				}
				// 余额
				balance.setText(ArithUtil.subZeroAndDot(""
						+ ownerAccountDetailsTemp.getMoney()));
				// 欠款
				arrears.setText(ArithUtil.subZeroAndDot(""
						+ ownerAccountDetailsTemp.getArrears()));
				// 如果是赊账，可查看
				if (ownerAccountDetailsTemp.getType() == 0) {
					// Only type 0 rows can be clicked; a click opens FinishTrainInfoActivity with
					// this entry's id as "trainId".
					view.setOnClickListener(new View.OnClickListener() {// 查看货单详情
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("trainId",
											ownerAccountDetailsTemp.getId());
									intent.setClass(OwnerArrearsActivity.this,
											FinishTrainInfoActivity.class);
									startActivity(intent);
								}
							});
				}
				mListView.addView(view);
			}
		}
		// Runs even when the list is empty: the count is then 0 and the totals are those of the
		// last reply, or 0 before any reply.
		wholesaleTotal.setText(String.format(getResources().getString(
				R.string.owner_arrears_totalinfo), size + "", ArithUtil
				.subZeroAndDot(trainMoney + ""), ArithUtil
				.subZeroAndDot(paymentMoney + "")));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.time_start: // 选择起始日期
			// The picker opens on today rather than on the current field value. monthOfYear is
			// zero-based, hence the +1. Months and days are not zero-padded, so month index 2, day
			// 5 gives "-3-5".
			Calendar date = Calendar.getInstance();
			// 注意：month的值需要进行加1，否则会出现问题
			DatePickerDialog mDialog = new DatePickerDialog(this,
					DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker dp, int year,
								int monthOfYear, int dayOfMonth) {
							timeStart.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
							// 加载
							initData();
						}
					}, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
					date.get(Calendar.DAY_OF_MONTH));
			mDialog.show();
			break;
		// Same as the start picker, but it writes timeEnd; either change reloads with both fields.
		case R.id.time_end: // 选择结束日期
			Calendar dateEnd = Calendar.getInstance();
			// 注意：month的值需要进行加1，否则会出现问题
			DatePickerDialog dialogEnd = new DatePickerDialog(this,
					DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker dp, int year,
								int monthOfYear, int dayOfMonth) {
							timeEnd.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
							// 加载
							initData();
						}
					}, dateEnd.get(Calendar.YEAR), dateEnd
							.get(Calendar.MONTH), dateEnd
							.get(Calendar.DAY_OF_MONTH));
			dialogEnd.show();
			break;
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn_one:
			showShareBn();
			break;
		}
	}

	// 分享
	private void showShareBn() {
		// All three menu items build the same link from the first stall's id, the range text and
		// the owner id. They differ only in the WXApiUtil method they call.
		View menuView = getLayoutInflater().inflate(
				R.layout.telescopic_dialog_share_menu, null);
		View VxLayout = menuView.findViewById(R.id.vx_layout);
		View VxSpaceLayout = menuView.findViewById(R.id.vx_space_layout);
		View VxCollectLayout = menuView.findViewById(R.id.vx_collect_layout);
		VxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// telescopicDialogMenu is assigned below before show(), so it is set by the time
				// any item can be clicked.
				telescopicDialogMenu.dismiss();
				WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
				wxShareModel.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareOwnerAccountDetailsTwo"
						+ "?stallsId="
						+ ((StallsUser) UserUtil.getBossUser(
								OwnerArrearsActivity.this).getStalls()
								.get(0)).getId()
						+ "&startTime=" + timeStart.getText().toString()
						+ "&endTime=" + timeEnd.getText().toString()
						+ "&stallsOwnerId=" + stallsOwner.getId());
				wxShareModel.setWebTitle(getText(
						R.string.share_owner_account_details_webtitle)
						.toString());
				wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				wxShareModel.setWebDescription(getText(
						R.string.share_owner_account_details_webdescription)
						.toString());
				WXApiUtil.vxShareWebpage(OwnerArrearsActivity.this,
						wxShareModel);
			}
		});
		VxSpaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();
				WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
				wxShareModel.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareOwnerAccountDetailsTwo"
						+ "?stallsId="
						+ ((StallsUser) UserUtil.getBossUser(
								OwnerArrearsActivity.this).getStalls()
								.get(0)).getId()
						+ "&startTime=" + timeStart.getText().toString()
						+ "&endTime=" + timeEnd.getText().toString()
						+ "&stallsOwnerId=" + stallsOwner.getId());
				wxShareModel.setWebTitle(getText(
						R.string.share_owner_account_details_webtitle)
						.toString());
				wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				wxShareModel.setWebDescription(getText(
						R.string.share_owner_account_details_webdescription)
						.toString());
				WXApiUtil.vxShareWebpageMoments(OwnerArrearsActivity.this,
						wxShareModel);
			}
		});
		VxCollectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();
				WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
				wxShareModel.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareOwnerAccountDetailsTwo"
						+ "?stallsId="
						+ ((StallsUser) UserUtil.getBossUser(OwnerArrearsActivity.this)
								.getStalls().get(0)).getId() + "&startTime="
						+ timeStart.getText().toString() + "&endTime="
						+ timeEnd.getText().toString() + "&stallsOwnerId="
						+ stallsOwner.getId());
				wxShareModel.setWebTitle(getText(
						R.string.share_owner_account_details_webtitle)
						.toString());
				wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				wxShareModel.setWebDescription(getText(
						R.string.share_owner_account_details_webdescription)
						.toString());
				WXApiUtil.vxShareWebpageFavorite(OwnerArrearsActivity.this,
						wxShareModel);
			}
		});
		// A new dialog is built on every share press, and the field points at the latest one.
		telescopicDialogMenu = new TelescopicDialog(
				OwnerArrearsActivity.this, menuView);
		telescopicDialogMenu.show();
	}

	@Override
	public void taskStart(int taskID) {
		switch (taskID) {
		case LOAD_DATA:
			// The loading dialog stays up until taskSuccessful or taskFailed hides it.
			showLoadingDialog(R.string.loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int taskID) {
		switch (taskID) {
		case LOAD_DATA:
			// Hidden before parsing, so the dialog closes whatever code the reply carries.
			hideLoadingDialog();
			loadDataSuccess(result);
			break;
		}
	}

	@Override
	public void taskFailed(int taskID) {
		switch (taskID) {
		case LOAD_DATA:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}

	/**
	 * Code 200 fills the screen, 201 sends the user back to login, and 211 shows a data error; any
	 * other code leaves the screen as it was.
	 */
	private void loadDataSuccess(String s) {
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(s).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			JsonObject dataObject = json.get("data").getAsJsonObject();
			startMoney = dataObject.get("startMoney").getAsDouble();
			startDayOldArrears.setText(ArithUtil.subZeroAndDot(startMoney+""));
			// 获取各字段
			trainMoney = dataObject.get("trainMoney").getAsDouble();
			paymentMoney = dataObject.get("paymentMoney").getAsDouble();
			// Total arrears = startMoney + trainMoney - paymentMoney, each step rounded to 2
			// places; e.g. 100 + 200 - 150 = 150.
			double arrear = ArithUtil.sub(ArithUtil.add(startMoney,trainMoney, 2),paymentMoney, 2);
			arrearsTotal.setText(String.format(getResources().getString(
					R.string.owner_arrears_total), ArithUtil
					.subZeroAndDot(arrear + "")));
			// Replaces the whole list; initView then recomputes every running balance from
			// startMoney.
			ownerAccountDetailsList = gson.fromJson(dataObject
					.get("ownerAccountDetails").getAsJsonArray(),
					new TypeToken<List<OwnerAccountDetails>>() {
					}.getType());
			initView();
		} else if (code == 201) {
			restartLogin();
		} else if (code == 211) {
			showToast(R.string.data_err);
		}
	}
}
