/*
 * Edits an existing stock wholesale document. onCreate loads the document and the sellable train
 * vegetables in parallel, and only when both replies have arrived does updateVegetable build the
 * list of rows. Each checked row holds a WholesaleVegetables entry in choiceWVMap; the row's text
 * watchers recompute that entry, and totalUpdate writes the sums onto stockWholesale. The save and
 * confirm buttons copy the map into the document, check the customer's sign and quota, and post
 * the document as JSON. A confirmed document can then go on to collection, printing and template
 * messages, while share, print, customer selection and removal all act on the same shared
 * stockWholesale.
 */
package com.ralvivia.salefood.simple.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceCustomerAdapter;
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.CloudBaseInfo;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.SQLiteUtil;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil;
import com.ralvivia.salefood.simple.utils.WXPromitUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.TelescopicDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements HttpTaskHandler, so every request started here reports back through taskStart,
 * taskSuccessful and taskFailed. The callbacks tell the requests apart by the request code each
 * HttpTask was built with.
 */
public class StockWholesaleSaveAddSimpleActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    //添加进货单方法
    private static final int SUBMIT = 0;
    //查询修改进货单
    private static final int FIND_WHOLESALE_INFO = 1;
    //查询采购商品
    private static final int INIT_VEGETABLE = 2;
    //初始化客户方法
    private static final int INIT_CUSTOMER = 3;
    //移除

    private static final int REMOVE = 4;

    /**
     * Document being edited. findWholesaleSuccessful replaces this object with the server copy, so
     * anything set on it before that reply, such as a picked customer, is lost. totalUpdate writes
     * its sums onto whichever object is current.
     */
    private StockWholesale stockWholesale = new StockWholesale();

    private TextView customerEdit;

    /**
     * Shows the remaining quota only for customers with sign 2. It is set by updateQuota, which
     * runs after a customer is picked and after each list rebuild, not after each field edit.
     */
    private TextView quotaText;

    private CustomListDialog customerDialog;

    private TableLayout vegetablesList;

    /**
     * Train vegetables shown as rows, in the order produced by oftenSqliteVegetable and then
     * updateVegetable. It is null until the INIT_VEGETABLE reply succeeds.
     */
    private List<TrainVegetables> trainVegetables;

    /**
     * Checked rows keyed by train vegetable id. The LinkedHashMap keeps insertion order, so
     * setSubmitVegetables sends entries loaded with the document first, in server order, and then
     * new ones in the order they were checked. Each row's listeners read and write their own entry
     * through this map.
     */
    private Map<Long, WholesaleVegetables> choiceWVMap = new LinkedHashMap<>();

    private TextView totalInfo;

    /**
     * Null until the first successful INIT_CUSTOMER reply. The customer button fetches only while
     * this is null, so every later opening filters the first fetched list.
     */
    private List<StallsCustomer> stallsCustomers;

    /**
     * Id read from the launching intent. It is -1 when the extra is absent, and it is sent to the
     * server as the string "-1".
     */
    private long stockWholesleId;

    /**
     * Printer device looked up inside printBluetooth from the saved address and used within that
     * same call.
     */
    private BluetoothDevice deviceConnection;

    /**
     * Bound in onCreate and unbound in onDestroy. mGpService stays null until onServiceConnected
     * runs, and printBluetooth passes whatever value it holds at that moment.
     */
    public PrinterServiceConnection connService = null;

    public GpService mGpService = null;

    /**
     * Share menu being shown. It is reassigned on each showShareBn call, and its item listeners
     * read it to dismiss the menu.
     */
    private TelescopicDialog telescopicDialogMenu = null;

    /**
     * These two flags gate updateVegetable. The list is built only when both the vegetable reply
     * and the document reply have succeeded, by whichever reply comes second. If either reply
     * returns another code, the list stays empty.
     */
    boolean isInitVegetables = false;//蔬菜重载

    boolean isWholesale = false;

    /**
     * Wires the back button, the three title-bar buttons (remove, share, print), the customer
     * picker and the confirm and save buttons, then starts the loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_wholesale_save_add_simple);
        // Starting and binding the printer service before anything else gives mGpService the
        // chance to be set before the user taps print.
        startConnectionService();
        Intent intent = getIntent();
        stockWholesleId = intent.getLongExtra("stockwholesleId", -1L);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.wholesale_add_title);
        TextView date = (TextView) findViewById(R.id.second_title_text);
        date.setText(TimeUtil.getNowTime());
        View back = findViewById(R.id.back_bn);
        back.setOnClickListener(this);
        Button right_one = (Button) findViewById(R.id.right_bn_one);
        right_one.setText(R.string.delete_noline);
        right_one.setOnClickListener(this);
        Button right_two = (Button) findViewById(R.id.right_bn_two);
        right_two.setText(R.string.share);
        right_two.setOnClickListener(this);
        Button right_three = (Button) findViewById(R.id.right_bn_three);
        right_three.setText(R.string.wholesale_print_bn);
        right_three.setOnClickListener(this);
        Button confirmBn = (Button) findViewById(R.id.confirm_bn);
        confirmBn.setOnClickListener(this);
        Button saveBn = (Button) findViewById(R.id.save_bn);
        saveBn.setOnClickListener(this);
        vegetablesList = findViewById(R.id.vegetables_list);
        customerEdit = findViewById(R.id.stalls_customer_edit);
        quotaText = findViewById(R.id.stalls_customer_quota);
        TextView selectCustomerBn = findViewById(R.id.stalls_customer_bn);
        selectCustomerBn.setOnClickListener(this);
        totalInfo = findViewById(R.id.total_info);
        // The document request and the vegetable request run independently and may finish in
        // either order. The customer dialog is built now, but its list is filled only when the
        // customer button is tapped.
        initWholesaleInfo();
        initVegetables();
        initCustomerDialog();

    }

    /**
     * 方法说明 查询销售信息
     */
    private void initWholesaleInfo() {
        // The reply reaches findWholesaleSuccessful through the FIND_WHOLESALE_INFO code. Every
        // request in this class sets the same token and client role before execute.
        Map<String, String> params = new HashMap<>();
        params.put("stockWholesaleId", stockWholesleId + "");
        HttpTask task = new HttpTask(this, FIND_WHOLESALE_INFO);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_STOCK_WHOLESALE_INFO_URL, params);
    }

    /**
     * 方法说明 初始化客户弹窗
     */
    private void initCustomerDialog() {
        // The dialog is created once and reused. searchChange rebuilds its adapter on each change
        // of the search text, while choiceCustomer applies the same filter to the text already in
        // the box when the dialog opens.
        customerDialog = new CustomListDialog(this);
        customerDialog.setRightShow();
        customerDialog.setRightText(R.string.add_stalls_customer);
        customerDialog.searchHint(R.string.search_stalls_customer);
        customerDialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void searchChange(CustomListDialog customListDialog, String searchText) {
                // Keeps customers whose nickname contains the search text as a substring, with
                // case as typed; for example, "ab" keeps "cabbage". An empty search keeps every
                // customer, since any string contains the empty string.
                List<StallsCustomer> searchStallsCustomers = new ArrayList<>();
                for (int i = 0; i < stallsCustomers.size(); i++) {
                    if (stallsCustomers.get(i).getNickName().contains(searchText)) {
                        searchStallsCustomers.add(stallsCustomers.get(i));
                    }
                }
                ChoiceCustomerAdapter choiceCustomerAdapter = new ChoiceCustomerAdapter(StockWholesaleSaveAddSimpleActivity.this, searchStallsCustomers);
                customListDialog.setAdapter(choiceCustomerAdapter);
            }

            @Override
            public void onRightClick(CustomListDialog customListDialog) {
                // Opens the add-customer screen prefilled with the current search text. The cached
                // stallsCustomers list is not fetched again afterwards in this class.
                Intent intent = new Intent();
                intent.setClass(StockWholesaleSaveAddSimpleActivity.this, CustomerAddActivity.class);
                intent.putExtra("name", customListDialog.searchText());
                startActivity(intent);
            }

            @Override
            public void onItemClick(CustomListDialog customListDialog, Object object) {
                StallsCustomer stallsCustomer = (StallsCustomer) object;
                // A customer with sign 1 cannot be chosen. The method returns before dismiss, so
                // the dialog stays open and the previous customer remains on the document.
                if (stallsCustomer.getSign() == 1) {
                    showToast(R.string.wholesale_sign_blacklist_err);
                    return;
                }
                // Copies the customer's id, sign, quota and money onto the document. updateQuota
                // and the quota checks in confirmBnClick and saveBnClick read these values from
                // stockWholesale, not from the customer object.
                stockWholesale.setStallsCustomerId(stallsCustomer.getId());
                stockWholesale.setStallsCustomerSign(stallsCustomer.getSign());
                stockWholesale.setStallsCustomerQuota(stallsCustomer.getQuota());
                stockWholesale.setStallsCustomerMoney(stallsCustomer.getMoney());
                stockWholesale.setStallsCustomerName(stallsCustomer.getNickName());
                customerEdit.setText(stallsCustomer.getNickName());
                updateQuota();
                customListDialog.dismiss();
            }
        });
    }

    /**
     * The remaining quota is the quota minus this document's money minus the customer's money.
     * Example: quota 1000, document 300 and customer money 500 give 700, then 200, shown through
     * the wholesale_sign_quota format. The value can go negative, which is the same condition that
     * triggers the quota prompt on submit. For any other sign the label is cleared.
     */
    private void updateQuota() {
        if (stockWholesale.getStallsCustomerSign() == 2) {
            double limitMoney = ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2);
            Double remainQuota = ArithUtil.sub(limitMoney, stockWholesale.getStallsCustomerMoney(), 2);
            String quota = String.format(getText(R.string.wholesale_sign_quota).toString(), ArithUtil.subZeroAndDot(remainQuota + ""));
            quotaText.setText(quota);
        } else {
            quotaText.setText("");
        }
    }

    /**
     * 方法说明 初始化卖场农副产品
     */
    private void initVegetables() {
        // The reply goes to initVegetablesSuccessful, which sets isInitVegetables and then tries
        // to build the list.
        HttpTask task = new HttpTask(this, INIT_VEGETABLE);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_SELL_STOCK_INFO_URL);
    }

    /**
     * 方法说明 初始化客户
     */
    private void initCustomer() {
        // Fetches the customer list. initCustomerSuccessful caches it and opens the dialog through
        // choiceCustomer.
        HttpTask task = new HttpTask(this, INIT_CUSTOMER);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
    }

    /**
     * 方法说明 选择客户
     */
    private void choiceCustomer() {
        // Reuses the text already in the dialog's search box, so reopening the dialog keeps the
        // earlier filter. The dialog is shown only when it is not already visible.
        String searchText = customerDialog.searchText();
        List<StallsCustomer> searchStallsCustomers = new ArrayList<>();
        for (int i = 0; i < stallsCustomers.size(); i++) {
            if (stallsCustomers.get(i).getNickName().contains(searchText)) {
                searchStallsCustomers.add(stallsCustomers.get(i));
            }
        }
        ChoiceCustomerAdapter choiceCustomerAdapter = new ChoiceCustomerAdapter(this, searchStallsCustomers);
        customerDialog.setAdapter(choiceCustomerAdapter);
        if (!customerDialog.isShowing()) {
            customerDialog.show();
        }
    }

    /**
     * Asks for confirmation before anything is sent. On confirm it posts the document id under
     * REMOVE, and taskSuccessful closes the screen on code 200 after broadcasting
     * STOCK_WHOLESALE_UPDATE.
     */
    private void remove() {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.wholesale_remove_prompt);
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomDialog.OnListener() {
            @Override
            public void confirm(CustomDialog customDialog) {
                Map<String, String> params = new HashMap<>();
                // Uses stockWholesale.getId(). This is the id of the loaded document, or the id
                // returned after a confirm, because findWholesaleSuccessful and
                // initSubmitSuccessful are the places here that set it.
                params.put("stockWholesaleId", stockWholesale.getId() + "");
                HttpTask task = new HttpTask(StockWholesaleSaveAddSimpleActivity.this, REMOVE);
                task.setTaskHandler(StockWholesaleSaveAddSimpleActivity.this);
                task.setClientToken(UserUtil.getToken(StockWholesaleSaveAddSimpleActivity.this));
                task.setClientRole("simple");
                task.execute(UrlUtil.STOCK_SAVE_WHOLESALE_REMOVE_URL, params);
                customDialog.dismiss();
            }

            @Override
            public void cancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * startService keeps the print service running on its own, and bindService with
     * BIND_AUTO_CREATE connects this screen to it. PrinterServiceConnection then fills in
     * mGpService.
     */
    public void startConnectionService() {
        startService();
        connectionService();
    }

    private void startService() {
        Intent intent = new Intent(this, GpPrintService.class);
        startService(intent);
    }

    private void connectionService() {
        connService = new PrinterServiceConnection();
        Intent intent = new Intent();
        // Setting the package makes the intent explicit, which Android requires for bindService.
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Needs Bluetooth turned on, a saved printer address and a bonded device, and each missing
     * step shows its own toast. A device that is still bonding matches neither branch, so nothing
     * happens. The Print built from the passed document is handed to BluetoothUtil.connect
     * together with mGpService, which is still null if the service has not connected yet.
     */
    private void printBluetooth(StockWholesale stockWholesale) {
        if (BluetoothUtil.isopenbluetooth()) {
            String deviceAddress = BluetoothUtil.getPrint(this);
            if (deviceAddress != null && !deviceAddress.equals("")) {
                deviceConnection = BluetoothUtil.bluetoothAdapter.getRemoteDevice(deviceAddress);
                int bondTypd = deviceConnection.getBondState();
                if (bondTypd == BluetoothDevice.BOND_BONDED) {
                    Print print = new Print(this, stockWholesale);
                    BluetoothUtil.connect(this, deviceConnection, mGpService, print, 1);
                } else if (bondTypd == BluetoothDevice.BOND_NONE) {
                    showToast(R.string.open_bond);
                }
            } else {
                showToast(R.string.setting_print);
            }
        } else {
            showToast(R.string.open_bluetooth);
        }
    }

    /**
     * Unbinds only the connection made in onCreate. The started service is not stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connService != null) {
            this.unbindService(connService);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.right_bn_one:
                remove();
                break;
            case R.id.right_bn_two:
                showShareBn();
                break;
            case R.id.right_bn_three:
                // Print mode 1 sends the current document to cloud printing with flag 1, mode 2
                // uses the paired Bluetooth printer, and any other mode does nothing. An interrupt
                // during the cloud call closes the screen. The prints that follow a submit use
                // flag 0 instead.
                if (CloudBaseInfo.getPrintMode(this) == 1) {
                    try {
                        Request.printCloud(this, stockWholesale, 1);
                    } catch (InterruptedException e) {
                        finish();
                    }
                } else if(CloudBaseInfo.getPrintMode(this) == 2) {
                    printBluetooth(stockWholesale);
                }
                break;
            case R.id.stalls_customer_bn:
                // The first tap fetches the customers, and the reply opens the dialog. Later taps
                // reuse the cached list.
                if (stallsCustomers == null) {
                    initCustomer();
                } else {
                    choiceCustomer();
                }
                break;
            case R.id.confirm_bn:
                // setSubmitVegetables must run before either check, so that stockWholesale holds
                // the current selections when confirm validates them and when the JSON is built.
                setSubmitVegetables();
                confirmBnClick();
                break;
            case R.id.save_bn:
                setSubmitVegetables();
                saveBnClick();
                break;
        }
    }

    /**
     * Builds a fresh menu each time with three share targets. They send the same link, title,
     * picture and description and differ only in the WXApiUtil call. The link carries the id of
     * the boss user's first stall, salespersonId -1, the document id and mode 1, so the shared
     * page depends on stockWholesale already having an id.
     */
    private void showShareBn() {
        View contentView = getLayoutInflater().inflate(R.layout.telescopic_dialog_share_menu, null);
        View vxLayout = contentView.findViewById(R.id.vx_layout);
        View vxSpaceLayout = contentView.findViewById(R.id.vx_space_layout);
        View vxCollectLayout = contentView.findViewById(R.id.vx_collect_layout);
        vxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the menu through the telescopicDialogMenu field, which is assigned at
                // the end of showShareBn before any item can be tapped.
                telescopicDialogMenu.dismiss();
                WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
                String webUrl = UrlUtil.BASE_URL + "cashier/shareWholesaleDocument?stallsId=" + UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getId()
                        + "&salespersonId=-1&id=" + stockWholesale.getId() + "&mode=1";
                wxShareModel.setWebUrl(webUrl);
                wxShareModel.setWebTitle(UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getNickName());
                wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
                wxShareModel.setWebDescription(UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getMarketName() + getText(R.string.share_wholesale_webdescription).toString());
                WXApiUtil.vxShareWebpage(StockWholesaleSaveAddSimpleActivity.this, wxShareModel);
            }
        });
        vxSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telescopicDialogMenu.dismiss();
                WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
                String webUrl = UrlUtil.BASE_URL + "cashier/shareWholesaleDocument?stallsId=" + UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getId()
                        + "&salespersonId=-1&id=" + stockWholesale.getId() + "&mode=1";
                wxShareModel.setWebUrl(webUrl);
                wxShareModel.setWebTitle(UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getNickName());
                wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
                wxShareModel.setWebDescription(UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getMarketName() + getText(R.string.share_wholesale_webdescription).toString());
                // Same payload as the first entry, sent through the moments call.
                WXApiUtil.vxShareWebpageMoments(StockWholesaleSaveAddSimpleActivity.this, wxShareModel);
            }
        });
        vxCollectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telescopicDialogMenu.dismiss();
                WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
                String webUrl = UrlUtil.BASE_URL + "cashier/shareWholesaleDocument?stallsId=" + UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getId()
                        + "&salespersonId=-1&id=" + stockWholesale.getId() + "&mode=1";
                wxShareModel.setWebUrl(webUrl);
                wxShareModel.setWebTitle(UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getNickName());
                wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
                wxShareModel.setWebDescription(UserUtil.getBossUser(StockWholesaleSaveAddSimpleActivity.this).getStalls().get(0).getMarketName() + getText(R.string.share_wholesale_webdescription).toString());
                // Same payload again, sent through the favorite call.
                WXApiUtil.vxShareWebpageFavorite(StockWholesaleSaveAddSimpleActivity.this, wxShareModel);
            }
        });
        telescopicDialogMenu = new TelescopicDialog(this, contentView);
        telescopicDialogMenu.show();

    }

    /**
     * Checks run in a fixed order. First a customer must be chosen (id 0 means none). Then sign 2
     * customers get a quota check, sign 1 is refused, and any other sign goes straight to confirm.
     * Example: quota 1000, document money 600 and customer money 500 give -100, so a prompt asks
     * whether to confirm anyway.
     */
    private void confirmBnClick() {
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        }
        if (stockWholesale.getStallsCustomerSign() == 2) {
            double limitMoney = ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2);
            if (ArithUtil.sub(limitMoney, stockWholesale.getStallsCustomerMoney(), 2) < 0) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.wholesale_quota_prompt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {
                    @Override
                    public void confirm(CustomDialog customDialog) {
                        // The call must be qualified. Inside the listener, a plain confirm() would
                        // be looked up only among the listener's own confirm methods and would not
                        // compile.
                        StockWholesaleSaveAddSimpleActivity.this.confirm();
                        customDialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }
                });
                CustomDialog customDialog = builder.create();
                customDialog.show();
            } else {
                confirm();
            }
        } else if (stockWholesale.getStallsCustomerSign() == 1) {
            showToast(R.string.wholesale_sign_blacklist_err);
        } else {
            confirm();
        }
    }

    /**
     * Runs the same customer, sign and quota checks as confirmBnClick but ends in save instead of
     * confirm. save itself does not validate the rows.
     */
    private void saveBnClick() {
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        }
        if (stockWholesale.getStallsCustomerSign() == 2) {
            double limitMoney = ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2);
            if (ArithUtil.sub(limitMoney, stockWholesale.getStallsCustomerMoney(), 2) < 0) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.wholesale_quota_prompt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {
                    @Override
                    public void confirm(CustomDialog customDialog) {
                        // Unlike the confirm path, the listener has no method named save, so no
                        // qualifier is needed.
                        save();
                        customDialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }
                });
                CustomDialog customDialog = builder.create();
                customDialog.show();
            } else {
                save();
            }
        } else if (stockWholesale.getStallsCustomerSign() == 1) {
            showToast(R.string.wholesale_sign_blacklist_err);
        } else {
            save();
        }
    }

    /**
     * Validates each row and stops at the first failure with a toast naming that vegetable.
     * Weight-mode rows (mode 0) need a positive net weight and a nonzero unit price; number-mode
     * rows need a nonzero count and a nonzero per-unit price. A missing or empty list is refused.
     */
    private void confirm() {
        if (stockWholesale.getWholesaleVegetables() == null || stockWholesale.getWholesaleVegetables().size() == 0) {
            showToast(R.string.wholesale_add_vegetables_not);
            return;
        }
        for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
            WholesaleVegetables wholesaleVegetables = stockWholesale.getWholesaleVegetables().get(i);
            if (wholesaleVegetables.getMode() == 0) {
                if (wholesaleVegetables.getNetWeight() <= 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_weight_err).toString(), wholesaleVegetables.getVegetablesName()));
                    return;
                } else if (wholesaleVegetables.getUnitPrice() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), wholesaleVegetables.getVegetablesName()));
                    return;
                }
            } else {
                if (wholesaleVegetables.getNumber() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_number_err).toString(), wholesaleVegetables.getVegetablesName()));
                    return;
                } else if (wholesaleVegetables.getNumPrice() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), wholesaleVegetables.getVegetablesName()));
                    return;
                }
            }
        }
        // State 1 marks the submit as a confirm, and initSubmitSuccessful reads it to choose
        // between the payment prompt and closing the screen. Car number and remarks are sent
        // empty.
        stockWholesale.setCarNum("");
        stockWholesale.setState(1);
        stockWholesale.setWesay(1);
        stockWholesale.setRemarks("");
        HttpTask task = new HttpTask(StockWholesaleSaveAddSimpleActivity.this, SUBMIT, 1);
        task.setTaskHandler(StockWholesaleSaveAddSimpleActivity.this);
        task.setClientToken(UserUtil.getToken(StockWholesaleSaveAddSimpleActivity.this));
        task.setClientRole("simple");
        // Gson serializes the whole document, including the rows copied by setSubmitVegetables and
        // the totals written by totalUpdate. The reply comes back under SUBMIT.
        task.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, new Gson().toJson(stockWholesale));
    }

    /**
     * Sends the document with state 0 and no row checks, so incomplete rows and an empty list are
     * accepted. A missing list is replaced by an empty one, so the JSON carries an empty array
     * instead of a null field, which Gson omits by default.
     */
    private void save() {
        if (stockWholesale.getWholesaleVegetables() == null) {
            stockWholesale.setWholesaleVegetables(new ArrayList<WholesaleVegetables>());
        }
        stockWholesale.setCarNum("");
        stockWholesale.setState(0);
        stockWholesale.setWesay(1);
        stockWholesale.setRemarks("");
        HttpTask task = new HttpTask(StockWholesaleSaveAddSimpleActivity.this, SUBMIT, 1);
        task.setTaskHandler(StockWholesaleSaveAddSimpleActivity.this);
        task.setClientToken(UserUtil.getToken(StockWholesaleSaveAddSimpleActivity.this));
        task.setClientRole("simple");
        task.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, new Gson().toJson(stockWholesale));
    }

    /**
     * Rebuilds the document's row list from choiceWVMap in map order. It clears and refills the
     * existing list rather than replacing it, and the entries it adds are the same objects the row
     * listeners edit.
     */
    private void setSubmitVegetables() {
        if (stockWholesale.getWholesaleVegetables() == null) {
            List<WholesaleVegetables> list = new ArrayList<>();
            stockWholesale.setWholesaleVegetables(list);
        } else {
            stockWholesale.getWholesaleVegetables().clear();
        }
        Collection<WholesaleVegetables> vegetables = choiceWVMap.values();
        for (WholesaleVegetables wholesaleVegetables : vegetables) {
            stockWholesale.getWholesaleVegetables().add(wholesaleVegetables);
        }
    }

    /**
     * 方法说明 更新蔬菜列表
     */
    private void updateVegetableList() {
        // Rebuilds every row from trainVegetables. Each checked row's fields are restored from its
        // map entry before any listener is attached, so setting that text does not fire the
        // watchers and overwrite the entry.
        vegetablesList.removeAllViews();
        final LayoutInflater layoutInflater = getLayoutInflater();
        if (trainVegetables != null && trainVegetables.size() > 0) {
            for (int index = 0; index < trainVegetables.size(); index++) {
                final TrainVegetables trainVegetablesItem = trainVegetables.get(index);
                View trainVegetableBn = layoutInflater.inflate(R.layout.stock_simple_wholesale_vegetable_bn, null);
                TextView name = (TextView) trainVegetableBn.findViewById(R.id.name);
                TextView train = (TextView) trainVegetableBn.findViewById(R.id.train);
                final View infoView = trainVegetableBn.findViewById(R.id.info_layout);
                final EditText numEdit = (EditText) trainVegetableBn.findViewById(R.id.number);
                final EditText weightEdit = (EditText) trainVegetableBn.findViewById(R.id.weight);
                final EditText unitEdit = (EditText) trainVegetableBn.findViewById(R.id.unit_price);
                final TextView modeText = (TextView) trainVegetableBn.findViewById(R.id.mode_text);
                // The name shows the stock still available, which is number minus sell number,
                // followed by the unit. Example: 50 received and 20 sold shows 30 with the unit.
                name.setText(trainVegetablesItem.getVegetablesName() + "(" + (trainVegetablesItem.getNumber() - trainVegetablesItem.getSellNumber()) + trainVegetablesItem.getVegetablesUnit() + ")");
                train.setText(trainVegetablesItem.getStallsOwnerName() + String.format(getText(R.string.trian_num_explain).toString(), trainVegetablesItem.getTrainNum()));
                if (choiceWVMap.containsKey(trainVegetablesItem.getId())) {
                    infoView.setVisibility(View.VISIBLE);
                    ((CheckBox) trainVegetableBn.findViewById(R.id.checkbox)).setChecked(true);
                    // A zero count or price is left blank, so the hint shows instead of 0.
                    if (choiceWVMap.get(trainVegetablesItem.getId()).getNumber() != 0) {
                        numEdit.setText(choiceWVMap.get(trainVegetablesItem.getId()).getNumber() + "");
                    }
                    if (choiceWVMap.get(trainVegetablesItem.getId()).getMode() == 0) {
                        modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                        weightEdit.setVisibility(View.VISIBLE);
                        // Stock mode 0 shows weights and per-weight prices as stored, with the kg
                        // hints. Mode 1 shows weights doubled and per-weight prices halved, with
                        // the jin hints; for example, stored 10 and 6 appear as 20 and 3. The
                        // watchers below apply the reverse conversion on input.
                        if (UserUtil.getStockMode(this) == 0) {
                            weightEdit.setHint(R.string.kg_text);
                            if (choiceWVMap.get(trainVegetablesItem.getId()).getNetWeight() != 0) {
                                weightEdit.setText(ArithUtil.subZeroAndDot("" + choiceWVMap.get(trainVegetablesItem.getId()).getNetWeight()));
                            }
                            unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                            if (choiceWVMap.get(trainVegetablesItem.getId()).getUnitPrice() != 0) {
                                unitEdit.setText(ArithUtil.subZeroAndDot("" + choiceWVMap.get(trainVegetablesItem.getId()).getUnitPrice()));
                            }
                        } else {
                            weightEdit.setHint(R.string.jin_text);
                            if (choiceWVMap.get(trainVegetablesItem.getId()).getNetWeight() != 0) {
                                weightEdit.setText(ArithUtil.subZeroAndDot("" + ArithUtil.mul(choiceWVMap.get(trainVegetablesItem.getId()).getNetWeight(), 2.00, 2)));
                            }
                            unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                            if (choiceWVMap.get(trainVegetablesItem.getId()).getUnitPrice() != 0) {
                                unitEdit.setText(ArithUtil.subZeroAndDot("" + ArithUtil.div(choiceWVMap.get(trainVegetablesItem.getId()).getUnitPrice(), 2.00, 2)));
                            }
                        }
                    } else {
                        weightEdit.setVisibility(View.GONE);
                        modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                        // In number mode the price hint is formatted with the vegetable's unit,
                        // and only the per-unit price is shown.
                        unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), trainVegetablesItem.getVegetablesUnit()));
                        if (choiceWVMap.get(trainVegetablesItem.getId()).getNumPrice() != 0) {
                            unitEdit.setText(ArithUtil.subZeroAndDot("" + choiceWVMap.get(trainVegetablesItem.getId()).getNumPrice()));
                        }
                    }
                } else {
                    infoView.setVisibility(View.GONE);
                }

                // Toggles the row. Unchecking removes the entry from the map, so typed values are
                // lost. Checking again creates a fresh entry with zero amounts, copies the
                // defaults and the standard weight from the train vegetable, and takes its mode
                // from the user's wholesale-mode setting.
                trainVegetableBn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            infoView.setVisibility(View.GONE);
                            choiceWVMap.remove(trainVegetablesItem.getId());
                            totalUpdate();
                        } else {
                            checkBox.setChecked(true);
                            infoView.setVisibility(View.VISIBLE);
                            if (!choiceWVMap.containsKey(trainVegetablesItem.getId())) {
                                WholesaleVegetables wholesaleVegetables = new WholesaleVegetables();
                                wholesaleVegetables.setTrainVegetablesId(trainVegetablesItem.getId());
                                wholesaleVegetables.setTrainNum(trainVegetablesItem.getTrainNum());
                                wholesaleVegetables.setStallsOwnerName(trainVegetablesItem.getStallsOwnerName());
                                wholesaleVegetables.setVegetablesName(trainVegetablesItem.getVegetablesName());
                                wholesaleVegetables.setVegetablesUnit(trainVegetablesItem.getVegetablesUnit());
                                wholesaleVegetables.setDefaultWeighMoney(trainVegetablesItem.getWeighMoney());
                                wholesaleVegetables.setDefaultReduceWeight(trainVegetablesItem.getReduceWeight());
                                wholesaleVegetables.setDefaultOwnerPackageMoney(trainVegetablesItem.getOwnerPackageMoney());
                                wholesaleVegetables.setDefaultStallsPackageMoney(trainVegetablesItem.getStallsPackageMoney());
                                wholesaleVegetables.setStandardWeight(trainVegetablesItem.getStandardWeight());
                                wholesaleVegetables.setMode(UserUtil.getWholesaleMode(StockWholesaleSaveAddSimpleActivity.this));
                                wholesaleVegetables.setNumber(0);
                                wholesaleVegetables.setStallsPackageMoney(0);
                                wholesaleVegetables.setOwnerPackageMoney(0);
                                wholesaleVegetables.setGrossWeight(0);
                                wholesaleVegetables.setSkinWeight(0);
                                wholesaleVegetables.setReduceWeight(0);
                                wholesaleVegetables.setNetWeight(0);
                                wholesaleVegetables.setWeighMoney(0);
                                wholesaleVegetables.setUnitPrice(0);
                                wholesaleVegetables.setNumPrice(0);
                                wholesaleVegetables.setMoney(0);
                                choiceWVMap.put(wholesaleVegetables.getTrainVegetablesId(), wholesaleVegetables);
                            }
                            totalUpdate();
                            if (choiceWVMap.get(trainVegetablesItem.getId()).getMode() == 0) {
                                modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                                weightEdit.setVisibility(View.VISIBLE);
                                if (UserUtil.getStockMode(StockWholesaleSaveAddSimpleActivity.this) == 0) {
                                    weightEdit.setHint(R.string.kg_text);
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                                } else {
                                    weightEdit.setHint(R.string.jin_text);
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                                }
                            } else {
                                weightEdit.setVisibility(View.GONE);
                                modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                                unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), trainVegetablesItem.getVegetablesUnit()));
                            }
                            // Clearing both fields fires their watchers. These reset the new
                            // entry's count and price to zero, recompute its money and refresh the
                            // totals, and they also remove text left over from an earlier check of
                            // this row.
                            numEdit.setText("");
                            unitEdit.setText("");
                        }
                    }
                });
                numEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        int num = 0;
                        if (charSequence.toString() != null && !charSequence.toString().equals("")) {
                            num = Integer.parseInt(charSequence.toString());

                        }
                        if (choiceWVMap.get(trainVegetablesItem.getId()).getMode() == 0) {
                            double weight = choiceWVMap.get(trainVegetablesItem.getId()).getNetWeight();
                            if (UserUtil.getWholesaleWeight(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                                weight = ArithUtil.mul(choiceWVMap.get(trainVegetablesItem.getId()).getStandardWeight(), num, 2);
                                weightEdit.setText(ArithUtil.subZeroAndDot(weight + ""));
                                if (UserUtil.getStockMode(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                                    weightEdit.setText(ArithUtil.subZeroAndDot("" + ArithUtil.mul(weight, 2.00, 2)));
                                }
                            }
                            // Count, gross weight and net weight are set together, and the
                            // per-unit price is cleared, so a weight-mode entry never carries both
                            // prices. Money is net weight × unit price, computed with a last
                            // argument of 0, where the weights use 2.
                            choiceWVMap.get(trainVegetablesItem.getId()).setNumber(num);
                            choiceWVMap.get(trainVegetablesItem.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNumPrice(0);
                            double money = ArithUtil.mul(choiceWVMap.get(trainVegetablesItem.getId()).getNetWeight(), choiceWVMap.get(trainVegetablesItem.getId()).getUnitPrice(), 0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setMoney(money);
                        } else {
                            // Number mode always derives the weight as standard weight × count and
                            // prices by count. Example: count 4 at 15 each gives money 60, and the
                            // unit price is zeroed.
                            Double weesSay = choiceWVMap.get(trainVegetablesItem.getId()).getStandardWeight();
                            double weight = ArithUtil.mul(weesSay, num, 2);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNumber(num);
                            choiceWVMap.get(trainVegetablesItem.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setUnitPrice(0);
                            double money = ArithUtil.mul(num, (choiceWVMap.get(trainVegetablesItem.getId()).getNumPrice()), 0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setMoney(money);
                        }
                        totalUpdate();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                weightEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Empty text or a lone dot counts as 0, and in stock mode 1 the typed
                        // value is halved before it is stored. Only weight-mode entries take the
                        // value; in number mode only the totals refresh. Example: typing 20 in
                        // stock mode 1 stores 10, and with a unit price of 6 the money becomes 60.
                        double weight = 0;
                        if (!charSequence.toString().equals("") && !charSequence.toString().equals(".")) {
                            weight = Double.parseDouble(charSequence.toString());
                            if (UserUtil.getStockMode(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                                weight = ArithUtil.div(weight, 2.00, 2);
                            }
                        }
                        if (choiceWVMap.get(trainVegetablesItem.getId()).getMode() == 0) {
                            choiceWVMap.get(trainVegetablesItem.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNumPrice(0);
                            double money = ArithUtil.mul(weight, (choiceWVMap.get(trainVegetablesItem.getId()).getUnitPrice()), 0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setMoney(money);
                        }
                        totalUpdate();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                unitEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // In weight mode with stock mode 1, the typed per-weight price is doubled
                        // before it is stored, matching the doubled weight display. Example:
                        // typing 3 stores 6, and with net weight 10 the money is 60. In number
                        // mode the value is stored unchanged as the per-unit price, and money is
                        // count × price.
                        double unitPrice = 0;
                        if (!charSequence.toString().equals("") && !charSequence.toString().equals(".")) {
                            unitPrice = Double.parseDouble(charSequence.toString());
                            if (choiceWVMap.get(trainVegetablesItem.getId()).getMode() == 0) {
                                if (UserUtil.getStockMode(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                                    unitPrice = ArithUtil.mul(unitPrice, 2.00, 2);
                                }
                            }
                        }
                        if (choiceWVMap.get(trainVegetablesItem.getId()).getMode() == 0) {
                            choiceWVMap.get(trainVegetablesItem.getId()).setNumPrice(0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setUnitPrice(unitPrice);
                            double money = ArithUtil.mul(choiceWVMap.get(trainVegetablesItem.getId()).getNetWeight(), unitPrice, 0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setMoney(money);
                        } else {
                            choiceWVMap.get(trainVegetablesItem.getId()).setNumPrice(unitPrice);
                            choiceWVMap.get(trainVegetablesItem.getId()).setUnitPrice(0);
                            double money = ArithUtil.mul(choiceWVMap.get(trainVegetablesItem.getId()).getNumber(), unitPrice, 0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setMoney(money);
                        }
                        totalUpdate();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                modeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the entry between weight mode 0 and number mode 1, recomputes its
                        // weight, prices and money for the new mode, and then refreshes the
                        // totals.
                        if (choiceWVMap.get(trainVegetablesItem.getId()).getMode() == 0) {
                            weightEdit.setVisibility(View.GONE);
                            modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                            unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), trainVegetablesItem.getVegetablesUnit()));
                            // Switching to number mode carries the price shown in the field over
                            // as the per-unit price. Weight becomes standard weight × number, and
                            // money becomes number × price.
                            choiceWVMap.get(trainVegetablesItem.getId()).setMode(1);
                            // In stock mode 1 the stored unit price is halved back, so the
                            // per-unit price matches the number shown in the field. Example:
                            // stored 6 becomes 3, and with count 4 the money is 12.
                            double unitPrice = choiceWVMap.get(trainVegetablesItem.getId()).getUnitPrice();
                            if (UserUtil.getStockMode(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                                unitPrice = ArithUtil.div(unitPrice, 2.0, 2);
                            }
                            double weight = ArithUtil.mul(choiceWVMap.get(trainVegetablesItem.getId()).getStandardWeight(), choiceWVMap.get(trainVegetablesItem.getId()).getNumber(), 2);
                            choiceWVMap.get(trainVegetablesItem.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setUnitPrice(0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNumPrice(unitPrice);
                            double money = ArithUtil.mul(choiceWVMap.get(trainVegetablesItem.getId()).getNumber(), (choiceWVMap.get(trainVegetablesItem.getId()).getNumPrice()), 0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setMoney(money);
                        } else {
                            weightEdit.setVisibility(View.VISIBLE);
                            modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                            if (UserUtil.getStockMode(StockWholesaleSaveAddSimpleActivity.this) == 0) {
                                weightEdit.setHint(R.string.kg_text);
                                unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                            } else {
                                weightEdit.setHint(R.string.jin_text);
                                unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                            }
                            choiceWVMap.get(trainVegetablesItem.getId()).setMode(0);
                            // Switching back to weight mode takes the price from the field text,
                            // doubled in stock mode 1, as the new unit price. The weight is read
                            // from the weight field only when the wholesale-weight setting is 1;
                            // otherwise it becomes 0, and so does the money until a weight is
                            // typed.
                            double unitPrice = 0;
                            String unitPriceStr = unitEdit.getText().toString();
                            if (!unitPriceStr.equals("") && !unitPriceStr.equals(".")) {
                                unitPrice = Double.parseDouble(unitPriceStr);
                                if (choiceWVMap.get(trainVegetablesItem.getId()).getMode() == 0) {
                                    if (UserUtil.getStockMode(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                                        unitPrice = ArithUtil.mul(unitPrice, 2.00, 2);
                                    }
                                }
                            }
                            double weight = 0;
                            if (UserUtil.getWholesaleWeight(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                                if (weightEdit.getText().toString() != null && !weightEdit.getText().toString().trim().equals("") && !weightEdit.getText().toString().trim().equals(".")) {
                                    weight = Double.parseDouble(ArithUtil.subZeroAndDot(weightEdit.getText().toString()));
                                }
                                if (UserUtil.getStockMode(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                                    weight = ArithUtil.div(weight, 2.00, 2);
                                }
                            }
                            choiceWVMap.get(trainVegetablesItem.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetablesItem.getId()).setNumPrice(0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setUnitPrice(unitPrice);
                            double money = ArithUtil.mul(weight, (choiceWVMap.get(trainVegetablesItem.getId()).getUnitPrice()), 0);
                            choiceWVMap.get(trainVegetablesItem.getId()).setMoney(money);
                        }
                        totalUpdate();
                    }
                });
                // Each row keeps its own listeners, bound to its own train vegetable and views, so
                // rows stay independent after the list is rebuilt.
                vegetablesList.addView(trainVegetableBn);

            }
        }
        // The totals and quota are refreshed once after building, because restoring text before
        // the watchers were attached did not update them.
        totalUpdate();
        updateQuota();

    }

    /**
     * 方法说明 总数和总金额更新
     */
    private void totalUpdate() {
        // Sums count, net weight and money over all checked entries; ArithUtil.add gets 2 as its
        // last argument for weights and 0 for money. Example: entries (4, 10, 60) and (0, 5.5, 22)
        // give 4, 15.5 and 82, and stock mode 1 displays the weight as 31 with the jin label.
        double weight = 0;
        int number = 0;
        double money = 0;
        if (choiceWVMap != null && choiceWVMap.size() > 0) {
            for (Map.Entry<Long, WholesaleVegetables> entry : choiceWVMap.entrySet()) {
                Long id = entry.getKey();
                WholesaleVegetables value = entry.getValue();
                number += value.getNumber();
                weight = ArithUtil.add(weight, value.getNetWeight(), 2);
                money = ArithUtil.add(money, value.getMoney(), 0);
            }
        }
        if (UserUtil.getStockMode(this) == 0) {
            totalInfo.setText(String.format(getText(R.string.simple_wholesale_total_info).toString(), number + "", ArithUtil.subZeroAndDot(weight + ""), getText(R.string.mode_kg_text).toString(), ArithUtil.subZeroAndDot(money + "")));
        } else {
            totalInfo.setText(String.format(getText(R.string.simple_wholesale_total_info).toString(), number + "", ArithUtil.subZeroAndDot(ArithUtil.mul(weight, 2.00, 2) + ""), getText(R.string.mode_jin_text).toString(), ArithUtil.subZeroAndDot(money + "")));
        }

        // The sums are stored on the document in stored units. updateQuota reads this money, and
        // the submit path sends all three values.
        stockWholesale.setNumber(number);
        stockWholesale.setMoney(money);
        stockWholesale.setWeight(weight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 is handled, whatever the request code. The CollectionInfo from the
        // collection screen becomes the document's only collection entry, the document is printed
        // with flag 0 through the configured mode, and the screen closes.
        if (resultCode == 3) {
            CollectionInfo collectionInfo = (CollectionInfo) data.getSerializableExtra("collectionInfoBase");
            List<CollectionInfo> collectionInfos = new ArrayList<>();
            collectionInfos.add(collectionInfo);
            stockWholesale.setCollectionInfos(collectionInfos);

            if (CloudBaseInfo.getPrintMode(this) == 1) {
                try {
                    Request.printCloud(this, stockWholesale, 0);
                } catch (InterruptedException e) {

                }
            } else if (CloudBaseInfo.getPrintMode(this) == 2) {
                printBluetooth(stockWholesale);
            }
            finish();
        }
    }

    @Override
    public void taskStart(int what) {
        // Each request except REMOVE shows a loading dialog, which the matching success or failure
        // case hides.
        switch (what) {
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
            case INIT_VEGETABLE:
                showLoadingDialog(R.string.loading);
                break;
            case INIT_CUSTOMER:
                showLoadingDialog(R.string.loading);
                break;
            case FIND_WHOLESALE_INFO:
                showLoadingDialog(R.string.loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String result, int what) {
        // Each reply is parsed by the helper for its code, except REMOVE, which is parsed inline.
        // A reply whose code matches no branch is ignored.
        switch (what) {
            case SUBMIT:
                hideLoadingDialog();
                initSubmitSuccessful(result);
                break;
            case INIT_VEGETABLE:
                hideLoadingDialog();
                initVegetablesSuccessful(result);
                break;
            case INIT_CUSTOMER:
                hideLoadingDialog();
                initCustomerSuccessful(result);
                break;
            case FIND_WHOLESALE_INFO:
                hideLoadingDialog();
                findWholesaleSuccessful(result);
                break;
            case REMOVE:
                // Code 200 broadcasts STOCK_WHOLESALE_UPDATE and closes the screen, 202 shows the
                // not_save_wholesale toast, and 201 restarts login.
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                int code = jsonObject.get("code").getAsInt();
                if (code == 200) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
                    sendBroadcast(intent);
                    finish();
                } else if (code == 202) {
                    showToast(R.string.not_save_wholesale);
                } else if (code == 201) {
                    restartLogin();
                }
                break;
        }
    }

    @Override
    public void taskFailed(int what) {
        // Every failure shows the network-error toast. REMOVE has no loading dialog to hide.
        switch (what) {
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case INIT_VEGETABLE:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case INIT_CUSTOMER:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case FIND_WHOLESALE_INFO:
                showToast(R.string.net_err);
                hideLoadingDialog();
                break;
            case REMOVE:
                showToast(R.string.net_err);
                break;
        }
    }

    private void initCustomerSuccessful(String result) {
        // Caches the customer list and opens the dialog only on code 200. Code 201 restarts login,
        // and any other code leaves stallsCustomers null, so the next tap fetches again.
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            JsonArray data = jsonObject.get("data").getAsJsonArray();
            stallsCustomers = new Gson().fromJson(data, new TypeToken<List<StallsCustomer>>() {
            }.getType());
            choiceCustomer();
        } else if (code == 201) {
            restartLogin();
        }
    }

    private void initSubmitSuccessful(String result) {
        // On code 200, other screens are told first through STOCK_WHOLESALE_UPDATE. Only a confirm
        // (state 1) goes further: it takes the id and document number from the reply, asks whether
        // to collect payment now, and may send template messages. A saved draft just closes the
        // screen. Codes 203, 202, 201 and 211 each get their own toast or the login restart.
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
            sendBroadcast(intent);
            if (stockWholesale.getState() == 1) {
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                // The id and document number must be set before the dialog, because collection,
                // printing, sharing and the messages all read them from stockWholesale.
                stockWholesale.setId(data.get("stockWholesaleId").getAsLong());
                stockWholesale.setDocumentNumber(data.get("documentNumber").getAsString());
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.now_payment_txt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {
                    @Override
                    public void confirm(CustomDialog customDialog) {
                        Intent intent = new Intent();
                        intent.putExtra("stockWholesaleId", stockWholesale.getId());
                        intent.putExtra("stallsCustomerName", stockWholesale.getStallsCustomerName());
                        intent.putExtra("documentNumber", stockWholesale.getDocumentNumber());
                        intent.setClass(StockWholesaleSaveAddSimpleActivity.this, CashCollectionActivity.class);
                        // Opens collection expecting a result. onActivityResult, on result code 3,
                        // then prints and closes this screen.
                        startActivityForResult(intent, 0);
                        customDialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog customDialog) {
                        // Declining payment prints with flag 0 through the configured mode and
                        // then closes the screen.
                        if (CloudBaseInfo.getPrintMode(StockWholesaleSaveAddSimpleActivity.this) == 1) {
                            try {
                                Request.printCloud(StockWholesaleSaveAddSimpleActivity.this, stockWholesale, 0);
                            } catch (InterruptedException e) {
                                finish();
                            }
                        } else if (CloudBaseInfo.getPrintMode(StockWholesaleSaveAddSimpleActivity.this) == 2) {
                            printBluetooth(stockWholesale);
                        }
                        customDialog.dismiss();
                        finish();
                    }
                });
                CustomDialog customDialog = builder.create();
                customDialog.setTag(1, this);
                customDialog.show();

                // Template messages are sent only when the reply carries accessToken. openId is a
                // JSON array encoded as a string, so it is parsed a second time, and an empty
                // string leaves the array empty. Each element's openId gets one message, and a
                // failure for one recipient is caught so the rest are still attempted.
                if (data.has("accessToken")) {
                    String accessToken = data.get("accessToken").getAsString();
                    String openId = data.get("openId").getAsString();
                    JsonArray openIdArray = new JsonArray();
                    if (openId != null && !openId.equals("")) {
                        openIdArray = new JsonParser().parse(openId).getAsJsonArray();
                    }
                    WXPromitUtil.WholesaleWXPromit wholesaleWXPromit = new WXPromitUtil.WholesaleWXPromit(this, stockWholesale);
                    for (int index = 0; index < openIdArray.size(); index++) {
                        JsonObject openIdJson = openIdArray.get(index).getAsJsonObject();
                        String targetOpenId = openIdJson.get("openId").getAsString();
                        try {
                            WXPromitUtil.sendWholesaleTemplateMessage(wholesaleWXPromit, accessToken, targetOpenId);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                finish();
            }


        } else if (code == 203) {
            showToast(R.string.not_save_wholesale);
        } else if (code == 202) {
            showToast(R.string.is_have_finish_train);
        } else if (code == 201) {
            restartLogin();
        } else if (code == 211) {
            showToast(R.string.data_err);
        }
    }

    private void updateVegetable(List<TrainVegetables> trainVegetablesAdd) {
        // Runs from both load replies and builds the list only once both have succeeded. Rows
        // already on the document move to the front, in the document's row order, and the rest
        // follow in server order; for example, server [A, B, C] with a document holding C becomes
        // [C, A, B]. Matches are removed from the passed list, which is the same object as
        // trainVegetables, before trainVegetables is replaced.
        if (isInitVegetables) {
            if (isWholesale) {
                List<WholesaleVegetables> wholesaleVegetables = stockWholesale.getWholesaleVegetables();
                List<TrainVegetables> newTrainVegetables = new ArrayList<>();
                //已经选择的放入前面
                for (int i = 0; i < wholesaleVegetables.size(); i++) {
                    for (int j = 0; j < trainVegetablesAdd.size(); j++) {
                        if (wholesaleVegetables.get(i).getTrainVegetablesId() == trainVegetablesAdd.get(j).getId()) {
                            newTrainVegetables.add(trainVegetablesAdd.get(j));
                            trainVegetablesAdd.remove(trainVegetablesAdd.get(j));
                        }
                    }
                }
                //其他放入列表
                newTrainVegetables.addAll(trainVegetablesAdd);
                trainVegetables = newTrainVegetables;
                updateVegetableList();
            }
        }
    }

    private void findWholesaleSuccessful(String result) {
        // Replaces stockWholesale with the server copy and puts each of its rows into choiceWVMap
        // keyed by train vegetable id, so those rows appear checked with their saved values. The
        // customer name is shown now, but the quota label waits for the updateQuota call at the
        // end of the list rebuild.
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            stockWholesale = new Gson().fromJson(data, StockWholesale.class);
            customerEdit.setText(stockWholesale.getStallsCustomerName());
            List<WholesaleVegetables> wholesaleVegetables = stockWholesale.getWholesaleVegetables();
            for (int i = 0; i < wholesaleVegetables.size(); i++) {
                choiceWVMap.put(wholesaleVegetables.get(i).getTrainVegetablesId(), wholesaleVegetables.get(i));
            }
            isWholesale = true;
            updateVegetable(trainVegetables);
        } else if (code == 201) {
            restartLogin();
        }
    }

    private void initVegetablesSuccessful(String result) {
        // Stores the server list as reordered by oftenSqliteVegetable and marks the vegetables as
        // loaded before trying to build the list.
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            JsonArray data = jsonObject.get("data").getAsJsonArray();
            trainVegetables = new Gson().fromJson(data, new TypeToken<List<TrainVegetables>>() {
            }.getType());
            isInitVegetables = true;
            trainVegetables = oftenSqliteVegetable(trainVegetables);
            updateVegetable(trainVegetables);
        } else if (code == 201) {
            restartLogin();
        }
    }

    private List<TrainVegetables> oftenSqliteVegetable(List<TrainVegetables> trainVegetables) {
        // Walks the server list in order against the locally stored stock vegetables. An item
        // whose vegetable id matches k stored rows is added k times, and an item with no match is
        // added once, so the server order is kept. With no stored rows the list is returned
        // unchanged, and a null or empty server list gives an empty list. The database helper is
        // closed before returning.
        List<TrainVegetables> newTrainVegetables = new ArrayList<>();
        SQLiteUtil sqLiteUtilStock = new SQLiteUtil(this);
        List<SQLiteUtil.StockVegetableSqliteModel> stockVegetableSqliteModels = sqLiteUtilStock.getAllStockVegetables(sqLiteUtilStock);
        if (trainVegetables != null && trainVegetables.size() > 0) {
            if (stockVegetableSqliteModels != null && stockVegetableSqliteModels.size() > 0) {
                for (int i = 0; i < trainVegetables.size(); i++) {
                    TrainVegetables trainVegetablesItem = trainVegetables.get(i);
                    boolean notExist = true;
                    for (int j = 0; j < stockVegetableSqliteModels.size(); j++) {
                        if (trainVegetablesItem.getVegetablesId() == stockVegetableSqliteModels.get(j).getVegetableIdVal()) {
                            newTrainVegetables.add(trainVegetablesItem);
                            notExist = false;
                        }
                    }
                    if (notExist) {
                        newTrainVegetables.add(trainVegetablesItem);
                    }
                }
                trainVegetables = newTrainVegetables;
            }
        } else {
            trainVegetables = newTrainVegetables;
        }
        sqLiteUtilStock.closeDatabase(sqLiteUtilStock);
        return trainVegetables;
    }

    /**
     * Keeps mGpService in step with the binding: it is set to the proxy on connect and cleared on
     * disconnect, so a print requested after a disconnect passes null.
     */
    private class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
        }
    }
}
