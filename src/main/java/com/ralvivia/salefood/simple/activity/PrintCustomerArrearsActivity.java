/*
 * Shows one customer's account statement between a start date and an end date, fetches it over
 * HTTP, and can share it or save it as an image. initData sends the customer id and the two dates
 * shown on screen. loadDataSuccess stores the opening balance and the list of collates, then
 * initView writes a running balance into each collate, fills the summary texts and sets the list
 * adapter. The header and row scroll views are kept in mHScrollViews and moved together. saveImage
 * runs on a worker thread and reads the balances and arrearsTotals that initView stored, so it
 * only has data to draw after a successful load.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ScrollAdapter;
import com.ralvivia.salefood.simple.model.CustomerCollate;
import com.ralvivia.salefood.simple.model.CustomerCollateVegetable;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil.WXShareModel;
import com.ralvivia.salefood.simple.view.CHScrollView;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.TelescopicDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintCustomerArrearsActivity extends BaseActivity implements
		OnClickListener, HttpTaskHandler{

    /**
     * Tag passed to HttpTask and checked in each callback, so callbacks for any other type are
     * ignored.
     */
    private static final int LOAD_DATA = 0;
	
    private CustomListView mListView;
    
    /**
     * onScrollChanged compares each registered view against this one and skips it, so the view
     * being dragged is not scrolled again by the sync loop.
     */
    public HorizontalScrollView mTouchView;

    /**
     * The header scroll view is added in initView and row views are added through addHViews, and
     * all of them follow each other's horizontal offset.
     */
    protected List<CHScrollView> mHScrollViews = new ArrayList<CHScrollView>();
    
    /**
     * Holds -1 when the intent carries no "stallsCustomerId" extra.
     */
    private long stallsCustomerId;
    
    private String stallsCustomerName;
    
    private TextView startDayOldArrears;
    
    /**
     * Stays null until the first response with code 200, which is what saveImage checks before
     * drawing.
     */
    private List<CustomerCollate> customerCollateList;
    
    /**
     * Opening balance taken from the response's "startMoney"; the first collate's running balance
     * is built on top of it.
     */
    private double startMoney = 0;
    
    private TextView timeStart, timeEnd;
    
    /**
	 * 欠款总额
	 */
	private double arrearsTotals = 0;
	

	/**
	 * A new dialog is built on every share tap, and each of its three click listeners dismisses it
	 * before sharing.
	 */
	private TelescopicDialog telescopicDialogMenu = null;
	
	/**
	 * Message code for a saved image; what_tags below is the failure code.
	 */
	private int what_tag = 1;
	private int what_tags = 0;
	
	/**
	 * This Handler is created with the activity, so messages sent from the saving thread are
	 * handled on the activity's thread, where toasts can be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what_tag counts as success, and every other what shows the failure toast.
			if (msg.what == what_tag) {
				showOkToast(R.string.save_image_success_promt);
			} else {
				showToast(R.string.save_image_fail_promt);
			}
		}
	};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_customer_arrears);
        findViewById(R.id.back_bn).setOnClickListener(this);
    	TextView titleText = (TextView) findViewById(R.id.title_text);
    	titleText.setText(R.string.print_customer_arrears_title);
    	Button rightBnOne = (Button) findViewById(R.id.right_bn_one);
    	rightBnOne.setText(R.string.share);
		rightBnOne.setOnClickListener(this);
    	Button rightBnThree = (Button) findViewById(R.id.right_bn_three);
    	rightBnThree.setText(R.string.save_image);
    	rightBnThree.setOnClickListener(this);
    	// Falls back to -1 when the extra is missing, and that value is still sent as the "id"
    	// parameter.
    	stallsCustomerId = getIntent().getLongExtra("stallsCustomerId", -1);
    	stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");
    	TextView secondTitleText = (TextView) findViewById(R.id.second_title_text);
    	secondTitleText.setText(stallsCustomerName);
    	timeStart = (TextView) findViewById(R.id.time_start);
    	timeEnd = (TextView) findViewById(R.id.time_end);
    	timeStart.setOnClickListener(this);
    	timeEnd.setOnClickListener(this);
    	// The default range comes from the settle time of the boss user's first stall, so the user
    	// must have at least one stall or get(0) throws.
    	timeStart.setText(TimeUtil.getWeekStartDate(((StallsUser)UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
    	timeEnd.setText(TimeUtil.getSelectDate(((StallsUser)UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
    	startDayOldArrears = (TextView) findViewById(R.id.start_day_old_arrears);
        mListView = (CustomListView) findViewById(R.id.hlistview_scroll_list);
        // The load-more footer is hidden because one response carries the whole statement for the
        // chosen range.
        mListView.setMoreViewVisible(View.GONE);
        // Only starts the request, and the list is filled later when taskSuccessful passes the
        // response to loadDataSuccess.
        initData();
    }
    
    //刷新数据
  	private void initData() {
  		
        // The dates are sent exactly as the text views display them, so a picked date goes out in
        // the picker's year-month-day text form.
        Map<String, String> pramas = new HashMap<String,String>();
        pramas.put("id", "" + stallsCustomerId);
        pramas.put("startTime", timeStart.getText().toString());
        pramas.put("endTime", timeEnd.getText().toString());
        // The LOAD_DATA tag routes this task's start, success and failure callbacks to the
        // branches below.
        HttpTask httpTask = new HttpTask(this,LOAD_DATA);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.ACCOUNTS_DETAILS_URL,pramas);
    }
    
    public void initView(List<CustomerCollate> customerCollates){
    	// Marks the list as complete because there is no paging.
    	mListView.noHaveMore();
    	startDayOldArrears.setText(ArithUtil.subZeroAndDot("" + startMoney));
    	double paymentMoney = 0,discountMoney = 0,backMoney = 0, arrearsMoneyTemp;
    	int numbers = 0;
    	double weights = 0,goodMoneys = 0, otherMoneys = 0,carMoney = 0;
    	// Running balance per collate: the previous balance, or startMoney for the first row, plus
    	// wholesale minus payment, discount and back money. Each ArithUtil call is passed 2.
    	// Example: startMoney 100, wholesale 50, payment 30, discount 5 gives 115; a next row with
    	// wholesale 20 and no payments gives 135. The list must be processed in order, and the
    	// value is stored on each collate for the adapter and saveImage.
    	for (int i = 0; i < customerCollates.size(); i++) {
    		if (i == 0) {
    			arrearsMoneyTemp = ArithUtil.add(startMoney, customerCollates.get(i).getWholesaleMoney(), 2);
				arrearsMoneyTemp = ArithUtil.sub(arrearsMoneyTemp, customerCollates.get(i).getPaymentMoney(), 2);
				arrearsMoneyTemp = ArithUtil.sub(arrearsMoneyTemp, customerCollates.get(i).getDiscountMoney(), 2);
				arrearsMoneyTemp = ArithUtil.sub(arrearsMoneyTemp, customerCollates.get(i).getBackMoney(), 2);
		    	customerCollates.get(i).setArrears(arrearsMoneyTemp);
			} else {
				arrearsMoneyTemp = ArithUtil.add(customerCollates.get(i-1).getArrears(), customerCollates.get(i).getWholesaleMoney(), 2);
				arrearsMoneyTemp = ArithUtil.sub(arrearsMoneyTemp, customerCollates.get(i).getPaymentMoney(), 2);
				arrearsMoneyTemp = ArithUtil.sub(arrearsMoneyTemp, customerCollates.get(i).getDiscountMoney(), 2);
				arrearsMoneyTemp = ArithUtil.sub(arrearsMoneyTemp, customerCollates.get(i).getBackMoney(), 2);
				customerCollates.get(i).setArrears(arrearsMoneyTemp);
			}
			// Car money is summed for the summary line but takes no part in the running balance
			// above.
			carMoney = ArithUtil.add(carMoney, customerCollates.get(i).getCarMoney(), 2);
			paymentMoney = ArithUtil.add(paymentMoney, customerCollates.get(i).getPaymentMoney(), 2);
			discountMoney = ArithUtil.add(discountMoney, customerCollates.get(i).getDiscountMoney(), 2);
			backMoney = ArithUtil.add(backMoney, customerCollates.get(i).getBackMoney(), 2);
			// Numbers are summed as integers, while weights and money go through ArithUtil with 2.
			for (int j = 0; j < customerCollates.get(i).getVegetables().size(); j++) {
				numbers += customerCollates.get(i).getVegetables().get(j).getNumber();
				weights = ArithUtil.add(weights, customerCollates.get(i).getVegetables().get(j).getWeight(), 2);
				goodMoneys = ArithUtil.add(goodMoneys, customerCollates.get(i).getVegetables().get(j).getGoodMoney(), 2);
				otherMoneys = ArithUtil.add(otherMoneys, customerCollates.get(i).getVegetables().get(j).getOtherMoney(), 2);
			}
		}
    	TextView wholesaleTotal = (TextView) findViewById(R.id.wholesale_total);
    	TextView moneyTotal = (TextView) findViewById(R.id.money_total);
    	TextView arrearsTotal = (TextView) findViewById(R.id.arrears_total);
    	String wholesaleTotalText = getResources().getString(R.string.customer_arrears_wholesale_total);
    	// The format string gets five arguments in this order, and the count is prefixed with the
    	// numbers_label text.
    	wholesaleTotalText = String.format(wholesaleTotalText, 
    			getResources().getString(R.string.numbers_label) + numbers, 
    			ArithUtil.subZeroAndDot("" + weights), 
    			ArithUtil.subZeroAndDot("" + goodMoneys), 
    			ArithUtil.subZeroAndDot("" + otherMoneys), 
    			ArithUtil.subZeroAndDot("" + carMoney));
    	wholesaleTotal.setText(wholesaleTotalText);
    	String moneyTotalText = getResources().getString(R.string.customer_arrears_money_total);
    	moneyTotalText = String.format(moneyTotalText,  
    			ArithUtil.subZeroAndDot("" + paymentMoney),
    			ArithUtil.subZeroAndDot("" + discountMoney),
    			ArithUtil.subZeroAndDot("" + backMoney));
    	moneyTotal.setText(moneyTotalText);
    	// The closing balance is the last collate's running balance. With an empty list it equals
    	// startMoney, and saveImage prints this field.
    	if (customerCollates.size() > 0) {
    		arrearsTotals = customerCollates.get(customerCollates.size() - 1).getArrears();
    	} else {
    		arrearsTotals = startMoney;
    	}
    	String arrearsTotalText = getResources().getString(R.string.customer_arrears_total);
		arrearsTotalText = String.format(arrearsTotalText, ArithUtil.subZeroAndDot("" + arrearsTotals));
		arrearsTotal.setText(arrearsTotalText);
    	// The header is registered so that scrolling any row moves the header too.
    	CHScrollView headSrollView = (CHScrollView) findViewById(R.id.head_chscroll_scroll);
        mHScrollViews.add(headSrollView);
        // A fresh adapter replaces the previous one on every reload.
        ScrollAdapter adapter = new ScrollAdapter(this, customerCollates);
        mListView.setAdapter(adapter);
    }
    
    /**
     * Moves every registered view except mTouchView to the new offsets with smoothScrollTo.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {  
        for (CHScrollView scrollView : mHScrollViews) {  
            // 同步滚动除当前触摸外的其他视图
            if (mTouchView != scrollView) {  
                scrollView.smoothScrollTo(l, t);  
            }  
        }  
    }  
  
   
    /**
     * Aligns a newly added row view with the horizontal offset of the last registered view, then
     * registers it.
     */
    public void addHViews(final CHScrollView hScrollView) {  
        if (!mHScrollViews.isEmpty()) {  
            int size = mHScrollViews.size();  
            CHScrollView scrollView = mHScrollViews.get(size - 1);  
            final int scrollX = scrollView.getScrollX();  
            // 新加入的视图滚动到当前位置
            if (scrollX != 0) {  
                // The scroll is posted to the list view so it runs on a later pass of the UI
                // thread instead of inside the current call. It is skipped when the offset is 0.
                mListView.post(new Runnable() {  
                    @Override  
                    public void run() {  
                        hScrollView.scrollTo(scrollX, 0);  
                    }  
                });  
            }  
        }  
        // Every view is registered, whether or not it needed a scroll.
        mHScrollViews.add(hScrollView);  
    }  

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn_one:
			showShareBn();
			break;
		// Drawing and saving run off the UI thread, and the outcome returns as a what_tag or
		// what_tags message to the handler.
		case R.id.right_bn_three:
			SaveImageThread thread = new SaveImageThread();
			Thread t = new Thread(thread);
			t.start();
			break;
		case R.id.time_start:
        	// The picker opens on today's date, not on the date currently shown.
        	Calendar calendarStart = Calendar.getInstance();
    		new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
    			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    				// DatePicker months start at 0, hence the +1. Months and days below 10 are
    				// written without a leading zero.
    				timeStart.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
    				// Each picked date reloads the statement at once with the new range.
    				initData();
    			}
    		}, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH)).show();
        	break;
        case R.id.time_end:
        	Calendar calendarEnd = Calendar.getInstance();
    		new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
    			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    				timeEnd.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
    				// Same as the start date: the text is rebuilt from the picked date and the
    				// data is reloaded.
    				initData();
    			}
    		}, calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH)).show();
        	break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a menu with three share targets. Each builds the same web page model and differs only
	 * in the WXApiUtil method it calls.
	 */
	private void showShareBn() {
		LayoutInflater inflater = this.getLayoutInflater(); 
		View view = inflater.inflate(R.layout.telescopic_dialog_share_menu, null);
		View vxLayout = view.findViewById(R.id.vx_layout);
		View vxSpaceLayout = view.findViewById(R.id.vx_space_layout);
		View vxCollectLayout = view.findViewById(R.id.vx_collect_layout);
		vxLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();
				WXShareModel model = new WXShareModel();
				// The URL is built at click time, so it carries the dates shown then, along with
				// the first stall's id, the customer id and salespersonId=-1.
				model.setWebUrl(UrlUtil.BASE_URL + "cashier/shareCustomerAccountDetails?stallsId=" + ((StallsUser)UserUtil.getBossUser(PrintCustomerArrearsActivity.this).getStalls().get(0)).getId() + "&id=" + stallsCustomerId + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString() + "&salespersonId=-1");
				model.setWebTitle(getText(R.string.share_customer_account_details_webtitle).toString());
				model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				model.setWebDescription(getText(R.string.share_customer_account_details_webdescription).toString());
				WXApiUtil.vxShareWebpage(PrintCustomerArrearsActivity.this, model);
			}
		});
		vxSpaceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();
				WXShareModel model = new WXShareModel();
				// Same page model as the first target, passed to the moments share call.
				model.setWebUrl(UrlUtil.BASE_URL + "cashier/shareCustomerAccountDetails?stallsId=" + ((StallsUser)UserUtil.getBossUser(PrintCustomerArrearsActivity.this).getStalls().get(0)).getId() + "&id=" + stallsCustomerId + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString() + "&salespersonId=-1");
				model.setWebTitle(getText(R.string.share_customer_account_details_webtitle).toString());
				model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				model.setWebDescription(getText(R.string.share_customer_account_details_webdescription).toString());
				WXApiUtil.vxShareWebpageMoments(PrintCustomerArrearsActivity.this, model);
			}
		});
		vxCollectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();
				WXShareModel model = new WXShareModel();
				// Same page model again, passed to the favorite share call.
				model.setWebUrl(UrlUtil.BASE_URL + "cashier/shareCustomerAccountDetails?stallsId=" + ((StallsUser)UserUtil.getBossUser(PrintCustomerArrearsActivity.this).getStalls().get(0)).getId() + "&id=" + stallsCustomerId + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString() + "&salespersonId=-1");
				model.setWebTitle(getText(R.string.share_customer_account_details_webtitle).toString());
				model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				model.setWebDescription(getText(R.string.share_customer_account_details_webdescription).toString());
				WXApiUtil.vxShareWebpageFavorite(PrintCustomerArrearsActivity.this, model);
			}
		});
		// The listeners read telescopicDialogMenu only when clicked, so assigning it after they
		// are attached still lets them dismiss it.
		telescopicDialogMenu = new TelescopicDialog(this, view);
		telescopicDialogMenu.show();
	}
	
	/**
	 * Runnable wrapper so saveImage can run on a plain Thread started from onClick.
	 */
	class SaveImageThread implements Runnable {  
        public void run() {  
        	saveImage();
        }  
    }
	
	private void saveImage() {
		// Before any successful load there is nothing to draw, so the failure message is sent.
		if (customerCollateList == null) {
			handler.sendEmptyMessage(what_tags);
			return;
		}
		StallsUser stallsUser = (StallsUser)UserUtil.getBossUser(this).getStalls().get(0);
		// Fixed space for the title, the header and the three total lines is 2*10*19 = 380 px.
		// Each table row adds 35 px.
		Integer imageHeight = 2 * 10 * 19;
		int sizeIndex = 0;// 内容行数
		// Counts rows the same way the drawing loop draws them: one per vegetable, one for a
		// collate with no vegetables but non-zero car money, and one more when payment + discount
		// + back is above 0. Example: 3 vegetables plus a payment gives 4 rows, 140 px. A collate
		// with none of these takes no row.
		for (int i = 0; i < customerCollateList.size(); i++) {
			CustomerCollate customerCollate = customerCollateList.get(i);
			if (customerCollate.getVegetables().size() > 0) {
				for (int j = 0; j < customerCollate.getVegetables().size(); j++) {
					sizeIndex += 1;
				}
			}
			boolean isCarMoneyZero = customerCollate.getCarMoney() == 0;
			if (customerCollate.getVegetables().size() <= 0 && !isCarMoneyZero) {
				// A collate with no vegetables but with car money takes one row. This keeps the
				// count in step with the drawing loop, which draws the date, car money and balance
				// on that row.
				sizeIndex += 1;
			}
			double customerPayMoney = ArithUtil.add(customerCollate.getPaymentMoney(), customerCollate.getDiscountMoney(), 2);
			customerPayMoney = ArithUtil.add(customerPayMoney, customerCollate.getBackMoney(), 2);
			if (customerPayMoney > 0){
				// This loop runs exactly once, adding the single payment row.
				for (int j = 0; j < 1; j++) {
					sizeIndex += 1;
				}
			}
		}
		// The canvas is 790 px wide. With 10 rows the height is 380 + 350 = 730.
		Bitmap bitmap = PtruncatedScreenUtil.createBitmaps(this, 790, imageHeight + sizeIndex * 35);
		Canvas canvas = PtruncatedScreenUtil.bitmapToCanvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setTextSize(15);
		//标题
		paint.setTextSize(25);
		String title = stallsUser.getNickName() + getResources().getString(R.string.print_customer_arrears_title);
		float textWidth = paint.measureText(title);
		// x = 790 - w/2 - 395 = 395 - w/2, which centers the text on the 790 px width. Example: w
		// = 200 gives x = 195.
		PtruncatedScreenUtil.editToPicture(canvas, 790 - (int)textWidth / 2 - 395, 50, title, paint);
		paint.setTextSize(20);
		//时间段
		String timeIndex = String.format(getResources().getString(R.string.time_index), 
				timeStart.getText().toString(), timeEnd.getText().toString());
		textWidth = paint.measureText(timeIndex);
		PtruncatedScreenUtil.editToPicture(canvas, 790 - (int)textWidth / 2 - 395, 75, timeIndex, paint);
		paint.setTextSize(15);
		String customer_lable = getResources().getString(R.string.customer_lable);
		// The customer line sits at y = 120. The opening balance is drawn 50 px after the end of
		// the measured customer text.
		PtruncatedScreenUtil.editToPicture(canvas, 20, 5 * 12 * 2, customer_lable + stallsCustomerName, paint);
		PtruncatedScreenUtil.editToPicture(canvas, 20 + (int)paint.measureText(customer_lable + stallsCustomerName) + 50, 5 * 12 * 2, getResources().getString(R.string.start_day_old_arrears) + ArithUtil.subZeroAndDot("" + startMoney), paint);
		//表头
		int vegetableWidth = (int) paint.measureText(getResources().getString(R.string.accounts_vegetable));
		int numberWidth = (int) paint.measureText(getResources().getString(R.string.accounts_number));
		int weightWidth = (int) paint.measureText(getResources().getString(R.string.accounts_weight));
		int unitWidth = (int) paint.measureText(getResources().getString(R.string.accounts_unit));
		int moneyWidth = (int) paint.measureText(getResources().getString(R.string.accounts_money));
		int otherWidth = (int) paint.measureText(getResources().getString(R.string.accounts_other));
		int oneOfTotalWidth = (int) paint.measureText(getResources().getString(R.string.accounts_one_of_total));
		int carWidth = (int) paint.measureText(getResources().getString(R.string.accounts_car));
		int totalArrearsWidth = (int) paint.measureText(getResources().getString(R.string.accounts_total_arrears));
		
		paint.setColor(getResources().getColor(R.color.transparent_sky_blue));
		// Light blue band behind the column titles, whose baseline is 155.
		PtruncatedScreenUtil.backgroundToPicture(canvas, 0, 131, 790, 166, paint);
		paint.setColor(Color.BLACK);
		// The date column is left-aligned at x = 10. The others end at 200, 260, 330, 430, 500,
		// 560, 630, 690 and 780.
		PtruncatedScreenUtil.editToPicture(canvas, 10, 155, getResources().getString(R.string.accounts_date), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 200 - vegetableWidth, 155, getResources().getString(R.string.accounts_vegetable), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 260 - numberWidth, 155, getResources().getString(R.string.accounts_number), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 330 - weightWidth, 155, getResources().getString(R.string.accounts_weight), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 430 - unitWidth, 155, getResources().getString(R.string.accounts_unit), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 500 - moneyWidth, 155, getResources().getString(R.string.accounts_money), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 560 - otherWidth, 155, getResources().getString(R.string.accounts_other), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 630 - oneOfTotalWidth, 155, getResources().getString(R.string.accounts_one_of_total), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 690 - carWidth, 155, getResources().getString(R.string.accounts_car), paint);
		PtruncatedScreenUtil.editToPicture(canvas, 790 - totalArrearsWidth - 10, 155, getResources().getString(R.string.accounts_total_arrears), paint);
		// 表格内容
		int rowTop = 190;
		for (int i = 0; i < customerCollateList.size(); i++) {
			CustomerCollate customerCollate = customerCollateList.get(i);
			boolean isCarMoneyZero = customerCollate.getCarMoney() == 0;
			int lineTop = rowTop;
			if (customerCollate.getVegetables().size() > 0) {
				for (int j = 0; j < customerCollate.getVegetables().size(); j++) {
					CustomerCollateVegetable vegetable = customerCollate.getVegetables().get(j);
					String priceUnit;
					// Mode 0 shows the unit price, and any other mode shows the number price, each
					// followed by its own fixed suffix.
					if (vegetable.getMode() == 0) {
						priceUnit = ArithUtil.subZeroAndDot("" + vegetable.getUnitPrice()) + "/\u516c\u65a4";
					} else {
						priceUnit = ArithUtil.subZeroAndDot("" + vegetable.getNumPrice()) + "/\u4ef6";
					}
					String vegetableName = vegetable.getName();
					String number = "" + vegetable.getNumber();
					String weight = ArithUtil.subZeroAndDot("" + vegetable.getWeight());
					String goodMoney = ArithUtil.subZeroAndDot("" + vegetable.getGoodMoney());
					String otherMoney = ArithUtil.subZeroAndDot("" + vegetable.getOtherMoney());
					String goodOtherMoney = ArithUtil.subZeroAndDot("" + ArithUtil.add(vegetable.getGoodMoney(), vegetable.getOtherMoney(), 2));
					// The collate's time is repeated on every vegetable row.
					PtruncatedScreenUtil.editToPicture(canvas, 10, lineTop, customerCollate.getTime(), paint);
					PtruncatedScreenUtil.editToPicture(canvas, 200 - (int) paint.measureText(vegetableName), lineTop, vegetableName, paint);
					PtruncatedScreenUtil.editToPicture(canvas, 260 - (int) paint.measureText(number), lineTop, number, paint);
					PtruncatedScreenUtil.editToPicture(canvas, 330 - (int) paint.measureText(weight), lineTop, weight, paint);
					PtruncatedScreenUtil.editToPicture(canvas, 430 - (int) paint.measureText(priceUnit), lineTop, priceUnit, paint);
					PtruncatedScreenUtil.editToPicture(canvas, 500 - (int) paint.measureText(goodMoney), lineTop, goodMoney, paint);
					PtruncatedScreenUtil.editToPicture(canvas, 560 - (int) paint.measureText(otherMoney), lineTop, otherMoney, paint);
					// The line total is the goods money plus the other money. For example, 30 and
					// 2 print as 32.
					PtruncatedScreenUtil.editToPicture(canvas, 630 - (int) paint.measureText(goodOtherMoney), lineTop, goodOtherMoney, paint);
					lineTop += 35;
				}
			} else {
				// A collate with only car money gets one row holding its time. Car money and
				// balance are added on that row just below.
				if (!isCarMoneyZero) {
					PtruncatedScreenUtil.editToPicture(canvas, 10, lineTop, customerCollate.getTime(), paint);
					lineTop += 35;
				}
				// A collate with no vegetables but with car money reserves one row. The car money
				// and balance are drawn on the same line as the date.
			}
			double customerPayMoney = ArithUtil.add(customerCollate.getPaymentMoney(), customerCollate.getDiscountMoney(), 2);
			customerPayMoney = ArithUtil.add(customerPayMoney, customerCollate.getBackMoney(), 2);
			// Car money and balance go on the collate's first row (rowTop), not on lineTop. When
			// payments exist, that row shows the balance before them, which is arrears + paid.
			// Example: arrears 115 and paid 35 show 150 here and 115 on the payment row.
			if (customerCollate.getVegetables().size() > 0 || !isCarMoneyZero) {
				String carMoneyText = ArithUtil.subZeroAndDot("" + customerCollate.getCarMoney());
				String arrearsText;
				if (customerPayMoney > 0) {
					arrearsText = ArithUtil.subZeroAndDot("" + ArithUtil.add(customerCollate.getArrears(), customerPayMoney, 2));
				} else {
					arrearsText = ArithUtil.subZeroAndDot("" + customerCollate.getArrears());
				}
				PtruncatedScreenUtil.editToPicture(canvas, 690 - (int) paint.measureText(carMoneyText), rowTop, carMoneyText, paint);
				PtruncatedScreenUtil.editToPicture(canvas, 790 - (int) paint.measureText(arrearsText) - 10, rowTop, arrearsText, paint);
			}
			// 实付、优惠、退货行
			if (customerPayMoney > 0) {
				// This loop runs once, drawing the payment row with the time, the balance after
				// payments and the three amounts.
				for (int j = 0; j < 1; j++) {
					PtruncatedScreenUtil.editToPicture(canvas, 10, lineTop, customerCollate.getTime(), paint);
					String arrearsText = ArithUtil.subZeroAndDot("" + customerCollate.getArrears());
					PtruncatedScreenUtil.editToPicture(canvas, 790 - (int) paint.measureText(arrearsText) - 10, lineTop, arrearsText, paint);
					String payText = String.format(getResources().getString(R.string.customer_arrears_payment_discount_back),
							ArithUtil.subZeroAndDot("" + customerCollate.getPaymentMoney()),
							ArithUtil.subZeroAndDot("" + customerCollate.getDiscountMoney()),
							ArithUtil.subZeroAndDot("" + customerCollate.getBackMoney()));
					// Red stays set after this row, and it is reset to black only in the separator
					// block or before the totals.
					paint.setColor(getResources().getColor(R.color.red));
					PtruncatedScreenUtil.editToPicture(canvas, 200, lineTop, payText, paint);
					lineTop += 35;
				}
			}
			// A separator goes under every collate except the last, 5 px below its last drawn
			// baseline. Black is restored afterwards for the next collate.
			if (i != customerCollateList.size() - 1) {
				paint.setColor(getResources().getColor(R.color.sparse_light_black));
				int lineY = lineTop - 35 + 5;
				PtruncatedScreenUtil.editToPictureLine(canvas, 0, lineY, 790, lineY, paint);
				paint.setColor(Color.BLACK);
			}
			// The next collate starts where this one's rows ended.
			rowTop = lineTop;
		}
		// 合计
		double weights = 0, paymentMoney = 0, discountMoney = 0, backMoney = 0, otherMoneys = 0, goodMoneys = 0, carMoney = 0;
		int numbers = 0;
		for (int i = 0; i < customerCollateList.size(); i++) {
			carMoney = ArithUtil.add(carMoney, customerCollateList.get(i).getCarMoney(), 2);
			paymentMoney = ArithUtil.add(paymentMoney, customerCollateList.get(i).getPaymentMoney(), 2);
			discountMoney = ArithUtil.add(discountMoney, customerCollateList.get(i).getDiscountMoney(), 2);
			backMoney = ArithUtil.add(backMoney, customerCollateList.get(i).getBackMoney(), 2);
			for (int j = 0; j < customerCollateList.get(i).getVegetables().size(); j++) {
				numbers += customerCollateList.get(i).getVegetables().get(j).getNumber();
				weights = ArithUtil.add(weights, customerCollateList.get(i).getVegetables().get(j).getWeight(), 2);
				goodMoneys = ArithUtil.add(goodMoneys, customerCollateList.get(i).getVegetables().get(j).getGoodMoney(), 2);
				otherMoneys = ArithUtil.add(otherMoneys, customerCollateList.get(i).getVegetables().get(j).getOtherMoney(), 2);
			}
		}
		// Unlike initView, the count here is passed without the numbers_label prefix.
		String wholesaleTotalText = String.format(getResources().getString(R.string.customer_arrears_wholesale_total),
				"" + numbers,
				ArithUtil.subZeroAndDot("" + weights),
				ArithUtil.subZeroAndDot("" + goodMoneys),
				ArithUtil.subZeroAndDot("" + otherMoneys),
				ArithUtil.subZeroAndDot("" + carMoney));
		String moneyTotalText = String.format(getResources().getString(R.string.customer_arrears_money_total),
				ArithUtil.subZeroAndDot("" + paymentMoney),
				ArithUtil.subZeroAndDot("" + discountMoney),
				ArithUtil.subZeroAndDot("" + backMoney));
		paint.setColor(getResources().getColor(R.color.light_light_yello));
		// Three total lines are spaced 35 px apart, starting at the baseline after the last row.
		// The yellow band runs from 24 px above the first line to 11 px below the last. Rows start
		// at 190, so the band ends at 271 + 35n, inside the 380 + 35n height.
		int moneyTotalTop = rowTop + 35;
		int arrearsTotalTop = moneyTotalTop + 35;
		PtruncatedScreenUtil.backgroundToPicture(canvas, 0, rowTop - 35 + 11, 790, arrearsTotalTop + 11, paint);
		paint.setColor(Color.BLACK);
		PtruncatedScreenUtil.editToPicture(canvas, 10, rowTop, wholesaleTotalText, paint);
		PtruncatedScreenUtil.editToPicture(canvas, 10, moneyTotalTop, moneyTotalText, paint);
		paint.setColor(Color.RED);
		paint.setTextSize(25);
		String arrearsTotalText = String.format(getResources().getString(R.string.customer_arrears_total),
				ArithUtil.subZeroAndDot("" + arrearsTotals));
		PtruncatedScreenUtil.editToPicture(canvas, 790 - (int) paint.measureText(arrearsTotalText) - 10, arrearsTotalTop, arrearsTotalText, paint);
		// Whether the save worked decides the message code, which the handler turns into a toast.
		boolean isSuccess = PtruncatedScreenUtil.save(this, bitmap);
		Message message = new Message();
		if (isSuccess) {
			message.what = what_tag;
			handler.sendMessage(message);
		} else {
			message.what = what_tags;
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void taskStart(int type) {
		if (type == LOAD_DATA) {
			// The loading dialog is shown only for the statement request.
			showLoadingDialog(R.string.loading);
		}
	}

	@Override
	public void taskSuccessful(String result, int type) {
		if (type == LOAD_DATA) {
			// The dialog is hidden before parsing, so it closes even if the response has an
			// unexpected code.
			hideLoadingDialog();
			loadDataSuccess(result);
		}
	}

	@Override
	public void taskFailed(int type) {
		if (type == LOAD_DATA) {
			// On a network failure the previous list and totals stay on screen.
			hideLoadingDialog();
			showToast(R.string.net_err);
		}
	}
	
	/**
	 * 加载对账数据成功
	 */
	private void loadDataSuccess(String result){
		// Ends the list's loading state before the response code is checked.
		mListView.onLoadComplete();
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(result).getAsJsonObject();
		// Code 200 fills the screen and 201 restarts login. Any other code leaves the screen
		// unchanged.
		int code = json.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			JsonObject data = json.get("data").getAsJsonObject();
			//获取对账列表
			JsonArray customerList = data.get("customerCollates").getAsJsonArray();
			// startMoney must be set before initView, because the first running balance and the
			// empty-list total read it.
			startMoney = data.get("startMoney").getAsDouble();
			// A TypeToken gives Gson the generic list type, so each element is built as a
			// CustomerCollate.
			customerCollateList = gson.fromJson(customerList, new TypeToken<List<CustomerCollate>>(){}.getType());
			initView(customerCollateList);
		} else if (code == 201) {
			restartLogin();
		}
	}
}
