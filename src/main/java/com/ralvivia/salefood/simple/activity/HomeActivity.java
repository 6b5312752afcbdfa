/*
 * Runs the main four-tab screen of a stall sales app: home shortcuts, a contacts list of
 * customers, owners and suppliers, a collection area with daily takings, profit and loss and sales
 * statistics, and a personal settings page. onCreate builds every view through initOnCreate, then
 * starts HttpTask requests tagged with the INIT_* and FIND_VERSION constants. taskSuccessful
 * routes each reply by its tag to a *Success parser, which stores Gson-decoded lists in fields and
 * redraws the matching section. Those cached lists let search boxes, sorting and orientation
 * changes redraw without another request. Broadcasts re-fetch contacts, and a version check can
 * download and install a newer package while a polling thread reports progress through handler.
 */
package com.ralvivia.salefood.simple.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.CustomerAdapter;
import com.ralvivia.salefood.simple.adapter.OwnerSalesStatisticsAdapter;
import com.ralvivia.salefood.simple.adapter.StallsOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.SupplierAdapter;
import com.ralvivia.salefood.simple.adapter.VarietiesSalesStatisticsAdapter;
import com.ralvivia.salefood.simple.application.MyApplication;
import com.ralvivia.salefood.simple.model.BorrowRepayment;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.FundsTransfer;
import com.ralvivia.salefood.simple.model.LendMoney;
import com.ralvivia.salefood.simple.model.OperateIncomeGet;
import com.ralvivia.salefood.simple.model.OtherPayment;
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.model.Settle;
import com.ralvivia.salefood.simple.model.SimpleUpdate;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Supplier;
import com.ralvivia.salefood.simple.model.SupplierPayment;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;
import com.ralvivia.salefood.simple.utils.SQLiteUtil;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.MyTabWidget;
import com.ralvivia.salefood.simple.view.RoundAngleImageView;
import com.ralvivia.salefood.simple.view.ToolBarBgView;
import com.ralvivia.salefood.simple.view.ToolBarView;
import com.ralvivia.salefood.simple.view.UpdateDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the tab listener, the shared click handler and the HttpTask callback, so one instance
 * receives tab switches, every registered click and every network reply, and tells them apart by
 * tab index, view id or request tag.
 */
public class HomeActivity extends BaseActivity implements MyTabWidget.OnTabSelectedListener, View.OnClickListener, HttpTask.HttpTaskHandler {
    private MyTabWidget mTabWidget;
    /**
     * The four tab pages. onTabSelected shows exactly one of them after hideAllContent has hidden
     * all four.
     */
    private View homeContent;
    private View contactsContent;
    private View collectionContent;
    private View meContent;
    /**
     * One head image per tab page; initData fills all four with a single image load.
     */
    private RoundAngleImageView headImg;
    private RoundAngleImageView homeHeadImg;
    private RoundAngleImageView contactsHeadImg;
    private RoundAngleImageView collectionHeadImg;
    /**
     * Contact lists, one per contacts sub-tab, each with its own wrapper layout and search box;
     * only one wrapper is visible at a time, chosen by the contacts toolbar.
     */
    private CustomListView customerList;
    private CustomListView ownerList;
    private CustomListView supplierList;
    private View customerListLayout;
    private View ownerListLayout;
    private View supplierListLayout;
    /**
     * Search boxes are read again after each reload, so the current filter still applies when
     * fresh data arrives.
     */
    private EditText customerSearch;
    private EditText ownerSearch;
    private EditText supplierSearch;
    private View contactsRightBn;
    private ToolBarView toolBar;
    private View msgBn;
    private TextView market;
    private View portLandLayout;
    private View receiveCars;
    private View sellOrder;
    private View collectionMoney;
    private View daylayCheckout;
    private View paymentExpend;
    private View borrowingRepayent;
    /**
     * Adapters are replaced on every filter pass; the item click handlers read from whichever
     * adapter is current, so a click always maps to the filtered list the user sees.
     */
    private CustomerAdapter customerAdapter;
    private StallsOwnerAdapter ownerAdapter;
    private SupplierAdapter supplierAdapter;
    /**
     * Full, unfiltered lists from the last successful reply. They are null until the first reply,
     * and every list builder returns early while its list is null.
     */
    private List<StallsOwner> stallsOwners;
    private List<Supplier> suppliers;
    private List<StallsCustomer> stallsCustomers;
    private TextView stallsText;
    private TextView phoneText;
    private View exitLayout;
    private ToolBarBgView toolBarBg;
    private View collectionManagementLayout;
    private View profitLossManagementLayout;
    private View salesStatisticalAnalysisLayout;
    private View ownerLayout;
    private TextView ownerEdit;
    private RadioGroup radioGroup;
    private RadioButton tableOneRadiobn;
    private RadioButton tableTwoRadiobn;
    private View ownerSalesStatisticsLayout;
    private View varietiesSalesStatisticsLayout;
    private CustomListView ownerSalesStatisticsList;
    private CustomListView varietiesSalesStatisticsList;
    /**
     * Last statistics replies: trains holds per-owner rows and wvs holds per-variety lines.
     * sortMoney reorders wvs in place.
     */
    private List<Train> trains;
    private List<WholesaleVegetables> wvs;
    private TextView totalNumber;
    private TextView totalTotalMoney;
    private TextView totalStallMoney;
    private TextView totalShipping;
    private TextView totalBackVegetable;
    private TextView totalOtherMoney;
    private TextView totalBalance;
    private TextView totalNumbers;
    private TextView totalGoodsMoney;
    private TextView totalPackage;
    private TextView totalWeighMoney;
    private TextView totalTotalMoneys;
    private View meInfoLayout;
    private TextView timeStart;
    private TextView timeEnd;
    private TextView sortBn;
    private TextView timeStartPl;
    private TextView timeEndPl;

    /**
     * Request tags passed to each HttpTask and switched on in taskSuccessful and taskFailed. Each
     * value must stay distinct, or one reply would be parsed as another.
     */
    private static final int INIT_OWNER = 0;
    private static final int INIT_CUSTOMER = 1;
    private static final int INIT_WVS = 2;
    private static final int INIT_TRAIN = 3;
    private static final int INIT_COLLECTION = 4;
    private static final int FIND_VERSION = 6;
    private static final int INIT_SUPPLIER = 7;
    private static final int INIT_PROFIT_LOSS = 9;
    /**
     * Owner chosen in the statistics filter. Null means every owner and is sent as stallsOwnerId
     * -1, the same id that the dialog's all entry carries, so both send the same request.
     */
    private StallsOwner changeStallsOwner;
    /**
     * Set when a download is queued and read by DownloadListener's polling loop. progressDialog is
     * created in the update dialogs and updated or dismissed only through handler.
     */
    private DownloadManager downloadManager;
    private ProgressDialog progressDialog;
    /**
     * Latest version description from the server, kept so the update dialogs can read its remarks
     * and download path after findVersionSuccess returns.
     */
    private SimpleUpdate version;
    /**
     * Contacts toolbar tab last chosen (0 customers, 1 owners, 2 suppliers). The shared add button
     * reads it to pick which add screen to open.
     */
    private int indexItme;

    /**
     * Request code and permission list used by verifyStoragePermissions. The update package is
     * written to the public Downloads folder, which needs storage access on older platforms.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private View purchaseOrderLayout;
    private View stallsVegetablesLayout;
    private View collectionItemSettingsLayout;
    private View ownerExpenditureItemsLayout;
    private View stallExpenditureItemsLayout;
    private View stallCarsInfoLayout;
    private View credibilityLayout;
    private View stallPrintSettingLayout;
    private View stallsVegetablesClassesLayout;
    private View aboutOurLayout;
    private LinearLayout infoBottom;

    private TextView salesMoney;
    private TextView balanceMoneyText;
    private TextView nowCollection;
    private TextView newArrears;
    private TextView oldCollection;
    private TextView allArrears;
    private TextView totalCollectionMoney;
    private LinearLayout collectionAccountsList;
    private TextView paymentAll;
    /**
     * Lists from the collection reply. updateCollection and updatePaymentData sum them, and they
     * stay cached so a configuration change can redraw the takings page without a request.
     */
    private List<Settle> settles;
    private List<CapitalAccount> capitalAccounts;
    private List<OwnerExpend> ownerExpends;
    private List<OtherPayment> otherPayments;
    private List<SupplierPayment> supplierPayments;
    private List<LendMoney> lendMoneys;
    private List<BorrowRepayment> borrowRepayments;
    private List<FundsTransfer> fundsTransfersSet;
    /**
     * Summary row of the settlement reply, shown on the totals line under the owner statistics. It
     * is assigned in the same step as trains.
     */
    private Train trainCollect;
    /**
     * Balance carried in from before the day, read from beforeBalance and used as the base of the
     * displayed balance.
     */
    private double startBalance = 0;
    private RadioGroup timeRadioPl;
    private RadioButton dayRadioPl;
    private RadioButton monRadioPl;
    private RadioButton yearRadioPl;
    private TextView stallIncomePl;
    private TextView costMoneyPl;
    private TextView incomeSpendingProfitLossPl;
    private TextView stallMoneyPl;
    private TextView weighMoneyPl;
    private TextView packagMoneyPl;
    private TextView otherMoneyPl;
    private TextView selfSupportMoneyPl;
    private LinearLayout costItemListPl;
    /**
     * Range of the last profit and loss request, forwarded to the income and expense detail
     * screens so they show the same period as the summary.
     */
    private String curStartTime;
    private String curEndTime;

    /**
     * Runs on the thread that built the activity, which lets DownloadListener's background thread
     * touch dialogs and start the installer. Message what 0 carries the finished file path in obj,
     * 1 reports failure, and 2 carries a whole percentage in arg1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // The dialog is dismissed before the signature check so it closes whether or
                    // not the install goes ahead.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A package whose name or signatures differ from the installed app is never
                    // passed to the installer; the user sees the failure toast instead.
                    if (!matchesInstalledSignature((String) msg.obj)) {
                        showToast(R.string.version_update_fail);
                        break;
                    }
                    // The new task flag and default category let the system package installer open
                    // as its own task with the package archive MIME type.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From Android N on, handing a file URI to another app throws, so the file
                    // goes through the FileProvider as a content URI with a read grant. Earlier
                    // versions take the plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri typeUri = FileProvider.getUriForFile(HomeActivity.this, "com.ralvivia.salefood.simple.fileprovider", new File((String) msg.obj));
                        intent.setDataAndType(typeUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File((String) msg.obj)), "application/vnd.android.package-archive");
                    }

                    startActivity(intent);
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    showToast(R.string.version_update_fail);
                    break;
                case 2:
                    if (progressDialog != null) {
                        // Progress arrives as 0 to 100, which matches the max set on the dialog
                        // when the download started.
                        progressDialog.setProgress(msg.arg1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check that we have access to read and write files on the outside storage
        // If not, prompt the user to grant permissions
        verifyStoragePermissions();

        // initOnCreate must run before the requests below, because initTrain and initWvs read the
        // date fields that it fills with the settle date.
        setContentView(R.layout.activity_home);
        initOnCreate();
        // Each reply fills only its own fields and page section, so the order in which the six
        // requests come back does not change what is finally drawn.
        findVersion();
        initCustomer();
        initOwner();
        initSupplier();
        initWvs();
        initTrain();
        initCollectionData();

        // Registered here and unregistered in onDestroy, so updates sent by other screens reach
        // this instance for its whole life, not only while it is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastUtil.STALLS_OWNER_UPDATE);
        filter.addAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
        filter.addAction(BroadcastUtil.SUPPLIER_UPDATE);
        filter.addAction(BroadcastUtil.SETTINGERS_UPDATE);
        registerReceiver(myReceiver, filter);
    }

    /**
     * Tab currently shown. onResume and onConfigurationChanged use it to restore the same page.
     */
    private int mIndex = 0;

