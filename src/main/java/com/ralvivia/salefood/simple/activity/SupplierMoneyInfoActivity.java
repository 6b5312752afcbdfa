/*
 * Shows one supplier's money summary plus two paged lists, purchase records and payment records,
 * and a two-item tool bar switches between the lists. onCreate reads supplierId from the Intent,
 * wires the views and listeners, then starts three HttpTask requests. Each task carries a mode
 * constant, and taskSuccessful or taskFailed routes the response by that mode to a matching
 * handler. Each handler parses the JSON envelope: code 200 carries data and 201 sends the user to
 * log in again. Each list keeps its own loaded-row count (purchaseIndex, paymentIndex) with num as
 * the page size. Refresh asks again from offset 0 and rebuilds the list, while load-more asks from
 * the stored count and appends.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.SupplierPaymentListAdapter;
import com.ralvivia.salefood.simple.adapter.SupplierPurchaseAdapter;
import com.ralvivia.salefood.simple.model.PurchaseOrder;
import com.ralvivia.salefood.simple.model.SupplierPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.ToolBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 供应商欠款详情页面 
 */
public class SupplierMoneyInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /*
     * 加载基本部分数据(上期欠款，采购金额，付款金额)
     * 模式
     */
    private static final int INIT_MONEY_BASE = 0;

    
    /*
     * 初始化付款流水数据
     * 模式
     */
    private static final int INIT_PAYMENT = 2;
    
    /*
     * 加载付款流水数据
     * 模式
     */
    private static final int LOAD_PAYMENT = 3;
    
    /*
     * 初始化采购流水数据
     * 模式
     */
    private static final int INIT_PURCHASE = 4;
    
    /*
     * 加载采购流水数据
     * 模式
     */
    private static final int LOAD_PURCHASE = 5;
    
    /*
     * 返回按钮
     */
    private LinearLayout backBn;
    
    /*
     * 工具视图
     */
    private ToolBarView toolBar;

    /*
     * 供应商id
     */
    private long supplierId;
    
    /*
     * 上期欠款，采购金额，付款金额，应付金额
     */
    private TextView startMoneyText, purchaseMoneyText, paymentMoneyText, shouldMoneyText; 

    /*
     * 采购流水内容
     */
    private LinearLayout purchaseContent;

    /*
     * 采购流水列表视图
     */
    private CustomListView purchaseList;

    /*
     * 采购流水列表适配器
     */
    private SupplierPurchaseAdapter purchaseAdapter;

    /*
     * 采购流水列表数据
     */
    private List<PurchaseOrder> supplierPurchases;

    /*
     * 采购流水列表已加载的位置，用于分页加载数据
     */
    private int purchaseIndex;

    /*
     * 每次加载最大数据条数
     */
    private int num = 10;

    /*
     * 款项流水内容
     */
    private LinearLayout paymentContent;

    /*
     * 款项流水列表视图
     */
    private CustomListView paymentList;

    /*
     * 款项流水列表适配器
     */
    private SupplierPaymentListAdapter paymentAdapter;

    /*
     * 款项流水列表数据
     */
    private List<SupplierPayment> supplierPayments;

    /*
     * 款项流水列表已加载的位置，用于分页加载数据
     */
    private int paymentIndex;

    /*
     * 重写onCreate方法
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_money_info);

        backBn = (LinearLayout) findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
    
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.supplier_money_info_title);

        // A missing extra leaves supplierId at -1, and that value is then sent as "-1" in every
        // request below.
        supplierId = getIntent().getLongExtra("supplierId", -1);
        
        toolBar = (ToolBarView) findViewById(R.id.tool_bar);  
        purchaseContent = (LinearLayout) findViewById(R.id.purchase_content);
        paymentContent = (LinearLayout) findViewById(R.id.payment_content);
        paymentList = (CustomListView) findViewById(R.id.payment_list);
        purchaseList = (CustomListView) findViewById(R.id.purchase_list);
        startMoneyText = (TextView) findViewById(R.id.start_money);
        purchaseMoneyText = (TextView) findViewById(R.id.purchase_money);
        paymentMoneyText = (TextView) findViewById(R.id.payment_money);
        shouldMoneyText = (TextView) findViewById(R.id.should_money);

        purchaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(SupplierMoneyInfoActivity.this, PurchaseOrderInfoActivity.class);
                // The click position counts any header views, so they are subtracted to index the
                // adapter; with one header, position 3 maps to adapter item 2. The id of that
                // PurchaseOrder is passed on as "purchaseOrderId".
                intent.putExtra("purchaseOrderId", ((PurchaseOrder) purchaseAdapter.getItem(position - purchaseList.getHeaderViewsCount())).getId());
                startActivity(intent);
            }
        });

        // init registers the tab and list listeners before any request starts. Responses then fill
        // both lists, whichever tab is visible.
        init();
        
        initMoneyBase();
        initPaymentData();
        initPurchaseData();
    }

    /*
     * 工具视图初始化
     */
    private void init() {

        // The tab titles come from a string array, but onChanged below only reacts to indices 0
        // and 1, so any further title would leave both panels unchanged.
        String[] titles = this.getResources().getStringArray(R.array.supplier_money_info_items);
        toolBar.addItem(titles);

        toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {

            @Override
            public void onChanged(int currentItem) {
                // 0：采购流水，1：付款流水
                if (currentItem == 0) {
                    purchaseContent.setVisibility(View.VISIBLE);
                    paymentContent.setVisibility(View.GONE);
                } else if (currentItem == 1) {
                    purchaseContent.setVisibility(View.GONE);
                    paymentContent.setVisibility(View.VISIBLE);
                }
            }
        });

        // The change listener is registered above, so any callback this selection fires already
        // switches the panels to the purchase list.
        toolBar.setCurrentItem(0);

        // Pull-to-refresh restarts from offset 0 and replaces the adapter. Load-more continues
        // from paymentIndex and appends to the current adapter.
        paymentList.setonRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initPaymentData();
            }
        });

        paymentList.setonLoadListener(new CustomListView.OnLoadListener() {

            @Override
            public void onLoad() {
                loadPaymentData();
            }
        });

        purchaseList.setonRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                initPurchaseData();
            }
        });

        purchaseList.setonLoadListener(new CustomListView.OnLoadListener() {

            @Override
            public void onLoad() {
                loadPurchaseData();
            }
        });
    }

    /**
     * Only the back button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_bn) {
            finish();
        } 
    }

    /*
     * 初始化基础数据，网络获取
     */
    private void initMoneyBase() {
        // The summary request takes only supplierId and has no paging.
        Map<String, String> params = new HashMap<String, String>();
        params.put("supplierId", "" + supplierId);
        HttpTask httpTask = new HttpTask(this, INIT_MONEY_BASE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.SUPPLIER_MONEY_BASE_URL, params);
    }

    /*
     * 加载付款流水数据
     */
    private void loadPaymentData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("supplierId", "" + supplierId);
        // paymentIndex is the number of payment rows already shown; after two full pages of 10 it
        // is 20, so the server is asked for rows starting at 20.
        params.put("paymentIndex", "" + paymentIndex);
        params.put("num", "" + num);
        HttpTask httpTask = new HttpTask(this, LOAD_PAYMENT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.SUPPLIER_PAYMENT_LIST_URL, params);
    }

    /*
     * 加载采购流水数据
     */
    private void loadPurchaseData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("supplierId", "" + supplierId);
        params.put("purchaseIndex", "" + purchaseIndex);
        params.put("num", "" + num);
        HttpTask httpTask = new HttpTask(this, LOAD_PURCHASE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.SUPPLIER_PURCHASE_LIST_URL, params);
    }

    /*
     * 初始化采购流水数据
     */
    private void initPurchaseData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("supplierId", "" + supplierId);
        // The offset is fixed at 0 here, and purchaseIndex is only reset once the response
        // succeeds, so a failed refresh keeps the old count.
        params.put("purchaseIndex", "" + 0);
        params.put("num", "" + num);
        HttpTask httpTask = new HttpTask(this, INIT_PURCHASE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.SUPPLIER_PURCHASE_LIST_URL, params);
    }

    /*
     * 初始化付款流水数据
     */
    private void initPaymentData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("supplierId", "" + supplierId);
        params.put("paymentIndex", "" + 0);
        params.put("num", "" + num);
        HttpTask httpTask = new HttpTask(this, INIT_PAYMENT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.SUPPLIER_PAYMENT_LIST_URL, params);
    }
    
    @Override
    public void taskStart(int mode) {
        
    }

    /**
     * Dispatches on the mode the HttpTask was constructed with; each mode value is distinct, so
     * each response reaches exactly one handler.
     */
    @Override
    public void taskSuccessful(String result, int mode) {
        switch (mode) {
        case INIT_MONEY_BASE:
            initMoneyBaseSuccess(result);
            break;
        case INIT_PAYMENT:
            initPaymentSuccess(result);
            break;
        case LOAD_PAYMENT:
            loadPaymentSuccess(result);
            break;
        case INIT_PURCHASE:
            initPurchaseSuccess(result);
            break;
        case LOAD_PURCHASE:
            loadPurchaseSuccess(result);
            break;
        }
    }

    @Override
    public void taskFailed(int mode) {
        // Clears the matching list's refresh or load state so it can be triggered again.
        // INIT_MONEY_BASE has no case here and only gets the toast.
        switch (mode) {
        case INIT_PAYMENT:
            paymentList.onRefreshComplete();
            break;
        case LOAD_PAYMENT:
            paymentList.onLoadComplete();
            break;
        case INIT_PURCHASE:
            purchaseList.onRefreshComplete();
            break;
        case LOAD_PURCHASE:
            purchaseList.onLoadComplete();
            break;
        }
        // The network error toast is shown for every failed mode.
        showToast(R.string.net_err);
    }
    
    /*
     * 初始化基础数据成功
     * @params result
     */
    private void initMoneyBaseSuccess(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
        
        // Only codes 200 and 201 are handled; any other code leaves the summary texts untouched
        // without a message.
        int status = jsonObject.get("code").getAsInt();
        
        if (status == 200) {
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            double startMoney = data.get("startMoney").getAsDouble();
            double purchaseMoney = data.get("purchaseMoney").getAsDouble();
            double paymentMoney = data.get("paymentMoney").getAsDouble();
            // The amount owed is start plus purchases minus payments, computed with ArithUtil.add
            // then ArithUtil.sub; for example 100.5 + 200 - 50.25 gives 250.25.
            double shouldMoney = ArithUtil.sub(ArithUtil.add(startMoney, purchaseMoney, 2).doubleValue(), paymentMoney, 2);
            // Each amount is turned into a string, passed through ArithUtil.subZeroAndDot, and
            // inserted into its resource format string.
            startMoneyText.setText(String.format(getText(R.string.supplier_money_info_start_money).toString(), ArithUtil.subZeroAndDot("" + startMoney)));
            purchaseMoneyText.setText(String.format(getText(R.string.supplier_money_info_purchase_money).toString(), ArithUtil.subZeroAndDot("" + purchaseMoney)));
            paymentMoneyText.setText(String.format(getText(R.string.supplier_money_info_payment_money).toString(), ArithUtil.subZeroAndDot("" + paymentMoney)));
            shouldMoneyText.setText(String.format(getText(R.string.supplier_money_info_should_money).toString(), ArithUtil.subZeroAndDot("" + shouldMoney)));
        } else if (status == 201) {
            restartLogin();
        }      
    }

    /*
     * 初始化付款流水数据成功
     * @params result
     */
    private void initPaymentSuccess(String result) {
        // The refresh indicator is stopped before parsing, so it clears even when the code is not
        // 200.
        paymentList.onRefreshComplete();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
        
        int status = jsonObject.get("code").getAsInt();

        if (status == 200) {
            Gson gson = new Gson();
            JsonArray array = jsonObject.get("data").getAsJsonArray();
            // The fresh first page replaces the whole list with a new adapter, dropping any pages
            // appended earlier.
            supplierPayments = gson.fromJson(array, new TypeToken<List<SupplierPayment>>() {}.getType());    
            paymentAdapter = new SupplierPaymentListAdapter(this, supplierPayments);
            paymentList.setAdapter(paymentAdapter);
            // A page shorter than num ends paging. For example, 7 rows calls noHaveMore, while
            // exactly 10 calls haveMore, and the next load may return 0 rows and then stop.
            paymentIndex = supplierPayments.size();
            if (supplierPayments.size() < num) {
                paymentList.noHaveMore();
            } else {
                paymentList.haveMore();
            }
        } else if (status == 201) {
            restartLogin();
        }      
    }

    /*
     * 加载付款流水数据成功
     * @params result
     */
    private void loadPaymentSuccess(String result)  {
        // The load-more state is cleared first so the list can request again whatever the response
        // code.
        paymentList.onLoadComplete();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
        
        int status = jsonObject.get("code").getAsInt();
        
        if (status == 200) {
            Gson gson = new Gson();
            JsonArray array = jsonObject.get("data").getAsJsonArray();
            List<SupplierPayment> data = gson.fromJson(array, new TypeToken<List<SupplierPayment>>() {}.getType());  
            // Appends to the adapter built by initPaymentSuccess rather than rebuilding it, so
            // earlier rows stay in place.
            paymentAdapter.addItems(data);
            // The offset advances by the rows received; 10 already loaded plus a page of 4 gives
            // 14, and that short page also ends paging.
            paymentIndex += data.size();
            if (data.size() < num) {
                paymentList.noHaveMore();
            } else {
                paymentList.haveMore();
            }
        } else if (status == 201) {
            restartLogin();
        } 
    }

    /*
     * 初始化采购流水数据成功
     * @params result
     */
    private void initPurchaseSuccess(String result) {
        // Mirrors initPaymentSuccess for the purchase list: the refresh state is cleared, the list
        // is replaced, and purchaseIndex restarts at the page size received.
        purchaseList.onRefreshComplete();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
        
        int status = jsonObject.get("code").getAsInt();

        if (status == 200) {
            Gson gson = new Gson();
            JsonArray array = jsonObject.get("data").getAsJsonArray();
            // This list is the one purchaseAdapter serves, and the item click handler in onCreate
            // reads PurchaseOrder ids from it.
            supplierPurchases = gson.fromJson(array, new TypeToken<List<PurchaseOrder>>() {}.getType());    
            purchaseAdapter = new SupplierPurchaseAdapter(this, supplierPurchases);
            purchaseList.setAdapter(purchaseAdapter);
            purchaseIndex = supplierPurchases.size();
            if (supplierPurchases.size() < num) {
                purchaseList.noHaveMore();
            } else {
                purchaseList.haveMore();
            }
        } else if (status == 201) {
            restartLogin();
        }    
    }

    /*
     * 加载采购流水数据成功
     * @params result
     */
    private void loadPurchaseSuccess(String result) {
        // Mirrors loadPaymentSuccess for purchases: append, then advance purchaseIndex.
        purchaseList.onLoadComplete();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
        
        int status = jsonObject.get("code").getAsInt();
        
        if (status == 200) {
            Gson gson = new Gson();
            JsonArray array = jsonObject.get("data").getAsJsonArray();
            List<PurchaseOrder> data = gson.fromJson(array, new TypeToken<List<PurchaseOrder>>() {}.getType());  
            purchaseAdapter.addItems(data);
            purchaseIndex += data.size();
            // Fewer rows than num means the server has no more purchase records past
            // purchaseIndex.
            if (data.size() < num) {
                purchaseList.noHaveMore();
            } else {
                purchaseList.haveMore();
            }
        } else if (status == 201) {
            restartLogin();
        }      
    }
}
