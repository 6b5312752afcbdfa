/*
 * Shows one stock wholesale record fetched from the server and offers printing, editing, deleting
 * and sharing it. onCreate starts and binds the printer service, wires the buttons and sends the
 * fetch request. The result comes back through taskSuccessful, which parses it into stockWholesale
 * and fills the header and the item table. Later actions all read that same stockWholesale field.
 * HttpTask calls taskStart, taskSuccessful and taskFailed with a request tag, and each switches on
 * that tag to pick between the fetch and the delete flow.
 */
package com.ralvivia.salefood.simple.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.CloudBaseInfo;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.TelescopicDialog;

import java.util.HashMap;
import java.util.Map;

public class StockWholesaleSimpleInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
	
	/**
	 * Request tags given to HttpTask and passed back to the three task callbacks, so one handler
	 * can tell the fetch reply from the delete reply.
	 */
	private static final int FIND_WHOLESALE_INFO = 1;
	private static final int SUBMIT = 2;
	
	private TableLayout vegetablesList;
	private TextView customerEdit;
	private TextView timeEdit;
	private TextView wholesaleMoneyEdit;
	
	/**
	 * Id read from the launching intent; it is used only to build the fetch request, while edit,
	 * delete and share use the id of the loaded record.
	 */
	private long stockWholesleId;
	/**
	 * Starts as an empty instance so the screen's buttons never see null; until the fetch
	 * succeeds, print, edit, delete and share all act on this empty object.
	 */
	private StockWholesale stockWholesale = new StockWholesale();
	private BluetoothDevice deviceConnection;
	/**
	 * mGpService stays null until onServiceConnected runs and goes back to null on disconnect, so
	 * a Bluetooth print only has a service if the binding has already completed.
	 */
	public PrinterServiceConnection connService = null;
	public GpService mGpService = null;
	/**
	 * Replaced by a new dialog each time the share menu opens; the share click handlers dismiss
	 * whichever dialog this field holds when they run.
	 */
	private TelescopicDialog telescopicDialogMenu = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_wholesale_simple_info);
		// The print service is started and bound before the data request so the binding can finish
		// while the record loads.
		startConnectionService();
		// A missing extra gives -1, which is still sent to the server as the string "-1".
		stockWholesleId = getIntent().getLongExtra("stockwholesleId", -1);
	
		findViewById(R.id.back_bn).setOnClickListener(this);
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.wholesale_info_title);
		Button rightOneBn = (Button)findViewById(R.id.right_bn_one);
		rightOneBn.setText(R.string.wholesale_print_bn);
		rightOneBn.setOnClickListener(this);
		Button rightTwoBn = (Button)findViewById(R.id.right_bn_two);
		rightTwoBn.setText(R.string.update_noline);
		rightTwoBn.setOnClickListener(this);
		Button rightThreeBn = (Button)findViewById(R.id.right_bn_three);
		rightThreeBn.setText(R.string.remove);
		rightThreeBn.setOnClickListener(this);
		findViewById(R.id.share_bn).setOnClickListener(this);
		vegetablesList = (TableLayout)findViewById(R.id.vegetables_list);
		customerEdit = (TextView)findViewById(R.id.stalls_customer_edit);
		timeEdit = (TextView)findViewById(R.id.time);
		wholesaleMoneyEdit = (TextView)findViewById(R.id.wholesale_money);
		initWholesaleInfo();
	}
	
	/**
	 * Posts the record id under FIND_WHOLESALE_INFO; the reply arrives in taskStart, then
	 * taskSuccessful or taskFailed, with that tag.
	 */
	private void initWholesaleInfo() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("stockWholesaleId", stockWholesleId + "");
		HttpTask httpDTask = new HttpTask(this, FIND_WHOLESALE_INFO);
		httpDTask.setTaskHandler(this);
		httpDTask.setClientToken(UserUtil.getToken(StockWholesaleSimpleInfoActivity.this));
		httpDTask.setClientRole("simple");
		httpDTask.execute(UrlUtil.FIND_STOCK_WHOLESALE_INFO_URL, paramsMap);
	}
	
	/**
	 * Fills the summary fields and the table column headers from the loaded record, then rebuilds
	 * the item rows, so it has to run after stockWholesale has been replaced.
	 */
	private void initView() {
		TextView vegetableNameText = (TextView)findViewById(R.id.wholesale_item_vegetable_name);
		TextView weightText = (TextView)findViewById(R.id.wholesale_item_weight);
		TextView unitPriceText = (TextView)findViewById(R.id.wholesale_item_unit_price);
		TextView moneyText = (TextView)findViewById(R.id.wholesale_item_money);
		
		customerEdit.setText(stockWholesale.getStallsCustomerName());
		timeEdit.setText(stockWholesale.getTime());
		wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(stockWholesale.getMoney() + ""));
		
		vegetableNameText.setText(R.string.wholesale_item_vegetable_name);
		// weightMode 0 uses the plain weight header and every other value uses the alternative
		// one, matching the else branch used for the total weight.
		if (stockWholesale.getWeightMode() == 0) {
			weightText.setText(R.string.wholesale_item_weight);
		} else {
			weightText.setText(R.string.wholesale_item_weight_jin);
		}
		unitPriceText.setText(R.string.wholesale_item_unit_price);
		moneyText.setText(R.string.wholesale_item_money);
		
		updateVegetableList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edit screen is started with request code 0, and a result code of 1 closes this
		// screen as well; any other result leaves the old data shown without a reload.
		if (resultCode == 1) {
			finish();
		}
	}
	
	public void startConnectionService() {
		startService();
		connectionService();
	}

	private void startService() {
		Intent stratIntent = new Intent(this, GpPrintService.class);
		startService(stratIntent);
	}
	
	private void connectionService() {
		connService = new PrinterServiceConnection();
		Intent gpPrintServiceIntent = new Intent();
		gpPrintServiceIntent.setAction("com.gprinter.aidl.GpPrintService");
		// Limiting the intent to this app's package makes the bind resolve only to a service
		// declared in this application.
		gpPrintServiceIntent.setPackage(getPackageName());
		bindService(gpPrintServiceIntent, connService, Context.BIND_AUTO_CREATE);// 绑定打印服务
	}
	
	/**
	 * Keeps mGpService in step with the binding state; Bluetooth printing hands this field to
	 * BluetoothUtil.connect.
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
	
	/**
	 * Checks three things in turn: Bluetooth is on, a printer address is saved, and the device is
	 * bonded. Each failed check shows its own toast and stops there.
	 */
	private void printBluetooth(StockWholesale stockWholesale) {
		if (BluetoothUtil.isopenbluetooth()) {
			String address = BluetoothUtil.getPrint(this);
			if (address != null && !address.equals("")) {
				deviceConnection = BluetoothUtil.bluetoothAdapter.getRemoteDevice(address);
				int bond = deviceConnection.getBondState();
				// 12 and 10 are the Android BluetoothDevice values BOND_BONDED and BOND_NONE; any
				// other state, such as bonding in progress, does nothing.
				if (bond == 12) {
					Print print = new Print(this, stockWholesale);
					// Passes mGpService as it is at click time, which is null if the service
					// binding has not completed.
					BluetoothUtil.connect(this, deviceConnection, mGpService, print, 1);
				} else if (bond == 10) {
					showToast(R.string.open_bond);
				}
			} else {
				showToast(R.string.setting_print);
			}
		} else {
			showToast(R.string.open_bluetooth);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// connService is set in onCreate, so the binding made there is always released when the
		// activity is destroyed.
		if (connService != null) {
			unbindService(connService); // 解除服务
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn_one:
			try {
				// Print mode 1 prints through the cloud request, 2 prints over Bluetooth, and any
				// other mode does nothing.
				if(CloudBaseInfo.getPrintMode(StockWholesaleSimpleInfoActivity.this) == 1) {
					Request.printCloud(StockWholesaleSimpleInfoActivity.this, stockWholesale, 0);
				}else if(CloudBaseInfo.getPrintMode(StockWholesaleSimpleInfoActivity.this) == 2) {
					printBluetooth(stockWholesale);
				}
			} catch (InterruptedException e) {
				finish();
			}
			break;
		case R.id.right_bn_two:
			Intent updateIntent = new Intent();
			// Passes the id of the loaded record rather than the intent id; the result is handled
			// in onActivityResult.
			updateIntent.putExtra("stockWholesaleId", stockWholesale.getId());
			updateIntent.setClass(StockWholesaleSimpleInfoActivity.this, StockWholesaleUpdateSimpleActivity.class);
			startActivityForResult(updateIntent, 0);
			break;
		case R.id.right_bn_three:
			remove();
			break;
		case R.id.share_bn:
			showShareBn();
			break;
		}
	}
	
	/**
	 * Builds a three-entry share menu whose handlers build the same link, title and description
	 * and differ only in which WXApiUtil share method they call.
	 */
	private void showShareBn() {
		LayoutInflater inflater = getLayoutInflater();
        View menuView = inflater.inflate(R.layout.telescopic_dialog_share_menu, null);
        View vxLayout = menuView.findViewById(R.id.vx_layout);
        View vxSpaceLayout = menuView.findViewById(R.id.vx_space_layout);
        View vxCollectLayout = menuView.findViewById(R.id.vx_collect_layout);
        vxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	telescopicDialogMenu.dismiss();
            	WXApiUtil.WXShareModel wXShareModel = new WXApiUtil.WXShareModel();

        		// The shop is always the first entry in the boss user's stalls list; for example
        		// stall id 5 and record id 42 give BASE_URL +
        		// "cashier/shareWholesaleDocument?stallsId=5&salespersonId=-1&id=42&mode=1".
        		String path = UrlUtil.BASE_URL + "cashier/shareWholesaleDocument?stallsId=" + ((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getId() +
        				"&salespersonId=-1&id=" + stockWholesale.getId() + "&mode=1";
        		wXShareModel.setWebUrl(path);

        		// The page title is the stall's nickname and the description is its market name
        		// followed by a fixed string resource.
        		String webTitle = ((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getNickName();
        		wXShareModel.setWebTitle(webTitle);
        		wXShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
        		wXShareModel.setWebDescription(((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getMarketName()
        				+ getText(R.string.share_wholesale_webdescription).toString());
        		
        		WXApiUtil.vxShareWebpage(StockWholesaleSimpleInfoActivity.this, wXShareModel);
            }
        });
        vxSpaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	telescopicDialogMenu.dismiss();
            	WXApiUtil.WXShareModel wXShareModel = new WXApiUtil.WXShareModel();

        		String path = UrlUtil.BASE_URL + "cashier/shareWholesaleDocument?stallsId=" + ((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getId() +
        				"&salespersonId=-1&id=" + stockWholesale.getId() + "&mode=1";
        		wXShareModel.setWebUrl(path);

        		String webTitle = ((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getNickName();
        		wXShareModel.setWebTitle(webTitle);
        		wXShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
        		wXShareModel.setWebDescription(((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getMarketName()
        				+ getText(R.string.share_wholesale_webdescription).toString());
        		
        		WXApiUtil.vxShareWebpageMoments(StockWholesaleSimpleInfoActivity.this, wXShareModel);
            }
        });
        vxCollectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	telescopicDialogMenu.dismiss();
            	WXApiUtil.WXShareModel wXShareModel = new WXApiUtil.WXShareModel();

        		String path = UrlUtil.BASE_URL + "cashier/shareWholesaleDocument?stallsId=" + ((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getId() +
        				"&salespersonId=-1&id=" + stockWholesale.getId() + "&mode=1";
        		wXShareModel.setWebUrl(path);

        		String webTitle = ((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getNickName();
        		wXShareModel.setWebTitle(webTitle);
        		wXShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
        		wXShareModel.setWebDescription(((StallsUser) UserUtil.getBossUser(StockWholesaleSimpleInfoActivity.this).getStalls().get(0)).getMarketName()
        				+ getText(R.string.share_wholesale_webdescription).toString());
        		
        		WXApiUtil.vxShareWebpageFavorite(StockWholesaleSimpleInfoActivity.this, wXShareModel);
            }
        });
		// The field is assigned before show(), so it already holds this dialog when any menu entry
		// is tapped.
		telescopicDialogMenu = new TelescopicDialog(this, menuView);
    	telescopicDialogMenu.show();
	}
	
	/**
	 * Asks for confirmation before sending the delete request; the reply arrives in taskSuccessful
	 * under the SUBMIT tag.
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
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("stockWholesaleId", stockWholesale.getId() + "");
				HttpTask httpDTask = new HttpTask(StockWholesaleSimpleInfoActivity.this, SUBMIT);
				httpDTask.setTaskHandler(StockWholesaleSimpleInfoActivity.this);
				httpDTask.setClientToken(UserUtil.getToken(StockWholesaleSimpleInfoActivity.this));
				httpDTask.setClientRole("simple");
				httpDTask.execute(UrlUtil.STOCK_CONFIRM_WHOLESALE_REMOVE_URL, paramsMap);
				// The confirm dialog closes right after the request is queued, and the loading
				// dialog opened in taskStart covers the wait.
				customDialog.dismiss();
			}
			@Override
			public void cancel(CustomDialog customDialog) {
				customDialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Rebuilds the item table with one inflated row per item plus a totals row that always comes
	 * last. It sums net weight and money in stored units while it builds the rows.
	 */
	private void updateVegetableList() {
		// Clearing the table first keeps rows from stacking up if the list is built more than
		// once.
		vegetablesList.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		// The totals view is inflated before the loop but added after it, so it ends up below
		// every item row.
		View buttomView = layoutInflater.inflate(R.layout.stock_wholesale_simple_info_bottom, null);
    	double wholesaleItemTotalWeight = 0;
    	double wholesaleItemTotalMoney = 0;
    	// With a null item list, only the totals row is added, showing 0 weight and 0 money.
    	if (stockWholesale.getWholesaleVegetables() != null) {
    		for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
        		WholesaleVegetables wholesaleVegetables = stockWholesale.getWholesaleVegetables().get(i);
        		// Weights and money are both summed with 2 decimals of rounding.
        		wholesaleItemTotalWeight = ArithUtil.add(wholesaleItemTotalWeight, wholesaleVegetables.getNetWeight(), 2);
        		wholesaleItemTotalMoney = ArithUtil.add(wholesaleItemTotalMoney, wholesaleVegetables.getMoney(), 2);
        		
        		View view = layoutInflater.inflate(R.layout.stock_wholesale_simple_info_item, null);
        		TextView vegetableNameText = (TextView)view.findViewById(R.id.name);
        		TextView numberText = (TextView)view.findViewById(R.id.number);
        		TextView trainNumText = (TextView)view.findViewById(R.id.train);
        		TextView netWeightText = (TextView)view.findViewById(R.id.net_weight);
        		TextView unitPriceText = (TextView)view.findViewById(R.id.unit_price);
        		TextView weightText = (TextView)view.findViewById(R.id.weight_info);
        		TextView moneyText = (TextView)view.findViewById(R.id.money);
    			
        		vegetableNameText.setText(wholesaleVegetables.getVegetablesName());
        		// The train-number format string gets the item's train number and is appended to
        		// the stall owner name.
        		trainNumText.setText(wholesaleVegetables.getStallsOwnerName() + String.format(getText(R.string.trian_num_explain).toString(), wholesaleVegetables.getTrainNum()));
        		numberText.setText(wholesaleVegetables.getNumber() + wholesaleVegetables.getVegetablesUnit());
        		// Item mode 0 shows gross minus skin minus reduce weight with a per-weight price,
        		// mode 1 shows standard weight times count with a per-piece price; other modes
        		// leave the row's layout defaults.
        		if (wholesaleVegetables.getMode() == 0) {
        			if (stockWholesale.getWeightMode() == 0) {
        				netWeightText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight() + ""));
            			weightText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getGrossWeight() + "") + "-"
            					+ ArithUtil.subZeroAndDot(wholesaleVegetables.getSkinWeight() + "") + "-" + ArithUtil.subZeroAndDot(wholesaleVegetables.getReduceWeight() + ""));
            			unitPriceText.setText(String.format(getText(R.string.kg_price_unit).toString(), ArithUtil.subZeroAndDot(wholesaleVegetables.getUnitPrice() + "")));
        			} else if (stockWholesale.getWeightMode() == 1) {
        				// weightMode 1 doubles every displayed weight; for example a stored net
        				// weight of 12.5 is shown as 25.
        				netWeightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getNetWeight(), 2.0, 2) + ""));
            			weightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getGrossWeight(), 2.0, 2) + "") + "-"
            					+ ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getSkinWeight(), 2.0, 2) + "") + "-"
            					+ ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getReduceWeight(), 2.0, 2) + ""));
            			// The per-weight price is halved to match the doubled weights, so a stored
            			// 3 is shown as 1.5 and the money is unchanged.
            			unitPriceText.setText(String.format(getText(R.string.jin_price_unit).toString(), ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetables.getUnitPrice(), 2.0, 2) + "")));
        			}
        		} else if (wholesaleVegetables.getMode() == 1) {
        			if (stockWholesale.getWeightMode() == 0) {
        				netWeightText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight() + ""));
            			weightText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getStandardWeight() + "") + "x" + ArithUtil.subZeroAndDot(wholesaleVegetables.getNumber() + ""));
        			} else if (stockWholesale.getWeightMode() == 1) {
        				netWeightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getNetWeight(), 2.0, 2) + ""));
            			weightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getStandardWeight(), 2.0, 2) + "") + "x" + ArithUtil.subZeroAndDot(wholesaleVegetables.getNumber() + ""));
        			}
        			// The per-piece price does not depend on weightMode, so it is set once after
        			// the weight branch and shows the item's own unit name.
        			unitPriceText.setText(String.format(getText(R.string.num_money_unit).toString(), ArithUtil.subZeroAndDot(wholesaleVegetables.getNumPrice() + ""), wholesaleVegetables.getVegetablesUnit()));
        		}
    			// Money is shown as stored and is never scaled by weightMode.
    			moneyText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getMoney() + ""));
    			vegetablesList.addView(view);
        	}
    	}
    	TextView totalWeightText = (TextView)buttomView.findViewById(R.id.total_weight);
    	TextView totalMoneyText = (TextView)buttomView.findViewById(R.id.total_money);
    	// The total is summed in stored units and doubled once here for any non-zero weightMode,
    	// so a sum of 10 shows as 20.
    	if (stockWholesale.getWeightMode() == 0) {
    		totalWeightText.setText(ArithUtil.subZeroAndDot(wholesaleItemTotalWeight + ""));
    	} else {
    		totalWeightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleItemTotalWeight, 2.0, 2) + ""));
    	}
    	totalMoneyText.setText(ArithUtil.subZeroAndDot(wholesaleItemTotalMoney + ""));
    	vegetablesList.addView(buttomView);
	}
	
	@Override
	public void taskStart(int which) {
		switch (which) {
		case FIND_WHOLESALE_INFO:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit_loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String json, int which) {
		switch (which) {
		case FIND_WHOLESALE_INFO:
			initLoadingWholesaleInfoSuccessful(json);
			break;
		case SUBMIT:
			hideLoadingDialog();
			// The reply is expected to be a JSON object with an integer "code" field.
			JsonObject submitJsonObject = new JsonParser().parse(json).getAsJsonObject();
			int submitCode = submitJsonObject.get("code").getAsInt();
			// Code 200 sends the STOCK_WHOLESALE_UPDATE broadcast so listeners can refresh, then
			// closes the screen. Codes 202 to 204 each show their own refusal toast, 201 restarts
			// login, and any other code only hides the loader.
			if (submitCode == 200) {
				Intent intent = new Intent();
				intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
				sendBroadcast(intent);
				finish();
			} else if (submitCode == 202) {
				showToast(R.string.is_have_finish_train);
			} else if (submitCode == 203) {
				showToast(R.string.not_confirm_wholesale);
			} else if (submitCode == 204) {
				showToast(R.string.is_have_customer_payment);
			} else if (submitCode == 201) {
				restartLogin();
			}
			break;
		}
	}

	@Override
	public void taskFailed(int which) {
		switch (which) {
		case FIND_WHOLESALE_INFO:
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}
	
	/**
	 * Only code 200 replaces stockWholesale and fills the view; 201 restarts login, and any other
	 * code leaves the empty record and the layout's default text.
	 */
	private void initLoadingWholesaleInfoSuccessful(String json) {
		hideLoadingDialog();
		JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			// The "data" member must be a JSON object, and Gson maps it onto the StockWholesale
			// fields that the view code reads.
			stockWholesale = gson.fromJson(jsonObject.get("data").getAsJsonObject(), StockWholesale.class);
			initView();
		} else if (code == 201) {
			restartLogin();
		}
	}
}