    /**
     * Reads the downloaded package's metadata and signatures without installing it. It accepts the
     * package only when the package name equals this app's and the signature array matches the
     * installed one element by element and in order. A missing archive, an empty signature list or
     * a failed lookup of the installed package returns false.
     */
    private boolean matchesInstalledSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the server for the latest version. Unlike the data requests, no token or role is set.
     * The reply goes to findVersionSuccess.
     */
    private void findVersion() {
        HttpTask task = new HttpTask(this, FIND_VERSION);
        task.setTaskHandler(this);
        task.execute(UrlUtil.FIND_VERSION_URL);
    }

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public void verifyStoragePermissions() {
        // Check if we have read or write permission
        int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write permission is checked, but read and write are requested together. The request
        // does not block, so onCreate carries on while the prompt is shown.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored tab, then refreshes the header image, market, phone and stall name
        // from the stored user, so changes saved by other screens show on return.
        onTabSelected(mIndex);
        mTabWidget.setTabsDisplay(this, mIndex);
        initData();
    }

    /**
     * Each contacts request sends the stored token with role simple. The matching *Success method
     * parses the reply and ends the list's pull-to-refresh state.
     */
    private void initCustomer() {
        HttpTask task = new HttpTask(this, INIT_CUSTOMER);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
    }

    /**
     * Owner list request; its reply also feeds the owner picker used by the statistics filter.
     */
    private void initOwner() {
        HttpTask task = new HttpTask(this, INIT_OWNER);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_STALLS_OWNER_URL);
    }

    /**
     * Supplier list request; initSupplierSuccess reapplies the current supplier search to the
     * result.
     */
    private void initSupplier() {
        HttpTask task = new HttpTask(this, INIT_SUPPLIER);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_SUPPLIER_URL);
    }

    /**
     * Requests per-owner settlement statistics for the range shown in the two date fields, sent as
     * the text the fields hold. With no owner chosen, stallsOwnerId is -1.
     */
    private void initTrain() {
        String startTime = timeStart.getText().toString();
        String endTime = timeEnd.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        if (changeStallsOwner != null) {
            params.put("stallsOwnerId", "" + changeStallsOwner.getId());
        } else {
            params.put("stallsOwnerId", "-1");
        }
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        HttpTask task = new HttpTask(this, INIT_TRAIN);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.STALLS_SETTLEMENT_URL, params);
    }

    /**
     * Same owner and date filters as initTrain, but asks for per-variety sales lines. The search
     * and clear buttons always send both, so the two tables describe the same range.
     */
    private void initWvs() {
        Map<String, String> params = new HashMap<String, String>();
        if (changeStallsOwner != null) {
            params.put("stallsOwnerId", "" + changeStallsOwner.getId());
        } else {
            params.put("stallsOwnerId", "-1");
        }
        params.put("startTime", timeStart.getText().toString());
        params.put("endTime", timeEnd.getText().toString());
        HttpTask task = new HttpTask(this, INIT_WVS);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.SETTLE_VEGETABLES_URL, params);
    }

    /**
     * Loads the day's collection figures for the settle date of the first stall.
     * getStalls().get(0) expects the user to have at least one stall, as do the other settle-date
     * lookups in the activity.
     */
    private void initCollectionData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("time", TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
        HttpTask task = new HttpTask(this, INIT_COLLECTION);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.SETTLE_URL, params);
    }

    /**
     * Makes a page's help entry visible and opens the help list on tap; it is called once for each
     * of the four pages.
     */
    private void help(final View helpLayout) {
        helpLayout.setVisibility(View.VISIBLE);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, HelpListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds every view of all four pages and wires their listeners. It reassigns every view field,
     * so onConfigurationChanged can call it again after a fresh setContentView. Some steps also
     * send requests as a side effect; see the day radio below.
     */
    public void initOnCreate() {
        mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
        mTabWidget.setOnTabSelectedListener(this);
        homeContent = findViewById(R.id.home_content);
        contactsContent = findViewById(R.id.contacts_content);
        collectionContent = findViewById(R.id.collection_content);
        meContent = findViewById(R.id.me_content);

        // Each page is searched separately because the same help and title ids appear in each
        // page.
        View homeHelp = homeContent.findViewById(R.id.help_layout);
        View contactsHelp = contactsContent.findViewById(R.id.help_layout);
        View collectionHelp = collectionContent.findViewById(R.id.help_layout);
        View meHelp = meContent.findViewById(R.id.help_layout);

        help(homeHelp);
        help(contactsHelp);
        help(collectionHelp);
        help(meHelp);

        TextView titleText = (TextView) homeContent.findViewById(R.id.title_text);
        titleText.setText(R.string.home_text);
        msgBn = findViewById(R.id.msg_bn);
        msgBn.setVisibility(View.GONE);
        market = (TextView) homeContent.findViewById(R.id.market);
        portLandLayout = homeContent.findViewById(R.id.port_land_layout);
        portLandLayout.setOnClickListener(this);

        // The orientation toggle is offered only when UserUtil reports a pad.
        if (UserUtil.isPad(this)) {
            portLandLayout.setVisibility(View.VISIBLE);
        } else {
            portLandLayout.setVisibility(View.GONE);
        }

        receiveCars = homeContent.findViewById(R.id.receive_cars);
        receiveCars.setOnClickListener(this);
        sellOrder = homeContent.findViewById(R.id.sell_order);
        sellOrder.setOnClickListener(this);
        collectionMoney = homeContent.findViewById(R.id.collection_money);
        collectionMoney.setOnClickListener(this);
        daylayCheckout = homeContent.findViewById(R.id.daylay_checkout);
        daylayCheckout.setOnClickListener(this);
        homeHeadImg = ((RoundAngleImageView) homeContent.findViewById(R.id.headimg));
        paymentExpend = homeContent.findViewById(R.id.payment_expend);
        paymentExpend.setOnClickListener(this);
        borrowingRepayent = homeContent.findViewById(R.id.borrowing_repayent);
        borrowingRepayent.setOnClickListener(this);

        TextView contactsTitleText = (TextView) contactsContent.findViewById(R.id.title_text);
        contactsTitleText.setText(R.string.contacts_text);
        contactsRightBn = contactsContent.findViewById(R.id.right_bn);
        toolBar = (ToolBarView) contactsContent.findViewById(R.id.tool_bar);
        customerListLayout = contactsContent.findViewById(R.id.customer_list_layout);
        customerSearch = (EditText) contactsContent.findViewById(R.id.customer_search);
        customerList = (CustomListView) contactsContent.findViewById(R.id.customer_list);
        ownerListLayout = contactsContent.findViewById(R.id.owner_list_layout);
        ownerSearch = (EditText) contactsContent.findViewById(R.id.owner_search);
        ownerList = (CustomListView) contactsContent.findViewById(R.id.owner_list);
        supplierListLayout = contactsContent.findViewById(R.id.supplier_list_layout);
        supplierSearch = (EditText) contactsContent.findViewById(R.id.supplier_search);
        supplierList = (CustomListView) contactsContent.findViewById(R.id.supplier_list);
        contactsHeadImg = (RoundAngleImageView) contactsContent.findViewById(R.id.headimg);
        initContactsListener();

        TextView collectionTitleText = (TextView) collectionContent.findViewById(R.id.title_text);
        collectionTitleText.setText(R.string.collection_text);
        collectionHeadImg = (RoundAngleImageView) collectionContent.findViewById(R.id.headimg);
        // Collection page header buttons: the second refreshes every collection request, and the
        // third opens the self-sales profit and loss screen. Both are handled in onClick.
        Button rightBnTwo = (Button) collectionContent.findViewById(R.id.right_bn_two);
        rightBnTwo.setText(R.string.refresh);
        rightBnTwo.setOnClickListener(this);
        Button rightBnThree = (Button) collectionContent.findViewById(R.id.right_bn_three);
        rightBnThree.setText("自营盈亏");
        rightBnThree.setOnClickListener(this);

        toolBarBg = (ToolBarBgView) collectionContent.findViewById(R.id.tool_bar_bg);
        collectionManagementLayout = collectionContent.findViewById(R.id.collection_management_layout);
        profitLossManagementLayout = collectionContent.findViewById(R.id.profit_loss_management_layout);
        salesStatisticalAnalysisLayout = collectionContent.findViewById(R.id.sales_statistical_analysis_layout);
        radioGroup = (RadioGroup) collectionContent.findViewById(R.id.radio_group);
        tableOneRadiobn = (RadioButton) collectionContent.findViewById(R.id.table_one_radiobn);
        tableTwoRadiobn = (RadioButton) collectionContent.findViewById(R.id.table_two_radiobn);
        // Tapping the owner row opens the owner picker. The label starts as the all-owners text,
        // which matches changeStallsOwner being null.
        ownerLayout = collectionContent.findViewById(R.id.owner_layout);
        ownerLayout.setOnClickListener(this);
        ownerEdit = (TextView) collectionContent.findViewById(R.id.owner_edit);
        ownerEdit.setText(R.string.all_owner);
        TextView searchBn = (TextView) collectionContent.findViewById(R.id.search_bn);
        TextView clearBn = (TextView) collectionContent.findViewById(R.id.clear_bn);
        sortBn = (TextView) collectionContent.findViewById(R.id.sort_bn);
        searchBn.setOnClickListener(this);
        clearBn.setOnClickListener(this);
        sortBn.setOnClickListener(this);
        // The date fields are looked up from the activity root rather than the page, and both
        // start at the stall's settle date, giving a one-day range.
        timeStart = (TextView) findViewById(R.id.time_start);
        timeEnd = (TextView) findViewById(R.id.time_end);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);
        initStartData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
        initEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
        ownerSalesStatisticsLayout = collectionContent.findViewById(R.id.owner_sales_statistics_layout);
        varietiesSalesStatisticsLayout = collectionContent.findViewById(R.id.varieties_sales_statistics_layout);
        ownerSalesStatisticsList = (CustomListView) collectionContent.findViewById(R.id.owner_sales_statistics_list);
        // Statistics lists hide the load-more footer because each reply is shown in full.
        ownerSalesStatisticsList.setMoreViewVisible(View.GONE);
        totalNumber = (TextView) collectionContent.findViewById(R.id.total_number);
        totalTotalMoney = (TextView) collectionContent.findViewById(R.id.total_total_money);
        totalStallMoney = (TextView) collectionContent.findViewById(R.id.total_stall_money);
        totalShipping = (TextView) collectionContent.findViewById(R.id.total_shipping);
        totalBackVegetable = (TextView) collectionContent.findViewById(R.id.total_back_vegetable);
        totalOtherMoney = (TextView) collectionContent.findViewById(R.id.total_other_money);
        totalBalance = (TextView) collectionContent.findViewById(R.id.total_balance);

        varietiesSalesStatisticsList = (CustomListView) collectionContent.findViewById(R.id.varieties_sales_statistics_list);
        varietiesSalesStatisticsList.setMoreViewVisible(View.GONE);
        totalNumbers = (TextView) collectionContent.findViewById(R.id.total_numbers);
        totalGoodsMoney = (TextView) collectionContent.findViewById(R.id.total_goods_money);
        totalPackage = (TextView) collectionContent.findViewById(R.id.total_package);
        totalWeighMoney = (TextView) collectionContent.findViewById(R.id.total_weigh_money);
        totalTotalMoneys = (TextView) collectionContent.findViewById(R.id.total_total_moneys);

        // The two summary rows open detail screens through onClick.
        collectionContent.findViewById(R.id.sales_money_layout).setOnClickListener(this);
        collectionContent.findViewById(R.id.today_collection_all_layout).setOnClickListener(this);
        salesMoney = (TextView) collectionContent.findViewById(R.id.sales_money);
        balanceMoneyText = (TextView) collectionContent.findViewById(R.id.balance_money);
        nowCollection = (TextView) collectionContent.findViewById(R.id.now_collection);
        newArrears = (TextView) collectionContent.findViewById(R.id.new_arrears);
        oldCollection = (TextView) collectionContent.findViewById(R.id.old_collection);
        allArrears = (TextView) collectionContent.findViewById(R.id.all_arrears);
        totalCollectionMoney = (TextView) collectionContent.findViewById(R.id.total_collection_money);
        collectionAccountsList = (LinearLayout) collectionContent.findViewById(R.id.collection_accounts_list);
        paymentAll = (TextView) collectionContent.findViewById(R.id.payment_all);
        infoBottom = (LinearLayout) findViewById(R.id.info_bottom);

        // Profit and loss controls. Their date fields are separate from the statistics dates, so
        // each sub-page keeps its own range.
        timeRadioPl = (RadioGroup) profitLossManagementLayout.findViewById(R.id.pl_time_radio_group);
        dayRadioPl = (RadioButton) profitLossManagementLayout.findViewById(R.id.pl_day_radio);
        monRadioPl = (RadioButton) profitLossManagementLayout.findViewById(R.id.pl_mon_radio);
        yearRadioPl = (RadioButton) profitLossManagementLayout.findViewById(R.id.pl_year_radio);
        timeStartPl = (TextView) profitLossManagementLayout.findViewById(R.id.pl_time_start);
        timeEndPl = (TextView) findViewById(R.id.pl_time_end);
        timeStartPl.setOnClickListener(this);
        timeEndPl.setOnClickListener(this);
        TextView searchBnPl = (TextView) findViewById(R.id.pl_search_bn);
        TextView clearBnPl = (TextView) findViewById(R.id.pl_clear_bn);
        searchBnPl.setOnClickListener(this);
        clearBnPl.setOnClickListener(this);
        initPlStartData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
        initPlEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
        findViewById(R.id.pl_get_money_layout).setOnClickListener(this);
        stallIncomePl = (TextView) findViewById(R.id.pl_stall_income);
        costMoneyPl = (TextView) findViewById(R.id.pl_cost_money);
        incomeSpendingProfitLossPl = (TextView) findViewById(R.id.pl_income_spending_profit_loss);
        stallMoneyPl = (TextView) findViewById(R.id.pl_stall_money);
        weighMoneyPl = (TextView) findViewById(R.id.pl_weigh_money);
        packagMoneyPl = (TextView) findViewById(R.id.pl_packag_money);
        otherMoneyPl = (TextView) findViewById(R.id.pl_other_money);
        selfSupportMoneyPl = (TextView) findViewById(R.id.pl_self_support_money);
        costItemListPl = (LinearLayout) findViewById(R.id.pl_cost_item_list);
        costItemListPl.setOnClickListener(this);
        // Three separate drawables are used because a Drawable's bounds and state belong to one
        // instance; each radio gets a 25 dp square icon.
        Drawable drawable1 = getResources().getDrawable(R.drawable.radio);
        drawable1.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable2 = getResources().getDrawable(R.drawable.radio);
        drawable2.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable3 = getResources().getDrawable(R.drawable.radio);
        drawable3.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        dayRadioPl.setCompoundDrawables(drawable1,null ,null ,null);
        monRadioPl.setCompoundDrawables(drawable2,null ,null ,null);
        yearRadioPl.setCompoundDrawables(drawable3,null ,null ,null);
        // Each preset fills both date fields and at once requests that range. Day runs from the
        // settle date to the settle date, month starts at TimeUtil.getFirstDate, and year starts
        // at TimeUtil.getYearFirstDate, all ending on the settle date. Any other id, including the
        // -1 that clearCheck reports, matches no branch and sends nothing.
        timeRadioPl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.pl_day_radio) {
                    initPlStartData(TimeUtil.getSelectDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                    initPlEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                    initProfitLossData(TimeUtil.getSelectDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()), TimeUtil.getSelectDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                } else if (checkedId == R.id.pl_mon_radio) {
                    initPlStartData(TimeUtil.getFirstDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                    initPlEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                    initProfitLossData(TimeUtil.getFirstDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()), TimeUtil.getSelectDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                } else if (checkedId == R.id.pl_year_radio) {
                    initPlStartData(TimeUtil.getYearFirstDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                    initPlEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                    initProfitLossData(TimeUtil.getYearFirstDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()), TimeUtil.getSelectDate(UserUtil.getBossUser(HomeActivity.this).getStalls().get(0).getSettleTime()));
                }
            }
        });
        // Checking day after the listener is attached fires it, so building the views already
        // sends the first profit and loss request.
        dayRadioPl.setChecked(true);
        // Collection sub-pages are wired after the profit and loss views exist, because their
        // switch listener toggles those views.
        initCollection();

        // Me page: user info, settings entries and logout, all routed to onClick.
        headImg = (RoundAngleImageView) meContent.findViewById(R.id.headimg);
        stallsText = (TextView) meContent.findViewById(R.id.stalls_text);
        phoneText = (TextView) meContent.findViewById(R.id.phone_text);
        exitLayout = meContent.findViewById(R.id.exit_layout);
        exitLayout.setOnClickListener(this);
        meInfoLayout = findViewById(R.id.me_info_layout);
        meInfoLayout.setOnClickListener(this);
        purchaseOrderLayout = findViewById(R.id.purchase_order_layout);
        purchaseOrderLayout.setOnClickListener(this);
        stallsVegetablesLayout = findViewById(R.id.stalls_vegetables_layout);
        stallsVegetablesLayout.setOnClickListener(this);
        collectionItemSettingsLayout = findViewById(R.id.collection_item_settings_layout);
        collectionItemSettingsLayout.setOnClickListener(this);
        ownerExpenditureItemsLayout = findViewById(R.id.owner_expenditure_items_layout);
        ownerExpenditureItemsLayout.setOnClickListener(this);
        stallExpenditureItemsLayout = findViewById(R.id.stall_expenditure_items_layout);
        stallExpenditureItemsLayout.setOnClickListener(this);
        stallCarsInfoLayout = findViewById(R.id.stall_cars_info_layout);
        stallCarsInfoLayout.setOnClickListener(this);
        credibilityLayout = findViewById(R.id.credibility_layout);
        credibilityLayout.setOnClickListener(this);
        stallPrintSettingLayout = findViewById(R.id.stall_print_setting_layout);
        stallPrintSettingLayout.setOnClickListener(this);
        stallsVegetablesClassesLayout = findViewById(R.id.stalls_vegetables_classes_layout);
        stallsVegetablesClassesLayout.setOnClickListener(this);
        aboutOurLayout = findViewById(R.id.about_our_layout);
        aboutOurLayout.setOnClickListener(this);
    }

    /**
     * Date setters only change the field text. Nothing is requested until a search, clear or
     * preset sends the range.
     */
    protected void initPlStartData(String date) {
        timeStartPl.setText(date);
    }

    private void initPlEndData(String date) {
        timeEndPl.setText(date);
    }

    protected void initStartData(String date) {
        timeStart.setText(date);
    }

    private void initEndData(String date) {
        timeEnd.setText(date);
    }

    private void initProfitLossData(String startTime, String endTime) {
        // The range is stored before the request so the detail screens opened later get the range
        // of this request even before its reply arrives.
        curStartTime = startTime;
        curEndTime = endTime;
        Map<String, String> params = new HashMap<String, String>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        HttpTask task = new HttpTask(this, INIT_PROFIT_LOSS);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.OPERATE_INCOME_SELECT_URL, params);
    }

    /**
     * Sets up the three collection sub-pages: index 0 shows takings, 1 profit and loss, and 2
     * sales statistics. Any other index leaves visibility unchanged.
     */
    private void initCollection() {
        String[] items = getResources().getStringArray(R.array.home_collection_items);
        toolBarBg.addItem(items);
        toolBarBg.setOnChangedListener(new ToolBarBgView.OnChangedListener() {
            @Override
            public void onChanged(int index) {
                if (index == 0) {
                    collectionManagementLayout.setVisibility(View.VISIBLE);
                    profitLossManagementLayout.setVisibility(View.GONE);
                    salesStatisticalAnalysisLayout.setVisibility(View.GONE);
                } else if (index == 1) {
                    collectionManagementLayout.setVisibility(View.GONE);
                    profitLossManagementLayout.setVisibility(View.VISIBLE);
                    salesStatisticalAnalysisLayout.setVisibility(View.GONE);
                } else if (index == 2) {
                    collectionManagementLayout.setVisibility(View.GONE);
                    profitLossManagementLayout.setVisibility(View.GONE);
                    salesStatisticalAnalysisLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        toolBarBg.setCurrentItem(0);

        // The sort button only applies to the variety table, so it is shown with that table and
        // hidden with the owner table.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.table_one_radiobn) {
                    ownerSalesStatisticsLayout.setVisibility(View.VISIBLE);
                    varietiesSalesStatisticsLayout.setVisibility(View.GONE);
                    sortBn.setVisibility(View.GONE);
                } else if (checkedId == R.id.table_two_radiobn) {
                    ownerSalesStatisticsLayout.setVisibility(View.GONE);
                    varietiesSalesStatisticsLayout.setVisibility(View.VISIBLE);
                    sortBn.setVisibility(View.VISIBLE);
                }
            }
        });

        Drawable drawable1 = getResources().getDrawable(R.drawable.radio);
        drawable1.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable2 = getResources().getDrawable(R.drawable.radio);
        drawable2.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        tableOneRadiobn.setCompoundDrawables(drawable1,null ,null ,null);
        tableTwoRadiobn.setCompoundDrawables(drawable2,null ,null ,null);
        // Checked after the listener is attached, so the owner table starts visible and the sort
        // button hidden.
        tableOneRadiobn.setChecked(true);
    }

    private void initData() {
        // One image task fills all four head views with the user's picture, with the default head
        // drawable passed as the fallback.
        ImageView[] imageViews = new ImageView[]{homeHeadImg, headImg, contactsHeadImg, collectionHeadImg};
        HttpImageLoadTask sforderHeadTask = new HttpImageLoadTask(this,
                imageViews, R.drawable.default_head);
        sforderHeadTask.execute(UrlUtil.IMG_SERVER_URL, UserUtil
                .getBossUser(this).getHeadUrl());

        // Market and stall name come from the first stall only.
        market.setText(UserUtil.getBossUser(this).getStalls().get(0).getMarketName());

        phoneText.setText(UserUtil.getBossUser(this).getPhone());
        stallsText.setText(UserUtil.getBossUser(this).getStalls().get(0).getNickName());
    }

    /**
     * Inflates the layout again for the new orientation and redraws from the cached lists instead
     * of fetching. The search fields are new and empty, so the contact lists come back unfiltered,
     * and the date fields return to the settle date. The day radio check inside initOnCreate still
     * sends a new profit and loss request.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_home);//切记，在判断横竖屏后执行初始化
        initOnCreate();
        initData();
        initCustomerList(customerSearch.getText().toString());
        initOwnerList(ownerSearch.getText().toString());
        initSupplierList(supplierSearch.getText().toString());
        initWvsList();
        initTrainList();
        // The takings page is redrawn from cached settle, account and payment lists; the figures
        // stay the ones from the last collection reply.
        updateCollection();
        // Tab state is restored last because the freshly inflated layout starts with whatever
        // visibility its XML gives each page.
        mTabWidget.setTabsDisplay(this, mIndex);
        onTabSelected(mIndex);
    }

    /**
     * Wires the contacts page: the toolbar switches among the three lists, each list refreshes by
     * pull and opens an info screen on tap, and each search box filters locally.
     */
    private void initContactsListener() {
        contactsRightBn.setOnClickListener(this);

        String[] items = getResources().getStringArray(R.array.contacts_items);
        toolBar.addItem(items);
        toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {
            @Override
            public void onChanged(int index) {
                // Kept so the shared add button in onClick knows which list is showing.
                indexItme = index;

                if (index == 0) {
                    customerListLayout.setVisibility(View.VISIBLE);
                    ownerListLayout.setVisibility(View.GONE);
                    supplierListLayout.setVisibility(View.GONE);
                } else if (index == 1) {
                    customerListLayout.setVisibility(View.GONE);
                    ownerListLayout.setVisibility(View.VISIBLE);
                    supplierListLayout.setVisibility(View.GONE);
                } else if (index == 2) {
                    customerListLayout.setVisibility(View.GONE);
                    ownerListLayout.setVisibility(View.GONE);
                    supplierListLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        toolBar.setCurrentItem(0);
        customerList.setMoreViewVisible(View.GONE);
        // Pull to refresh fetches again; initCustomerSuccess or taskFailed ends the refresh state.
        customerList.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initCustomer();
            }
        });
        customerList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int i, long l){
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, CustomerInfoActivity.class);
                // List positions count header views, so subtracting the header count gives the
                // adapter index. The chosen entry goes to the info screen as a Serializable extra.
                intent.putExtra("stallsCustomer", (Serializable) customerAdapter.getItem(i - customerList.getHeaderViewsCount()));
                startActivity(intent);
            }
        });

        customerSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the cached list on every keystroke without sending a request.
                initCustomerList(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

        ownerList.setMoreViewVisible(View.GONE);
        // Same refresh, open and filter pattern as the customer list, for owners.
        ownerList.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initOwner();
            }
        });
        ownerList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int i, long l){
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, OwnerInfoActivity.class);
                // Position is shifted by the header count, as for customers, before reading the
                // filtered owner adapter.
                intent.putExtra("stallsOwner", (Serializable) ownerAdapter.getItem(i - ownerList.getHeaderViewsCount()));
                startActivity(intent);
            }
        });

        ownerSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initOwnerList(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

        supplierList.setMoreViewVisible(View.GONE);
        // Supplier refresh ends through initSupplierSuccess only; taskFailed does not handle the
        // supplier tag.
        supplierList.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initSupplier();
            }
        });
        supplierList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int i, long l){
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, SupplierInfoActivity.class);
                // The chosen supplier goes to the info screen under the key supplier.
                intent.putExtra("supplier", (Serializable) supplierAdapter.getItem(i - supplierList.getHeaderViewsCount()));
                startActivity(intent);
            }
        });
        supplierSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                initSupplierList(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Does nothing until the first settlement reply has set trains. trainCollect is assigned in
     * the same step, so it is present whenever trains is.
     */
    private void initTrainList() {
        if (trains == null) {
            return;
        }

        OwnerSalesStatisticsAdapter ownerSalesStatisticsAdapter = new OwnerSalesStatisticsAdapter(HomeActivity.this, trains);
        ownerSalesStatisticsList.setAdapter(ownerSalesStatisticsAdapter);
        totalNumber.setText(String.format(getResources().getString(R.string.total_number_value), "" + trainCollect.getSellNumber(), ArithUtil.subZeroAndDot("" + trainCollect.getSellWeight())));
        // Total money shown is total amount plus rebate, so 980 and 20 show as 1000.
        totalTotalMoney.setText(ArithUtil.subZeroAndDot("" + ArithUtil.add(trainCollect.getTotalAmount(), trainCollect.getRebate(), 2)));
        totalStallMoney.setText(ArithUtil.subZeroAndDot("" + trainCollect.getAgentCost()));
        totalShipping.setText(ArithUtil.subZeroAndDot("" + trainCollect.getFreightMoney()));
        totalBackVegetable.setText(ArithUtil.subZeroAndDot("" + trainCollect.getBackMoney()));
        totalOtherMoney.setText(ArithUtil.subZeroAndDot("" + trainCollect.getOtherExpendMoney()));
        totalBalance.setText(ArithUtil.subZeroAndDot("" + trainCollect.getShouldPayment()));
    }

    /**
     * Sums the variety lines into the footer totals and shows the lines in their current order,
     * which may be the order from sortMoney. For two lines with goods 100 and 50, packages 2+3 and
     * 0+1, and weigh money 5 and 0, the totals are goods 150, package 6, weigh 5 and overall 161.
     */
    private void initWvsList() {
        if (wvs == null) {
            return;
        }
        double totalGoodsMoney = 0;
        double totalPackage = 0;
        double totalWeighMoney = 0;
        double totalTotalMoneys = 0;
        int number = 0;
        double weight = 0;
        if (wvs != null && wvs.size() > 0) {
            for (int i = 0; i < wvs.size(); i++) {
                // Count is an int sum while weight and money use ArithUtil.add with a scale
                // argument of 2.
                number += wvs.get(i).getNumber();
                weight = ArithUtil.add(weight, wvs.get(i).getNetWeight(), 2);
                totalGoodsMoney = ArithUtil.add(totalGoodsMoney, wvs.get(i).getMoney(), 2);
                // Package money for a line is owner package money plus stall package money.
                double tempMoney = ArithUtil.add(wvs.get(i).getOwnerPackageMoney(), wvs.get(i).getStallsPackageMoney(), 2);
                totalPackage = ArithUtil.add(totalPackage, tempMoney, 2);
                totalWeighMoney = ArithUtil.add(totalWeighMoney, wvs.get(i).getWeighMoney(), 2);
            }
        }

        // Overall total is goods plus package plus weigh money, added in that order.
        totalTotalMoneys = ArithUtil.add(0, totalGoodsMoney, 2);
        totalTotalMoneys = ArithUtil.add(totalTotalMoneys, totalPackage, 2);
        totalTotalMoneys = ArithUtil.add(totalTotalMoneys, totalWeighMoney, 2);

        totalNumbers.setText(String.format(getResources().getString(R.string.total_number_value), "" + number, ArithUtil.subZeroAndDot("" + weight)));
        this.totalGoodsMoney.setText(ArithUtil.subZeroAndDot("" + totalGoodsMoney));
        this.totalPackage.setText(ArithUtil.subZeroAndDot("" + totalPackage));
        this.totalWeighMoney.setText(ArithUtil.subZeroAndDot("" + totalWeighMoney));
        this.totalTotalMoneys.setText(ArithUtil.subZeroAndDot("" + totalTotalMoneys));

        VarietiesSalesStatisticsAdapter varietiesSalesStatisticsAdapter = new VarietiesSalesStatisticsAdapter(HomeActivity.this, wvs);
        varietiesSalesStatisticsList.setAdapter(varietiesSalesStatisticsAdapter);
    }

    /**
     * Builds a new list of suppliers whose nickname contains the search text. String.contains is
     * case-sensitive and an empty search keeps everyone. A new adapter is set on each pass rather
     * than updating the old one.
     */
    private void initSupplierList(String search) {
        if (suppliers == null) {
            return;
        }
        List<Supplier> tempSuppliers = new ArrayList<Supplier>();

        if (suppliers != null && suppliers.size() > 0) {
            for (int i = 0; i < suppliers.size(); i++) {
                if (suppliers.get(i).getNickName().contains(search)) {
                    tempSuppliers.add(suppliers.get(i));
                }
            }
        }

        supplierAdapter = new SupplierAdapter(this, tempSuppliers);
        supplierList.setAdapter(supplierAdapter);
    }

    /**
     * Same contains filter on owner nicknames; ownerAdapter is replaced, which keeps owner item
     * clicks in step with the filtered list.
     */
    private void initOwnerList(String search) {
        if (stallsOwners == null) {
            return;
        }
        List<StallsOwner> tempOnwers = new ArrayList<StallsOwner>();

        if (stallsOwners != null && stallsOwners.size() > 0) {
            for (int i = 0; i < stallsOwners.size(); i++) {
                if (stallsOwners.get(i).getNickName().contains(search)) {
                    tempOnwers.add(stallsOwners.get(i));
                }
            }
        }

        ownerAdapter = new StallsOwnerAdapter(this, tempOnwers);
        ownerList.setAdapter(ownerAdapter);
    }

    /**
     * Same contains filter on customer nicknames; customerAdapter is replaced, which keeps
     * customer item clicks in step with the filtered list.
     */
    private void initCustomerList(String search) {
        if (stallsCustomers == null) {
            return;
        }
        List<StallsCustomer> tempCustomers = new ArrayList<StallsCustomer>();

        if (stallsCustomers != null && stallsCustomers.size() > 0) {
            for (int i = 0; i < stallsCustomers.size(); i++) {
                if (stallsCustomers.get(i).getNickName().contains(search)) {
                    tempCustomers.add(stallsCustomers.get(i));
                }
            }
        }

        customerAdapter = new CustomerAdapter(this, tempCustomers);
        customerList.setAdapter(customerAdapter);
    }

    /**
     * Each action re-fetches one contacts list, and the separate if statements check every action
     * independently.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastUtil.STALLS_OWNER_UPDATE)) {
                initOwner();
            }

            if (intent.getAction().equals(BroadcastUtil.STALLS_CUSTOMER_UPDATE)) {
                initCustomer();
            }

            if (intent.getAction().equals(BroadcastUtil.SUPPLIER_UPDATE)) {
                initSupplier();
            }

            // A settings update also reloads customers.
            if (intent.getAction().equals(BroadcastUtil.SETTINGERS_UPDATE)) {
                initCustomer();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(myReceiver);
    }

    /**
     * Shows one of the four pages (0 home, 1 contacts, 2 collection, 3 me). The null checks cover
     * calls before initOnCreate has bound the pages.
     */
    @Override
    public void onTabSelected(int index) {
        switch (index) {
            case 0:
                hideAllContent();
                if (homeContent != null) {
                    homeContent.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                hideAllContent();
                if (contactsContent != null) {
                    contactsContent.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                hideAllContent();
                if (collectionContent != null) {
                    collectionContent.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                hideAllContent();
                if (meContent != null) {
                    meContent.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Stored even for an index outside 0 to 3, which hides nothing and shows nothing.
        mIndex = index;
    }

    /**
     * Shows a searchable dialog of owners headed by an all entry with id -1. stallsOwners must
     * already be loaded, which the owner row click checks before calling.
     */
    private void choiceStallsOwner() {
        final CustomListDialog dialog = new CustomListDialog(this);
        dialog.setRightHide();
        dialog.searchHint(R.string.search_stalls_owner);
        List<StallsOwner> list = new ArrayList<StallsOwner>();
        StallsOwner all = new StallsOwner();
        all.setId(-1L);
        all.setNickName(getText(R.string.all_owner).toString());
        list.add(all);
        list.addAll(stallsOwners);
        dialog.setAdapter(new ChoiceOwnerAdapter(this, list));
        dialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void searchChange(CustomListDialog customListDialog, String editable) {
                List<StallsOwner> list = new ArrayList<StallsOwner>();
                // The all entry stays in the results only while its own label contains the typed
                // text.
                if (getText(R.string.all_owner).toString().contains(editable)) {
                    StallsOwner all = new StallsOwner();
                    all.setId(-1L);
                    all.setNickName(getText(R.string.all_owner).toString());
                    list.add(all);
                }

                if (stallsOwners != null && stallsOwners.size() > 0) {
                    for (int i = 0; i < stallsOwners.size(); i++) {
                        if (stallsOwners.get(i).getNickName().contains(editable)) {
                            list.add(stallsOwners.get(i));
                        }
                    }
                }

                customListDialog.setAdapter(new ChoiceOwnerAdapter(HomeActivity.this, list));
            }

            @Override
            public void onItemClick(CustomListDialog customListDialog, Object data) {
                // Choosing an owner only changes the filter; data reloads when the search button
                // is pressed.
                changeStallsOwner = (StallsOwner) data;
                // The label is cut through PtruncatedScreenUtil.strcut with 7 as its length
                // argument.
                ownerEdit.setText(PtruncatedScreenUtil.strcut(changeStallsOwner.getNickName(), 7));
                customListDialog.dismiss();
            }

            @Override
            public void onRightClick(CustomListDialog customListDialog) {

            }
        });
        dialog.show();
    }

    private void hideAllContent() {
        if (homeContent != null) {
            homeContent.setVisibility(View.GONE);
        }

        if (contactsContent != null) {
            contactsContent.setVisibility(View.GONE);
        }

        if (collectionContent != null) {
            collectionContent.setVisibility(View.GONE);
        }

        if (meContent != null) {
            meContent.setVisibility(View.GONE);
        }
    }

    /**
     * One handler for every registered view, switching on view id. Most cases open another screen;
     * the rest change filters or send requests.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_bn_three:
                Intent profitLooseIntent = new Intent();
                profitLooseIntent.setClass(this, SelfSalesProfitLossActivity.class);
                startActivity(profitLooseIntent);
                break;
            // Sends both statistics requests with the current dates and owner.
            case R.id.search_bn:
                initWvs();
                initTrain();
                break;
            // Resets both dates to the settle date and the owner to all, then sends both
            // statistics requests.
            case R.id.clear_bn:
                initStartData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
                initEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
                changeStallsOwner = null;
                ownerEdit.setText(R.string.all_owner);
                initWvs();
                initTrain();
                break;
            // The picker opens on today rather than on the field's value. The picker's month is
            // zero-based, so month index 2 and day 5 are written as year-3-5, with no zero
            // padding.
            case R.id.time_start:
                Calendar ca = Calendar.getInstance();
                DatePickerDialog dialogTimeStart = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        initStartData(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
                dialogTimeStart.show();
                break;

            // End date works like the start date and is only sent on the next search.
            case R.id.time_end:
                Calendar ca1 = Calendar.getInstance();
                DatePickerDialog dialogTimeEnd = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        initEndData(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, ca1.get(Calendar.YEAR), ca1.get(Calendar.MONTH), ca1.get(Calendar.DAY_OF_MONTH));
                dialogTimeEnd.show();
                break;
            case R.id.purchase_order_layout:
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, PurchaseOrderSettleActivity.class);
                startActivity(intent);
                break;
            case R.id.stalls_vegetables_classes_layout:
                Intent vegetablesIntent = new Intent();
                vegetablesIntent.setClass(HomeActivity.this, VegetablesClassesActivity.class);
                startActivity(vegetablesIntent);
                break;
            case R.id.stall_print_setting_layout:
                Intent stallPrintSetting = new Intent();
                stallPrintSetting.setClass(HomeActivity.this, PrintCloudActivity.class);
                startActivity(stallPrintSetting);
                break;
            case R.id.stall_expenditure_items_layout:
                Intent stallExpenditureItems = new Intent();
                stallExpenditureItems.setClass(HomeActivity.this, StallExpendActivity.class);
                startActivity(stallExpenditureItems);
                break;
            case R.id.stall_cars_info_layout:
                Intent carIntent = new Intent();
                carIntent.setClass(HomeActivity.this, CarInfoActivity.class);
                startActivity(carIntent);
                break;
            case R.id.credibility_layout:
                Intent credibilityIntent = new Intent();
                credibilityIntent.setClass(HomeActivity.this, CustomerSignActivity.class);
                startActivity(credibilityIntent);
                break;
            case R.id.me_info_layout:
                Intent meInfoIntent = new Intent();
                meInfoIntent.setClass(HomeActivity.this, MeInfoActivity.class);
                startActivity(meInfoIntent);
                break;
            case R.id.collection_item_settings_layout:
                Intent collectionItemIntent = new Intent();
                collectionItemIntent.setClass(HomeActivity.this, CollectionItemActivity.class);
                startActivity(collectionItemIntent);
                break;
            // Reorders the cached variety lines without a request.
            case R.id.sort_bn:
                sortMoney();
                break;
            case R.id.msg_bn:
                Intent intent1 = new Intent();
                intent1.setClass(HomeActivity.this, MessageActivity.class);
                startActivity(intent1);
                break;
            // Setting 1 means auto-rotate is on. The code then flips between portrait and
            // landscape from the current orientation and stores the choice through
            // UserUtil.setPortLand. Setting 0 only shows a hint, and a missing setting is printed
            // and ignored.
            case R.id.port_land_layout:
                int mode = 0;
                try {
                    mode = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                    if (mode == 1) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            UserUtil.setPortLand(HomeActivity.this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            UserUtil.setPortLand(HomeActivity.this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else if (mode == 0) {
                        showToast(R.string.port_land_switch);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                break;
            // Opens the add screen for the contacts tab in view. The first check is separate from
            // the else-if chain, but the index can match only one branch.
            case R.id.right_bn:
                if (indexItme == 0) {
                    Intent customerIntent = new Intent();
                    customerIntent.setClass(HomeActivity.this, CustomerAddActivity.class);
                    startActivity(customerIntent);
                }

                if (indexItme == 1) {
                    Intent ownerIntent = new Intent();
                    ownerIntent.setClass(HomeActivity.this, OwnerAddActivity.class);
                    startActivity(ownerIntent);
                } else if (indexItme == 2) {
                    Intent supplierIntent = new Intent();
                    supplierIntent.setClass(HomeActivity.this, SupplierAddActivity.class);
                    startActivity(supplierIntent);
                }
                break;
            // Reloads statistics and takings. Checking day sends profit and loss again only when
            // day was not already checked, since setting an unchanged radio does not fire the
            // group listener.
            case R.id.right_bn_two:
                initWvs();
                initTrain();
                initCollectionData();
                dayRadioPl.setChecked(true);
                break;
            case R.id.owner_layout:
                // The picker needs the owner list, so the click does nothing until the owner reply
                // has arrived.
                if (stallsOwners != null) {
                    choiceStallsOwner();
                }
                break;
            // Logout deletes the local database; if that throws, the database is closed instead.
            // Saved user data is then cleared and every activity is finished.
            case R.id.exit_layout:
                SQLiteUtil util = new SQLiteUtil(this);
                try {
                    util.deleteDatabase(this);
                } catch (Exception e) {
                    util.closeDatabase(util);
                }

                UserUtil.clearData(this);

                MyApplication app = (MyApplication) getApplication();
                app.finshALLActivity();

                Intent exitLogin = new Intent();
                // The login screen is started from the application context, which requires the
                // new-task flag.
                exitLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                exitLogin.setClass(this, LoginActivity.class);
                app.startActivity(exitLogin);
                break;
            case R.id.about_our_layout:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(HomeActivity.this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.collection_money:
                Intent collectionMoneyIntent = new Intent();
                collectionMoneyIntent.setClass(HomeActivity.this, CollectionMoneyActivity.class);
                startActivity(collectionMoneyIntent);
                break;
            case R.id.receive_cars:
                Intent receiveCarsIntent = new Intent();
                receiveCarsIntent.setClass(HomeActivity.this, ReceiveCarsActivity.class);
                startActivity(receiveCarsIntent);
                break;
            case R.id.payment_expend:
                Intent paymentIntent = new Intent();
                paymentIntent.setClass(HomeActivity.this, PaymentExpendActivity.class);
                startActivity(paymentIntent);
                break;
            case R.id.borrowing_repayent:
                Intent borrowingIntent = new Intent();
                borrowingIntent.setClass(HomeActivity.this, BorrowingRepayentActivity.class);
                startActivity(borrowingIntent);
                break;
            case R.id.owner_expenditure_items_layout:
                Intent ownerExtend = new Intent();
                ownerExtend.setClass(HomeActivity.this, OwnerExpendActivity.class);
                startActivity(ownerExtend);
                break;
            case R.id.daylay_checkout:
                Intent checkOutIntent = new Intent();
                checkOutIntent.setClass(HomeActivity.this, CapitalAccountActivity.class);
                startActivity(checkOutIntent);
                break;
            case R.id.sell_order:
                Intent stockWholesaleIntent = new Intent();
                stockWholesaleIntent.setClass(HomeActivity.this, StockWholesaleActivity.class);
                startActivity(stockWholesaleIntent);
                break;
            case R.id.stalls_vegetables_layout:
                Intent vegetablesIntent1 = new Intent();
                vegetablesIntent1.setClass(HomeActivity.this, StallsVegetablesActivity.class);
                startActivity(vegetablesIntent1);
                break;

            // Re-selects the day preset. After a custom search cleared the check this fires the
            // listener and reloads the day; if day is still checked, nothing happens.
            case R.id.pl_clear_bn:
                dayRadioPl.setChecked(true);
                break;
            // Clearing the presets first marks the range as custom. The listener receives -1 and
            // sends nothing, and then the typed range is requested once.
            case R.id.pl_search_bn:
                timeRadioPl.clearCheck();
                initProfitLossData(timeStartPl.getText().toString(), timeEndPl.getText().toString());
                break;
            // Profit and loss date pickers behave like the statistics ones, with the same
            // zero-based month handling.
            case R.id.pl_time_start:
                Calendar cass = Calendar.getInstance();
                DatePickerDialog dialogTimeStarts = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        initPlStartData(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, cass.get(Calendar.YEAR), cass.get(Calendar.MONTH), cass.get(Calendar.DAY_OF_MONTH));
                dialogTimeStarts.show();
                break;

            case R.id.pl_time_end:
                Calendar caend = Calendar.getInstance();
                DatePickerDialog dialogTimends = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        initPlEndData(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, caend.get(Calendar.YEAR), caend.get(Calendar.MONTH), caend.get(Calendar.DAY_OF_MONTH));
                dialogTimends.show();
                break;
            case R.id.today_collection_all_layout:
                Intent accountIntent = new Intent();
                accountIntent.setClass(HomeActivity.this, AccountMoneyInfoActivity.class);
                startActivity(accountIntent);
                break;
            // Detail screens receive the range of the last request, not the text now in the date
            // fields.
            case R.id.pl_get_money_layout:
                Intent totalIncomeIntent = new Intent();
                totalIncomeIntent.setClass(HomeActivity.this, MoneyInfoDetailedActivity.class);
                totalIncomeIntent.putExtra("startTime", curStartTime);
                totalIncomeIntent.putExtra("endTime", curEndTime);
                startActivity(totalIncomeIntent);
                break;
            case R.id.sales_money_layout:
                Intent salesMoneyIntent = new Intent();
                salesMoneyIntent.setClass(HomeActivity.this, GoldInfoActivity.class);
                startActivity(salesMoneyIntent);
                break;
            case R.id.pl_cost_item_list:
                Intent totalExpendIntent = new Intent();
                totalExpendIntent.setClass(HomeActivity.this, MoneyInfoSetDetailedActivity.class);
                totalExpendIntent.putExtra("startTime", curStartTime);
                totalExpendIntent.putExtra("endTime", curEndTime);
                startActivity(totalExpendIntent);
                break;
        }
    }

    @Override
    public void taskStart(int type) {

    }

    /**
     * Routes each reply to its parser by the tag given when the task was created. Unknown tags are
     * ignored.
     */
    @Override
    public void taskSuccessful(String result, int type) {
        switch (type) {
            case INIT_OWNER:
                initOwnerSuccess(result);
                break;
            case INIT_CUSTOMER:
                initCustomerSuccess(result);
                break;
            case INIT_WVS:
                initWvsSuccess(result);
                break;
            case INIT_TRAIN:
                initTrainSuccess(result);
                break;
            case INIT_COLLECTION:
                initCollectionSuccess(result);
                break;
            case FIND_VERSION:
                findVersionSuccess(result);
                break;
            case INIT_SUPPLIER:
                initSupplierSuccess(result);
                break;
            case INIT_PROFIT_LOSS:
                initProfitLossSuccessful(result);
                break;
        }
    }

    /**
     * Only owner and customer failures end their pull-to-refresh state; other failures leave the
     * screen as it was.
     */
    @Override
    public void taskFailed(int type) {
        switch (type) {
            case INIT_OWNER:
                ownerList.onRefreshComplete();
                break;
            case INIT_CUSTOMER:
                customerList.onRefreshComplete();
                break;
        }
    }

    /**
     * Sorts the cached variety lines in place by total money, largest first, then redraws. A
     * line's total is stall package plus owner package plus weigh money plus goods money, so
     * totals 80 and 120 end up as 120, 80. A null list becomes empty, so sorting before the first
     * reply draws an empty table.
     */
    private void sortMoney() {
        if (wvs == null) {
            wvs = new ArrayList<WholesaleVegetables>();
        }

        Collections.sort(wvs, new Comparator<WholesaleVegetables>() {
            @Override
            public int compare(WholesaleVegetables w1, WholesaleVegetables w2) {
                // 降序排列
                double money1 = ArithUtil.add(w1.getStallsPackageMoney(), w1.getOwnerPackageMoney(), 2);
                money1 = ArithUtil.add(money1, w1.getWeighMoney(), 2);
                money1 = ArithUtil.add(money1, w1.getMoney(), 2);

                double money2 = ArithUtil.add(w2.getStallsPackageMoney(), w2.getOwnerPackageMoney(), 2);
                money2 = ArithUtil.add(money2, w2.getWeighMoney(), 2);
                money2 = ArithUtil.add(money2, w2.getMoney(), 2);
                // Returning 1 when the first total is smaller puts larger totals earlier.
                if (money1 < money2) {
                    return 1;
                } else if (money1 == money2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        initWvsList();
    }

    /**
     * Parses income lines (gets) and cost lines (sets) for the requested range. It fills one label
     * per income type, lists each cost with its type name, and shows income, cost and their
     * difference. Code 201 sends the user back to login; other codes change nothing.
     */
    private void initProfitLossSuccessful(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonObject data =  jsonObject.get("data").getAsJsonObject();
            JsonArray operateIncomeGetJsonArray = data.get("gets").getAsJsonArray();
            JsonArray otherPaymentJsonArray = data.get("sets").getAsJsonArray();
            List<OperateIncomeGet> operateIncomeGets = gson.fromJson(operateIncomeGetJsonArray, new TypeToken<List<OperateIncomeGet>>() {
            }.getType());
            List<OtherPayment> otherPayments = gson.fromJson(otherPaymentJsonArray, new TypeToken<List<OtherPayment>>() {
            }.getType());
            double stallIncomeFloat = 0;
            for (int i = 0; i < operateIncomeGets.size(); i++) {
                // Types 0 to 4 map to stall, weigh, package, other and self-support income labels.
                if (operateIncomeGets.get(i).getType() == 0) {
                    stallMoneyPl.setText(String.format(getResources().getString(R.string.stall_moneys), ArithUtil.subZeroAndDot("" + operateIncomeGets.get(i).getMoney())));
                } else if (operateIncomeGets.get(i).getType() == 1) {
                    weighMoneyPl.setText(String.format(getResources().getString(R.string.weigh_moneys), ArithUtil.subZeroAndDot("" + operateIncomeGets.get(i).getMoney())));
                } else if (operateIncomeGets.get(i).getType() == 2) {
                    packagMoneyPl.setText(String.format(getResources().getString(R.string.packag_moneys), ArithUtil.subZeroAndDot("" + operateIncomeGets.get(i).getMoney())));
                } else if (operateIncomeGets.get(i).getType() == 3) {
                    otherMoneyPl.setText(String.format(getResources().getString(R.string.other_moneys), ArithUtil.subZeroAndDot("" + operateIncomeGets.get(i).getMoney())));
                } else if (operateIncomeGets.get(i).getType() == 4) {
                    selfSupportMoneyPl.setText(String.format(getResources().getString(R.string.self_support_moneys), ArithUtil.subZeroAndDot("" + operateIncomeGets.get(i).getMoney())));
                }
                // Every income line counts toward total income whatever its type, including types
                // with no label.
                stallIncomeFloat = ArithUtil.add(stallIncomeFloat, operateIncomeGets.get(i).getMoney(), 2);
            }
            stallIncomePl.setText(ArithUtil.subZeroAndDot("" + stallIncomeFloat));
            LayoutInflater inflater = getLayoutInflater();
            // Cost rows are removed first so a new range does not stack on the rows of the old
            // one.
            costItemListPl.removeAllViews();
            double costMoneyFloat = 0;
            for (int i = 0; i < otherPayments.size(); i++) {
                View costItemView = inflater.inflate(R.layout.home_collection_cost_item, null);
                TextView item = (TextView) costItemView.findViewById(R.id.item);
                item.setText(String.format(getResources().getString(R.string.cost_money_item), otherPayments.get(i).getTypeName(), ArithUtil.subZeroAndDot("" + otherPayments.get(i).getMoney())));
                costMoneyFloat = ArithUtil.add(costMoneyFloat, otherPayments.get(i).getMoney(), 2);
                costItemListPl.addView(costItemView);
            }
            costMoneyPl.setText(ArithUtil.subZeroAndDot("" + costMoneyFloat));
            // Profit or loss is income minus cost, so 500 income and 120 cost shows 380; a
            // negative result is a loss.
            double totalMoneyFloat = ArithUtil.sub(stallIncomeFloat, costMoneyFloat, 2);
            incomeSpendingProfitLossPl.setText(ArithUtil.subZeroAndDot("" + totalMoneyFloat));
        } else if (code == 201) {
            restartLogin();
        }
    }


    /**
     * Stores all eight arrays and the opening balance, then redraws the takings page. Every listed
     * key must be present in data, since calling getAsJsonArray on a missing key fails.
     */
    private void initCollectionSuccess(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonObject data =  jsonObject.get("data").getAsJsonObject();
            JsonArray settlesJsonArray = data.get("settles").getAsJsonArray();
            JsonArray accountsJsonArray = data.get("capitalAccounts").getAsJsonArray();
            JsonArray ownerExpendJsonArray = data.get("ownerExpends").getAsJsonArray();
            JsonArray otherPaymentJsonArray = data.get("otherPayments").getAsJsonArray();
            JsonArray supplierPaymentJsonArray = data.get("supplierPayments").getAsJsonArray();
            JsonArray lendMoneyJsonArray = data.get("lendMoneys").getAsJsonArray();
            JsonArray borrowRepaymentJsonArray = data.get("borrowRepayments").getAsJsonArray();
            JsonArray fundsTransferSetJsonArray = data.get("fundsTransfersSet").getAsJsonArray();
            settles = gson.fromJson(settlesJsonArray, new TypeToken<List<Settle>>() {
            }.getType());

            capitalAccounts = gson.fromJson(accountsJsonArray, new TypeToken<List<CapitalAccount>>() {
            }.getType());

            ownerExpends = gson.fromJson(ownerExpendJsonArray, new TypeToken<List<OwnerExpend>>() {
            }.getType());

            otherPayments = gson.fromJson(otherPaymentJsonArray, new TypeToken<List<OtherPayment>>() {
            }.getType());

            supplierPayments = gson.fromJson(supplierPaymentJsonArray, new TypeToken<List<SupplierPayment>>() {
            }.getType());

            lendMoneys = gson.fromJson(lendMoneyJsonArray, new TypeToken<List<LendMoney>>() {
            }.getType());

            borrowRepayments = gson.fromJson(borrowRepaymentJsonArray, new TypeToken<List<BorrowRepayment>>() {
            }.getType());

            fundsTransfersSet = gson.fromJson(fundsTransferSetJsonArray, new TypeToken<List<FundsTransfer>>() {
            }.getType());
            startBalance = data.get("beforeBalance").getAsDouble();
            updateCollection();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Sums the settle rows into sales, collected, new arrears, earlier balance and total arrears.
     * It lays out account balances two per row and computes the day's balance from the opening
     * balance, the direct accounts and all payments.
     */
    private void updateCollection() {
        LayoutInflater inflater = getLayoutInflater();
        collectionAccountsList.removeAllViews();
        double todaySalesAll = 0;
        double balanceMoneyFloat = 0;
        double nowCollectionFloat = 0;
        double newArrearsFloat = 0;
        double oldCollectionFloat = 0;
        double allArrearsFloat = 0;
        if (settles != null && settles.size() > 0) {
            for (int i = 0; i < settles.size(); i++) {
                todaySalesAll = ArithUtil.add(todaySalesAll, settles.get(i).getWholesaleMoney(), 2);
                balanceMoneyFloat = ArithUtil.add(balanceMoneyFloat, settles.get(i).getBeforeMoney(), 2);
                nowCollectionFloat = ArithUtil.add(nowCollectionFloat, settles.get(i).getNowMoney(), 2);
                // New arrears per row are wholesale money minus money collected now, so 300 sold
                // and 250 collected adds 50.
                double newArrearsMoney = ArithUtil.sub(settles.get(i).getWholesaleMoney(), settles.get(i).getNowMoney(), 2);
                newArrearsFloat = ArithUtil.add(newArrearsFloat, newArrearsMoney, 2);
                allArrearsFloat = ArithUtil.add(allArrearsFloat, settles.get(i).getArrears(), 2);
            }
        }

        salesMoney.setText(String.format(getResources().getString(R.string.today_sales_all), ArithUtil.subZeroAndDot("" + todaySalesAll)));
        nowCollection.setText(String.format(getResources().getString(R.string.now_colleciton), ArithUtil.subZeroAndDot("" + nowCollectionFloat)));
        newArrears.setText(String.format(getResources().getString(R.string.new_arrears), ArithUtil.subZeroAndDot("" + newArrearsFloat)));
        oldCollection.setText(String.format(getResources().getString(R.string.old_collection), ArithUtil.subZeroAndDot("" + balanceMoneyFloat)));
        allArrears.setText(String.format(getResources().getString(R.string.all_arrears), ArithUtil.subZeroAndDot("" + allArrearsFloat)));


        List<CapitalAccount> accounts0 = new ArrayList<CapitalAccount>();
        List<CapitalAccount> accounts1 = new ArrayList<CapitalAccount>();
        double todayBalanceAll0 = 0;
        double todayBalanceAll1 = 0;
        if (capitalAccounts != null && capitalAccounts.size() > 0) {
            for (int i = 0; i < capitalAccounts.size(); i++) {
                // The collected total counts every account. Ascription 1 accounts also feed the
                // balance, and only ascription 0 and 1 accounts are listed.
                todayBalanceAll0 = ArithUtil.add(todayBalanceAll0, capitalAccounts.get(i).getMoney(), 2);
                if (capitalAccounts.get(i).getAccountAscription() == 1) {
                    todayBalanceAll1 = ArithUtil.add(todayBalanceAll1, capitalAccounts.get(i).getMoney(), 2);
                    accounts1.add(capitalAccounts.get(i));
                } else if (capitalAccounts.get(i).getAccountAscription() == 0) {
                    accounts0.add(capitalAccounts.get(i));
                }
            }
        }

        // Two accounts per row: with three accounts the rows are built at indexes 0 and 2, and the
        // second row leaves its right slot empty.
        for (int i = 0; i < accounts0.size(); i += 2) {
            View accountsView = inflater.inflate(R.layout.total_get_money_item, null);
            TextView accountOne = (TextView) accountsView.findViewById(R.id.account_one);
            TextView accountTwo = (TextView) accountsView.findViewById(R.id.account_two);

            accountOne.setText(String.format(getResources().getString(R.string.key_value),accounts0.get(i).getName(), ArithUtil.subZeroAndDot("" + accounts0.get(i).getMoney())));

            if (accounts0.size() > (i + 1) && accounts0.get(i+1) != null) {
                accountTwo.setText(String.format(getResources().getString(R.string.key_value),accounts0.get(i + 1).getName(), ArithUtil.subZeroAndDot("" + accounts0.get(i + 1).getMoney())));
            }
            collectionAccountsList.addView(accountsView);
        }

        // Ascription 1 accounts follow in their own rows, so a row never mixes the two kinds.
        for (int i = 0; i < accounts1.size(); i += 2) {
            View accountsView = inflater.inflate(R.layout.total_get_money_item, null);
            TextView accountOne = (TextView) accountsView.findViewById(R.id.account_one);
            TextView accountTwo = (TextView) accountsView.findViewById(R.id.account_two);

            accountOne.setText(String.format(getResources().getString(R.string.key_value),accounts1.get(i).getName(), ArithUtil.subZeroAndDot("" + accounts1.get(i).getMoney())));

            if (accounts1.size() > (i + 1) && accounts1.get(i + 1) != null) {
                accountTwo.setText(String.format(getResources().getString(R.string.key_value),accounts1.get(i + 1).getName(), ArithUtil.subZeroAndDot("" + accounts1.get(i + 1).getMoney())));
            }
            collectionAccountsList.addView(accountsView);
        }

        totalCollectionMoney.setText(String.format(getResources().getString(R.string.today_collection_all), ArithUtil.subZeroAndDot("" + todayBalanceAll0)));
        double allPayment = updatePaymentData();
        //今日余额（今日余额 = 昨日余额 + 今日直接收入金额 - 今日所有支出）
        double today_balance = ArithUtil.add(startBalance, todayBalanceAll1, 2);
        double last_balance = ArithUtil.sub(today_balance, allPayment, 2);
        balanceMoneyText.setText(String.format(getResources().getString(R.string.today_balance_all), ArithUtil.subZeroAndDot("" + last_balance)));
    }

    /**
     * Totals six payment kinds: owner expenses, other payments, supplier payments, lent money,
     * repayments and fund transfers. Each kind gets a labelled row, and the grand total is shown
     * and returned for the balance.
     */
    private double updatePaymentData() {
        // Rows are removed first because this runs on every collection reply and configuration
        // change.
        infoBottom.removeAllViews();
        double ownerExpendAll = 0;
        double otherPaymentAll = 0;
        double supplierPaymentAll = 0;
        double lendMoneyAll = 0;
        double borrowRepaymentAll = 0;
        double fundsTransferAll = 0;
        double payMentAll = 0;
        LayoutInflater inflater = getLayoutInflater();
        View ownerExpendView = inflater.inflate(R.layout.payment_item, null);
        TextView ownerExpendLabel = (TextView) ownerExpendView.findViewById(R.id.label);
        if (ownerExpends != null && ownerExpends.size() > 0) {
            for (int i = 0; i < ownerExpends.size(); i++) {
                ownerExpendAll = ArithUtil.add(ownerExpendAll, ownerExpends.get(i).getMoney(), 2);
            }
        }

        ownerExpendLabel.setText(String.format(getResources().getString(R.string.key_value), getText(R.string.settle_owner_expend).toString(), ArithUtil.subZeroAndDot("" + ownerExpendAll)));

        payMentAll = ArithUtil.add(payMentAll, ownerExpendAll, 2);
        // A kind's row is shown only when its total is above zero, but zero or negative totals
        // still enter the grand total.
        if (ownerExpendAll > 0) {
            infoBottom.addView(ownerExpendView);
        }

        View otherPaymentView = inflater.inflate(R.layout.payment_item, null);
        TextView otherPaymentLabel = (TextView) otherPaymentView.findViewById(R.id.label);
        if (otherPayments != null && otherPayments.size() > 0) {
            for (int i = 0; i < otherPayments.size(); i++) {
                otherPaymentAll = ArithUtil.add(otherPaymentAll, otherPayments.get(i).getMoney(), 2);
            }
        }

        otherPaymentLabel.setText(String.format(getResources().getString(R.string.key_value), getText(R.string.settle_other_payment).toString(), ArithUtil.subZeroAndDot("" + otherPaymentAll)));

        payMentAll = ArithUtil.add(payMentAll, otherPaymentAll, 2);
        if (otherPaymentAll > 0) {
            infoBottom.addView(otherPaymentView);
        }

        View supplierPaymentView = inflater.inflate(R.layout.payment_item, null);
        TextView supplierPaymentLabel = (TextView) supplierPaymentView.findViewById(R.id.label);
        if (supplierPayments != null && supplierPayments.size() > 0) {
            for (int i = 0; i < supplierPayments.size(); i++) {
                supplierPaymentAll = ArithUtil.add(supplierPaymentAll, supplierPayments.get(i).getMoney(), 2);
            }
        }

        supplierPaymentLabel.setText(String.format(getResources().getString(R.string.key_value), getText(R.string.settle_supplier_payment).toString(), ArithUtil.subZeroAndDot("" + supplierPaymentAll)));

        payMentAll = ArithUtil.add(payMentAll, supplierPaymentAll, 2);
        if (supplierPaymentAll > 0) {
            infoBottom.addView(supplierPaymentView);
        }

        View lendMoneyView = inflater.inflate(R.layout.payment_item, null);
        TextView lendMoneyLabel = (TextView) lendMoneyView.findViewById(R.id.label);
        if (lendMoneys != null && lendMoneys.size() > 0) {
            for (int i = 0; i < lendMoneys.size(); i++) {
                lendMoneyAll = ArithUtil.add(lendMoneyAll, lendMoneys.get(i).getMoney(), 2);
            }
        }

        lendMoneyLabel.setText(String.format(getResources().getString(R.string.key_value), getText(R.string.settle_lend_money).toString(), ArithUtil.subZeroAndDot("" + lendMoneyAll)));

        payMentAll = ArithUtil.add(payMentAll, lendMoneyAll, 2);
        if (lendMoneyAll > 0) {
            infoBottom.addView(lendMoneyView);
        }

        View borrowRepaymentView = inflater.inflate(R.layout.payment_item, null);
        TextView borrowRepaymentLabel = (TextView) borrowRepaymentView.findViewById(R.id.label);
        if (borrowRepayments != null && borrowRepayments.size() > 0) {
            for (int i = 0; i < borrowRepayments.size(); i++) {
                borrowRepaymentAll = ArithUtil.add(borrowRepaymentAll, borrowRepayments.get(i).getMoney(), 2);
            }
        }

        borrowRepaymentLabel.setText(String.format(getResources().getString(R.string.key_value), getText(R.string.settle_borrow_repayment).toString(), ArithUtil.subZeroAndDot("" + borrowRepaymentAll)));

        payMentAll = ArithUtil.add(payMentAll, borrowRepaymentAll, 2);
        if (borrowRepaymentAll > 0) {
            infoBottom.addView(borrowRepaymentView);
        }

        View fundsTransferSetView = inflater.inflate(R.layout.payment_item, null);
        TextView fundsTransferSetLabel = (TextView) fundsTransferSetView.findViewById(R.id.label);
        if (fundsTransfersSet != null && fundsTransfersSet.size() > 0) {
            for (int i = 0; i < fundsTransfersSet.size(); i++) {
                fundsTransferAll = ArithUtil.add(fundsTransferAll, fundsTransfersSet.get(i).getMoney(), 2);
            }
        }

        fundsTransferSetLabel.setText(String.format(getResources().getString(R.string.key_value), getText(R.string.settle_funds_transfers_set).toString(), ArithUtil.subZeroAndDot("" + fundsTransferAll)));

        payMentAll = ArithUtil.add(payMentAll, fundsTransferAll, 2);
        if (fundsTransferAll > 0) {
            infoBottom.addView(fundsTransferSetView);
        }

        paymentAll.setText(String.format(getResources().getString(R.string.payment_all), ArithUtil.subZeroAndDot("" + payMentAll)));

        return payMentAll;
    }

    /**
     * Ends the refresh before parsing so the spinner stops even when the code is not 200. The
     * current search text is reapplied to the new list.
     */
    private void initCustomerSuccess(String result) {
        customerList.onRefreshComplete();
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonArray jsonArray =  jsonObject.get("data").getAsJsonArray();
            stallsCustomers = gson.fromJson(jsonArray, new TypeToken<List<StallsCustomer>>() {
            }.getType());
            initCustomerList(customerSearch.getText().toString());
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Stores the owner rows and their summary together, which initTrainList relies on.
     */
    private void initTrainSuccess(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonObject data =  jsonObject.get("data").getAsJsonObject();
            JsonArray jsonArray = data.get("trains").getAsJsonArray();
            JsonObject trainCollectJsonObject = data.get("trainCollect").getAsJsonObject();
            trains = gson.fromJson(jsonArray, new TypeToken<List<Train>>() {
            }.getType());
            trainCollect = gson.fromJson(trainCollectJsonObject, Train.class);
            initTrainList();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Replaces the variety lines, dropping any order applied by sortMoney.
     */
    private void initWvsSuccess(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonArray jsonArray =  jsonObject.get("data").getAsJsonArray();
            wvs = gson.fromJson(jsonArray, new TypeToken<List<WholesaleVegetables>>() {
            }.getType());
            initWvsList();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Also feeds choiceStallsOwner, which reads stallsOwners directly.
     */
    private void initOwnerSuccess(String result) {
        ownerList.onRefreshComplete();
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonArray jsonArray =  jsonObject.get("data").getAsJsonArray();
            stallsOwners = gson.fromJson(jsonArray, new TypeToken<List<StallsOwner>>() {
            }.getType());
            initOwnerList(ownerSearch.getText().toString());
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * A null data field means no version is on offer. A different version code forces an update,
     * while an equal code with a different name offers an optional one, unless the user already
     * dismissed that same version.
     */
    private void findVersionSuccess(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            if (jsonObject.get("data").isJsonNull()) {
                return;
            }
            try {
                JsonObject data =  jsonObject.get("data").getAsJsonObject();
                version = (new Gson()).fromJson(data, SimpleUpdate.class);
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The installed versionName is parsed as a whole number. A name that is not a
                // plain integer throws NumberFormatException, which the catch below absorbs, so no
                // prompt appears.
                int versionName = Integer.parseInt(info.versionName);
                int versionCode = info.versionCode;
                if (version.getVersionCode() != versionCode) {
                    forciblyUpdate();
                } else if (version.getVersionName() != versionName) {
                    SimpleUpdate prefVersion = UserUtil.getVersion(this);
                    // A saved version equal in code and name to the offered one means the optional
                    // prompt was declined before, so it stays hidden.
                    if (prefVersion != null && prefVersion.getVersionCode() == version.getVersionCode()
                            && prefVersion.getVersionName() == version.getVersionName()) {
                        return;
                    } else {
                        update();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 201) {
            restartLogin();
        }
    }

    //强制升级
    private void forciblyUpdate() {
        // Mandatory update dialog: confirm downloads the package, and cancel finishes every
        // activity through MyApplication.
        UpdateDialog.Builder builder = new UpdateDialog.Builder(this);
        builder.setTitle(R.string.forcibly_update_prompt);
        builder.setMessage(version.getRemarks());
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);

        builder.setButtonClickListener(new UpdateDialog.OnListener() {
            @Override
            public void confirm(UpdateDialog dialog) {
                dialog.dismiss();

                // The download address is the app server base joined to the server's relative
                // path, saved in the public Downloads folder as simple.apk.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(UrlUtil.APP_SERVER_URL + version.getDownUrl()));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "simple.apk");
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                long downId = downloadManager.enqueue(request);

                // Non-cancellable bar from 0 to 100, updated only through handler and closed on
                // success or failure.
                progressDialog = new ProgressDialog(HomeActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage(getText(R.string.app_update_progress));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.incrementProgressBy(0);
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                // The polling thread reads the downloadManager field set just above, so the field
                // must be assigned before the thread starts.
                DownloadListener listener = new DownloadListener(downId);
                listener.start();
            }

            @Override
            public void cancel(UpdateDialog dialog) {
                // 取消
                dialog.dismiss();
                MyApplication app = (MyApplication) getApplication();
                app.finshALLActivity();
            }
        });
        builder.create().show();
    }

    /**
     * Optional update dialog. Confirm downloads exactly as the mandatory one does, and cancel
     * records the offered version so it is not offered again.
     */
    private void update() {
        UpdateDialog.Builder builder = new UpdateDialog.Builder(this);
        builder.setTitle(R.string.update_prompt);
        builder.setMessage(version.getRemarks());
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);

        builder.setButtonClickListener(new UpdateDialog.OnListener() {
            @Override
            public void confirm(UpdateDialog dialog) {
                dialog.dismiss();

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(UrlUtil.APP_SERVER_URL + version.getDownUrl()));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "simple.apk");
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                long downId = downloadManager.enqueue(request);

                progressDialog = new ProgressDialog(HomeActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage(getText(R.string.app_update_progress));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.incrementProgressBy(0);
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                DownloadListener listener = new DownloadListener(downId);
                listener.start();
            }

            @Override
            public void cancel(UpdateDialog dialog) {
                // 取消
                dialog.dismiss();
                // The stored version is what findVersionSuccess compares against to skip this
                // prompt until the server offers a different version.
                UserUtil.setVersion(HomeActivity.this, version);
            }
        });
        UpdateDialog dialog = builder.create();
        // Back cannot close the dialog, so the user must pick confirm or cancel and the choice is
        // always recorded or acted on.
        dialog.setCancelable(false); // 用户不能通过返回键取消
        dialog.show();
    }

    /**
     * Ends the supplier refresh before parsing, then reapplies the current supplier search to the
     * new list.
     */
    private void initSupplierSuccess(String result) {
        supplierList.onRefreshComplete();
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonArray jsonArray =  jsonObject.get("data").getAsJsonArray();
            suppliers = gson.fromJson(jsonArray, new TypeToken<List<Supplier>>() {
            }.getType());
            initSupplierList(supplierSearch.getText().toString());
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Background poller for one queued download. It sends progress, then either the finished file
     * path or a failure, to handler, and stops after either final state.
     */
    class DownloadListener extends Thread {
        private long downId;

        public DownloadListener(long downId) {
            this.downId = downId;
        }

        @Override
        public void run() {
            // Polls until the download succeeds or fails; pending, running and paused states keep
            // the loop going.
            while (true) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downId);
                Cursor c = downloadManager.query(query);

                // When the row is not found, nothing is sent and the loop sleeps and queries
                // again.
                if (c.moveToFirst()) {
                    long downloadedSoFar = c.getLong(c
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int status = c.getInt(c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long totalSize = c.getLong(c
                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // Progress is downloaded bytes over total bytes times 100, so 512 of 1024
                    // bytes gives 0.5 and then 50.
                    int progress = ArithUtil.mul(ArithUtil.div(downloadedSoFar, totalSize, 3), 100, 0).intValue();

                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String path = c
                                .getString(c
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // COLUMN_LOCAL_URI holds a URI string, so it is parsed and reduced to a
                        // file path for the signature check and installer.
                        File file = new File(Uri.parse(path).getPath());

                        String filePath = file.getAbsolutePath();

                        msg = new Message();
                        msg.obj = filePath;
                        msg.what = 0;
                        handler.sendMessage(msg);

                        c.close();
                        break;
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        c.close();
                        break;
                    }
                }
                // Closes the cursor for unfinished states before the next poll; the success and
                // failure branches close it themselves before breaking.
                c.close();

                try {
                    // A 200 ms pause between queries limits load on the download service and sets
                    // how often the bar moves.
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
