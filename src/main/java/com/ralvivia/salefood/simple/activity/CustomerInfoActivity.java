/*
 * Shows one customer's details from the StallsCustomer passed in the intent and lets the user edit
 * them through dialogs, each of which sends one HttpTask. Every request carries a flag constant.
 * HttpTask reports back through taskStart, taskSuccessful or taskFailed with that flag, and the
 * switches there route each reply to a matching *Successful method. That method parses a JSON
 * reply keyed by "code", updates both the view and the held stallsCustomer, and sends a
 * STALLS_CUSTOMER_UPDATE broadcast. A BroadcastReceiver registered in onCreate and removed in
 * onDestroy applies balance and openId changes that arrive by broadcast while the screen is open.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.DialogListAdapter;
import com.ralvivia.salefood.simple.adapter.RegionChoiceAdapter;
import com.ralvivia.salefood.simple.model.Region;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PhoneNumUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener and HTTP task handler, so every clickable row and every request
 * comes back into the switch statements below.
 */
public class CustomerInfoActivity extends BaseActivity  implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Customer shown on this screen. It is read from the "stallsCustomer" extra in onCreate and
     * updated in place after each successful edit, so later dialogs prefill with current values.
     * onCreate dereferences it without a null check, so the extra is required.
     */
    private StallsCustomer stallsCustomer;
	/**
	 * Top-level region tree, cached after the first successful load so later address clicks skip
	 * the request. It stays null if loading fails or returns a non-200 code.
	 */
	private List<Region> regions;

	/**
	 * Task flags passed to HttpTask and handed back to the handler methods. Together with the ones
	 * declared further down they take the distinct values 0 to 10, which the switch case labels
	 * need. A new request type needs its own value and cases in taskStart, taskSuccessful and
	 * taskFailed.
	 */
	private static final int LOADING_REGION = 0;
	private static final int DELETE_CUSTOMER = 9 ;
	private static final int INIT_CUSTOMER_INFO = 8;
	private static final int UPDATE_ADDRESS = 7;
	private static final int UPDATE_ADDRESS_INFO = 6;
	private static final int UPDATE_SIGN = 5;
	
	/**
	 * Row containers: clicks are registered on these rather than on the text views inside them,
	 * and onClick tells rows apart by view id.
	 */
	private View headLayout;
	private View phoneLayout;
	private View callLayout;
	private View cardIdLayout;
	private View addressLayout;
	private View addressInfoLayout;
	private View startArrearsLayout;
	private View moneyLayout;
	private View sequenceLayout;
	private View signLayout;
	private View quotaLayout;
	private View wxAllLayout;
	
	private ImageView headImg;
	private TextView name;
	private ImageView realIcon;
	private TextView sequence;
	private TextView phone;
	private TextView sign;
	private TextView cardId;
	private TextView wxAllPromit;
	private TextView money;
	private TextView startArrears;
	private TextView address;
	private TextView quotaText;
	private TextView addressInfo;

	/**
	 * Remaining edit flags; UPDATE_QUOTA uses 10 so it does not collide with the values 5 to 9
	 * declared above.
	 */
	private static final int UPDATE_NICK_NAME = 1;
	private static final int UPDATE_PHONE = 2;
	private static final int UPDATE_CARD_ID = 3;
	private static final int UPDATE_SEQENCE = 4;
	private static final int UPDATE_QUOTA = 10; 


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_info);
		// The customer must be put in the intent as a Serializable under this key; everything
		// below reads from it.
		stallsCustomer = (StallsCustomer) getIntent().getSerializableExtra("stallsCustomer");
		findViewById(R.id.back_bn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.info_title_text);
        // The second right-hand title button doubles as the delete button, but it only gets text
        // and a listener for customers whose type is not 1.
        Button deleteBn = (Button) findViewById(R.id.right_bn_two);
        headLayout = findViewById(R.id.head_layout);
        phoneLayout = findViewById(R.id.phone_layout);
        callLayout = findViewById(R.id.call);
        cardIdLayout = findViewById(R.id.card_id_layout);
        addressLayout = findViewById(R.id.address_layout);
        addressInfoLayout = findViewById(R.id.address_info_layout);
        startArrearsLayout = findViewById(R.id.start_arrears_layout);
        moneyLayout = findViewById(R.id.money_layout);
        sequenceLayout = findViewById(R.id.sequence_layout);
        quotaLayout = findViewById(R.id.quota_layout);
        signLayout = findViewById(R.id.sign_layout);
        headImg = (ImageView) findViewById(R.id.head_img);
        name = (TextView) findViewById(R.id.name);
        realIcon = (ImageView) findViewById(R.id.real_icon);
        phone = (TextView) findViewById(R.id.phone);
        cardId = (TextView) findViewById(R.id.card_id);
        wxAllPromit = (TextView) findViewById(R.id.wx_all_promit);
        wxAllLayout = findViewById(R.id.wx_all_layout);
        address = (TextView) findViewById(R.id.address);
        quotaText = (TextView) findViewById(R.id.quota);
        addressInfo = (TextView) findViewById(R.id.address_info);
        startArrears = (TextView) findViewById(R.id.start_arrears);
        money = (TextView) findViewById(R.id.money);
        sequence = (TextView) findViewById(R.id.sequence);
        sign = (TextView) findViewById(R.id.sign);
        // The balance and opening-arrears rows are clickable for every customer type, unlike the
        // editable rows wired further down.
        startArrearsLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        realIcon.setVisibility(View.GONE);
        
        HttpImageLoadTask imgTask = new HttpImageLoadTask(headImg,
				R.drawable.default_head);
		imgTask.execute(UrlUtil.IMG_SERVER_URL, "");
        
        addressInfo.setText(stallsCustomer.getAddressInfo());
        name.setText(stallsCustomer.getNickName());
        // 100000 is the "no sequence" value, so the sequence text is left empty for it. For
        // example, serial 7 shows "7" but 100000 shows nothing.
        if(stallsCustomer.getSerialNum() != 100000) sequence.setText("" + stallsCustomer.getSerialNum());
        phone.setText(stallsCustomer.getPhone());
        cardId.setText(stallsCustomer.getCardId());
        // openId holds a JSON array string. The authorised prompt is shown only when it parses to
        // a non-empty array, and an empty array clears the text. A null or empty string leaves the
        // text as laid out. The same logic runs in myReceiver for SETTINGERS_UPDATE.
        if(stallsCustomer.getOpenId() != null && !stallsCustomer.getOpenId().equals("")){
			JsonArray openIds = new JsonArray();
			if(stallsCustomer.getOpenId() != null && !stallsCustomer.getOpenId().equals("")){
				JsonParser jsonParser = new JsonParser();
				openIds = jsonParser.parse(stallsCustomer.getOpenId()).getAsJsonArray();
			}
			if (openIds != null && openIds.size() > 0) {
				wxAllPromit.setText(R.string.info_wx_all_promit_settied);
			}else{
				wxAllPromit.setText("");
			}
		}
        // The balance from the passed object is shown right away; myReceiver replaces it when a
        // STALLS_CUSTOMER_START_MONEY_UPDATE broadcast arrives.
        money.setText(ArithUtil.subZeroAndDot(stallsCustomer.getMoney()+""));
        // Signs 0 and 1 hide the quota row; any other value shows it with the stored quota and
        // makes it clickable. The same three-way branch is repeated in signSuccessful, so a change
        // here must be mirrored there.
        if(stallsCustomer.getSign() == 0){
        	sign.setText(getText(R.string.customer_sign_item_normal));
        	// The background is swapped only when UserUtil.getPortLand returns 1; other values
        	// keep the layout's default.
        	if (UserUtil.getPortLand(this) == 1) {
        		signLayout.setBackgroundResource(R.drawable.item_click_bg_white);
        	}
        	quotaLayout.setVisibility(View.GONE);
        }else if (stallsCustomer.getSign() == 1) {
        	sign.setText(getText(R.string.customer_sign_item_blacklist));
        	if (UserUtil.getPortLand(this) == 1) {
        		signLayout.setBackgroundResource(R.drawable.item_click_bg_white);
        	}
        	quotaLayout.setVisibility(View.GONE);
		}else{
        	sign.setText(getText(R.string.customer_sign_item_quota));
        	if (UserUtil.getPortLand(this) == 1) {
        		signLayout.setBackgroundResource(R.drawable.item_click_bg_white_line);
        	}
        	quotaText.setText(ArithUtil.subZeroAndDot(stallsCustomer.getQuota()+""));
        	quotaLayout.setVisibility(View.VISIBLE);
        	quotaLayout.setOnClickListener(this);
		}
        // Customers of type 1 are read-only here: their editable rows are hidden instead of wired,
        // leaving only the balance and opening-arrears rows clickable.
        if(stallsCustomer.getType() != 1){
	        sequenceLayout.setOnClickListener(this);
	        signLayout.setOnClickListener(this);
	        phoneLayout.setOnClickListener(this);
			headLayout.setOnClickListener(this);
			cardIdLayout.setOnClickListener(this);
			wxAllLayout.setOnClickListener(this);
			addressLayout.setOnClickListener(this);
			addressInfoLayout.setOnClickListener(this);
			deleteBn.setText(R.string.delete_noline);
			deleteBn.setOnClickListener(this);
			
        }else{
			addressLayout.setVisibility(View.GONE);
			addressInfoLayout.setVisibility(View.GONE);
        	headLayout.setBackgroundResource(R.drawable.item_click_bg_white);
			sequenceLayout.setVisibility(View.GONE);
			signLayout.setVisibility(View.GONE);
			quotaLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			cardIdLayout.setVisibility(View.GONE);
			wxAllLayout.setVisibility(View.GONE);
		}

		 
		// The address name and opening arrears are not taken from the passed object but fetched
		// from the server. Those two fields stay as laid out until the reply arrives.
		initCustomerInfo();
		// The receiver registered here must be matched by unregisterReceiver in onDestroy;
		// myReceiver handles both actions.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastUtil.STALLS_CUSTOMER_START_MONEY_UPDATE);
		intentFilter.addAction(BroadcastUtil.SETTINGERS_UPDATE);
		registerReceiver(myReceiver, intentFilter);
	}

    /**
     * Sends the customer and address ids with the user token and role "simple";
     * initCustomerInfoSuccessful handles the reply. taskStart shows no loading dialog for this
     * flag and taskFailed ignores it, so a failed request leaves the two fields unchanged without
     * any message.
     */
    private void initCustomerInfo(){
    	Map<String,String> paramMap = new HashMap<String,String>();
	    paramMap.put("stallsCustomerId", stallsCustomer.getId() + "");
		paramMap.put("addressId", stallsCustomer.getAddressId() + "");
		HttpTask httpTask = new HttpTask(this, INIT_CUSTOMER_INFO);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.INIT_CUSTOMER_INFO_URL, paramMap);
    }
    
    /**
     * Fetches the region list without a client token or role, unlike the other requests.
     * loadRegionSuccessful caches the reply in regions and opens choiceRegion with it.
     */
    private void loadRegion(){
    	HttpTask httpTask = new HttpTask(this,LOADING_REGION);
		httpTask.setTaskHandler(this);
		httpTask.execute(UrlUtil.FIND_REGION_URL);
    }
    
    /**
     * Shows one level of the region tree in a searchable list. Picking a region with no children
     * sends it as the new address. Picking a region with children opens a new dialog for those
     * children, so the user walks down the tree one level per dialog.
     */
    private void choiceRegion(final List<Region> regions){
    	CustomListDialog dialog = new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_region);
		dialog.setAdapter(new RegionChoiceAdapter(this, regions));
		dialog.setDialogListener(new CustomListDialog.DialogListener() {
			
			// Filters only the regions of the current level, by case-sensitive substring match on
			// the name. An empty search matches every region because contains("") is true. Each
			// change of the search text builds a new adapter rather than filtering the old one.
			public void searchChange(CustomListDialog dialog, String search) {
				List<Region> searchCategory = new ArrayList<Region>();
				for(int i = 0;i < regions.size(); i ++){
					if(regions.get(i).getName().contains(search)){
						searchCategory.add(regions.get(i));
					}
				}
				dialog.setAdapter(new RegionChoiceAdapter(CustomerInfoActivity.this, searchCategory));
			}
			
			public void onRightClick(CustomListDialog dialog) {
			}
			
			public void onItemClick(CustomListDialog dialog, Object item) {
				Region region = (Region) item;
				// A null or empty children list marks the region as selectable. Only its id is
				// sent, and addressSuccessful reads the name to show from the reply.
				if(region.getChildrenRegion() == null || region.getChildrenRegion().size() == 0){
					Map<String,String> paramMap = new HashMap<String,String>();
					paramMap.put("stallsCustomerId", stallsCustomer.getId() + "");
					paramMap.put("addressId", region.getId() + "");
					HttpTask httpTask = new HttpTask(CustomerInfoActivity.this,UPDATE_ADDRESS);
					httpTask.setTaskHandler(CustomerInfoActivity.this);
					httpTask.setClientToken(UserUtil.getToken(CustomerInfoActivity.this));
					httpTask.setClientRole("simple");
					httpTask.execute(UrlUtil.UPDATE_STALLS_CUSTOMER_ADDRESS_URL, paramMap);
					
				}else{
					// The recursive call opens the child dialog before this dialog is dismissed
					// below, so the lower level takes the place of this one.
					choiceRegion(region.getChildrenRegion());
				}
				// Dismissed in both branches, including right after starting the update request.
				dialog.dismiss();
			}
		});
		dialog.show();
    }
    
    /**
     * Keeps the balance and the wxAllPromit text in step with changes broadcast while this screen
     * is open. It writes to views found in onCreate, so it must only be registered after they are
     * assigned.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() { 
        public void onReceive(Context context, Intent intent) { 
        	if(intent.getAction().equals(BroadcastUtil.STALLS_CUSTOMER_START_MONEY_UPDATE)){
				// Missing extras fall back to 0, so a broadcast without them shows 0 for both
				// values. Only the balance is stored back into stallsCustomer; the opening amount
				// is shown but not kept.
				double startMoney = intent.getDoubleExtra("startMoney", 0d);
				double balance = intent.getDoubleExtra("money", 0d);
				startArrears.setText(ArithUtil.subZeroAndDot(startMoney+""));
				stallsCustomer.setMoney(balance);
				money.setText(ArithUtil.subZeroAndDot(stallsCustomer.getMoney()+""));
			}
        	if(intent.getAction().equals(BroadcastUtil.SETTINGERS_UPDATE)){
        		// Replaces the stored openId with the broadcast value before reparsing it. A null
        		// or empty extra leaves the prompt text as it was.
        		stallsCustomer.setOpenId(intent.getStringExtra("openIds"));
        		if(stallsCustomer.getOpenId() != null && !stallsCustomer.getOpenId().equals("")){
					JsonArray openIds = new JsonArray();
					if(stallsCustomer.getOpenId() != null && !stallsCustomer.getOpenId().equals("")){
						JsonParser jsonParser = new JsonParser();
						openIds = jsonParser.parse(stallsCustomer.getOpenId()).getAsJsonArray();
					}
					if (openIds != null && openIds.size() > 0) {
						wxAllPromit.setText(R.string.info_wx_all_promit_settied);
					}else{
						wxAllPromit.setText("");
					}
				}
			}
        }

    }; 
	
    
    @Override
	protected void onResume() {
    	  super.onResume();
    }
	
	// 动态注册的Receiver 需要取消注册  
    @Override 
    protected void onDestroy() { 
        super.onDestroy(); 
        unregisterReceiver(myReceiver);
    }
	@Override
	public void onClick(View view) {
		// Routes by the id of the clicked view. Rows that onCreate never wired, such as the
		// editable rows of a type 1 customer, never reach here.
		switch (view.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.money_layout:
			// Both detail screens receive only the customer id and nick name, not the whole
			// object.
			Intent monerInfoIntent = new Intent();
			monerInfoIntent.setClass(CustomerInfoActivity.this, CustomerMoneyInfoActivity.class);
			monerInfoIntent.putExtra("stallsCustomerId", stallsCustomer.getId());
			monerInfoIntent.putExtra("stallsCustomerName", stallsCustomer.getNickName());
			startActivity(monerInfoIntent);
			break;
		case R.id.start_arrears_layout:
			Intent startArrearsItemIntent = new Intent();
			startArrearsItemIntent.setClass(CustomerInfoActivity.this, StartArrearsItemActivity.class);
			startArrearsItemIntent.putExtra("stallsCustomerId", stallsCustomer.getId());
			startArrearsItemIntent.putExtra("stallsCustomerName",stallsCustomer.getNickName());
			startActivity(startArrearsItemIntent);
			break;
		case R.id.sequence_layout:
			updateSequence();
			break;
		case R.id.sign_layout:
			// The position of the chosen item in customer_sign_items is sent directly as the sign
			// value, so the array order must match the sign codes. Index 0 displays as normal and
			// 1 as blacklist in signSuccessful, and any later index shows the quota row.
			final String[] signItems = this.getResources().getStringArray(R.array.customer_sign_items);
			DialogListAdapter adapter = new DialogListAdapter(this, signItems);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// No item is preselected (-1), and choosing any item submits at once, with no confirm
			// step.
			builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> paramMap = new HashMap<String, String>();
							paramMap.put("stallsCustomerId", stallsCustomer.getId() + "");
							paramMap.put("sign", which + "");
							HttpTask httpTask = new HttpTask(
									CustomerInfoActivity.this, UPDATE_SIGN);
							httpTask.setTaskHandler(CustomerInfoActivity.this);
							httpTask.setClientToken(UserUtil
									.getToken(CustomerInfoActivity.this));
							httpTask.setClientRole("simple");
							httpTask.execute(
									UrlUtil.UPDATE_STALLS_CUSTOMER_SIGN_URL,
									paramMap);
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		case R.id.call:
			// ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
			// permission.
			Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + "00000000000"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
			break;
		case R.id.head_layout:
			updateNickName();
			break;
		case R.id.wx_all_layout:
			Intent intent2 = new Intent();
			// The whole customer object is passed here, unlike the money screens, which get only
			// the id and name.
			intent2.putExtra("stallsCustomer", stallsCustomer);
			intent2.setClass(this, QrcodeWXAllPromitActivity.class);
			startActivity(intent2);
			break;
		case R.id.phone_layout:
			updatePhone();
			break;
		case R.id.quota_layout:
			openQuata();
			break;
		case R.id.card_id_layout:
			updateCardId();
			break;
		case R.id.address_layout:
			// Regions are requested only while none are cached; once a load succeeds, later clicks
			// reuse the list without a request.
			if(regions == null){
				loadRegion();
			}else{
				choiceRegion(regions);
			}
			break;
		case R.id.address_info_layout:
			openAddressInfo();
			break;
		case R.id.right_bn_two:
			// Deletion goes through a confirm dialog. Only confirm sends the request, with the
			// customer id under "id".
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(R.string.prompt);
			customBuilder.setMessage(R.string.customer_delete_prompt);
			customBuilder.setPositiveButton(R.string.confirm);
			customBuilder.setNegativeButton(R.string.cancel);
			customBuilder.setButtonClickListener(new CustomDialog.OnListener() {
				
				@Override
				public void confirm(CustomDialog dialog) {
					Map<String,String> paramMap = new HashMap<String,String>();
					paramMap.put("id", stallsCustomer.getId() + "");
					HttpTask httpTask = new HttpTask(CustomerInfoActivity.this,DELETE_CUSTOMER);
					httpTask.setTaskHandler(CustomerInfoActivity.this);
					httpTask.setClientToken(UserUtil.getToken(CustomerInfoActivity.this));
					httpTask.setClientRole("simple");
					httpTask.execute(UrlUtil.REMOVE_STALLS_CUSTOMER_URL,paramMap);
					dialog.dismiss();
				}
				
				@Override
				public void cancel(CustomDialog dialog) {
					dialog.dismiss();
				}
			});
			CustomDialog dialog = customBuilder.create();
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Edits the quota with a numeric keyboard, prefilled with the current value. Input is parsed
	 * with Double.parseDouble and sent as its double string, so "150" is sent as quota "150.0". An
	 * empty entry shows a toast and keeps the dialog open.
	 */
	private void openQuata() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_friend_quota);
		builder.setPromptText(R.string.update_friend_quota_prompt);
		builder.setContentText(ArithUtil.subZeroAndDot("" + stallsCustomer.getQuota()));
		builder.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			
			@Override
			public void confirm(CustomInputDialog dialog, String quota) {
				if(!quota.equals("")){
					double quotaVal =  Double.parseDouble(quota);
					if(quotaVal < 0){
						showToast(R.string.customer_sign_quota_err);
					}
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("quota", quotaVal+ "");
					paramMap.put("stallsCustomerId", stallsCustomer.getId() + "");
					HttpTask httpTask = new HttpTask(CustomerInfoActivity.this,
							UPDATE_QUOTA);
						httpTask.setTaskHandler(CustomerInfoActivity.this);
					httpTask.setClientToken(UserUtil
							.getToken(CustomerInfoActivity.this));
					httpTask.setClientRole("simple");
					httpTask.execute(UrlUtil.UPDATE_STALLS_CUSTOMER_QUOTA_URL,
							paramMap);
					dialog.dismiss();
				}else{
					showToast(R.string.customer_sign_quota_no_input);
				}
			}
			
			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		CustomInputDialog dialog2 = builder.create();
		dialog2.show();
	}

	/**
	 * Edits the free-text address detail. Whatever is entered, including an empty string, is sent
	 * unchanged and the dialog closes.
	 */
	private void openAddressInfo() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_address_info);
		builder.setPromptText(R.string.update_address_info_prompt);
		builder.setContentText(stallsCustomer.getAddressInfo());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			
			@Override
			public void confirm(CustomInputDialog dialog, String content) {
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("stallsCustomerId", stallsCustomer.getId()+"");
				paramMap.put("addressInfo", content);
				HttpTask httpTask = new HttpTask(CustomerInfoActivity.this,UPDATE_ADDRESS_INFO);
				httpTask.setTaskHandler(CustomerInfoActivity.this);
				httpTask.setClientToken(UserUtil.getToken(CustomerInfoActivity.this));
				httpTask.setClientRole("simple");
				httpTask.execute(UrlUtil.UPDATE_STALLS_CUSTOMER_ADDRESS_INFO_URL,paramMap);
				dialog.dismiss();
			}
			
			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		CustomInputDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Edits the nick name with no local check. A name the server reports as taken (code 202) only
	 * shows a toast in nickNameSuccessful.
	 */
	private void updateNickName() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_friend_nick_name);
		builder.setPromptText(R.string.update_friend_nick_name_prompt);
		builder.setContentText(stallsCustomer.getNickName());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			
			@Override
			public void confirm(CustomInputDialog dialog, String content) {
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("stallsCustomerId", stallsCustomer.getId()+"");
				paramMap.put("nickName", content);
				HttpTask httpTask = new HttpTask(CustomerInfoActivity.this,UPDATE_NICK_NAME);
				httpTask.setTaskHandler(CustomerInfoActivity.this);
				httpTask.setClientToken(UserUtil.getToken(CustomerInfoActivity.this));
				httpTask.setClientRole("simple");
				httpTask.execute(UrlUtil.UPDATE_STALLS_CUSTOMER_NICK_NAME_URL,paramMap);
				dialog.dismiss();
			}
			
			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		CustomInputDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Edits the display sequence with a numeric keyboard. When the customer has no sequence
	 * (100000), the field starts empty instead of showing 100000.
	 */
	private void updateSequence() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_friend_sequence);
		builder.setPromptText(R.string.update_friend_sequence_prompt);
		if (stallsCustomer.getSerialNum() != 100000) {
			builder.setContentText(stallsCustomer.getSerialNum()+"");
		}else{
			builder.setContentText("");
		}
		builder.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			
			@Override
			public void confirm(CustomInputDialog dialog, String content) {
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("stallsCustomerId", stallsCustomer.getId()+"");
				// An empty entry is sent as 100000, the "no sequence" value, which clears the
				// sequence. Any other text goes through Integer.parseInt, so input too long for an
				// int shows an error here and no request is sent.
				String serialNum;
				try {
					serialNum = content.equals("") ? 100000+"" : Integer.parseInt(content)+"";
				} catch (NumberFormatException e) {
					showToast(R.string.data_err);
					return;
				}
				// The parsed value is what the server receives, so "007" is sent as "7". A
				// sequence already held by another customer comes back as code 202.
				paramMap.put("serialNum", serialNum);
				HttpTask httpTask = new HttpTask(CustomerInfoActivity.this,UPDATE_SEQENCE);
				httpTask.setTaskHandler(CustomerInfoActivity.this);
				httpTask.setClientToken(UserUtil.getToken(CustomerInfoActivity.this));
				httpTask.setClientRole("simple");
				httpTask.execute(UrlUtil.UPDATE_STALLS_CUSTOMER_SERIAL_NUM_URL,paramMap);
				dialog.dismiss();
			}
			
			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		CustomInputDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Checks the number with PhoneNumUtil.judgePhoneNums before sending, and an invalid number
	 * shows phone_err. The dialog closes in both cases, so the typed entry is gone after a failed
	 * check.
	 */
	private void updatePhone() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_friend_phone);
		builder.setPromptText(R.string.update_friend_phone_prompt);
		builder.setContentText(stallsCustomer.getPhone());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			
			@Override
			public void confirm(CustomInputDialog dialog, String content) {
				if(PhoneNumUtil.judgePhoneNums(content)){
					Map<String,String> paramMap = new HashMap<String,String>();
					paramMap.put("stallsCustomerId", stallsCustomer.getId()+"");
					paramMap.put("phone", content);
					HttpTask httpTask = new HttpTask(CustomerInfoActivity.this,UPDATE_PHONE);
					httpTask.setTaskHandler(CustomerInfoActivity.this);
					httpTask.setClientToken(UserUtil.getToken(CustomerInfoActivity.this));
					httpTask.setClientRole("simple");
					httpTask.execute(UrlUtil.UPDATE_STALLS_CUSTOMER_PHONE_URL,paramMap);
				}else{
					CustomerInfoActivity.this.showToast(R.string.phone_err);
				}
				dialog.dismiss();
			}
			
			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		CustomInputDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Edits the card id with no local format check; the entered text is sent unchanged.
	 */
	private void updateCardId() {
		CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_friend_card_id);
		builder.setPromptText(R.string.update_friend_card_id_prompt);
		builder.setContentText(stallsCustomer.getCardId());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener() {
			
			@Override
			public void confirm(CustomInputDialog dialog, String content) {
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("stallsCustomerId", stallsCustomer.getId()+"");
				paramMap.put("cardId", content);
				HttpTask httpTask = new HttpTask(CustomerInfoActivity.this,UPDATE_CARD_ID);
				httpTask.setTaskHandler(CustomerInfoActivity.this);
				httpTask.setClientToken(UserUtil.getToken(CustomerInfoActivity.this));
				httpTask.setClientRole("simple");
				httpTask.execute(UrlUtil.UPDATE_STALLS_CUSTOMER_CARD_ID_URL,paramMap);
				dialog.dismiss();
			}
			
			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
		});
		CustomInputDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Shows a loading dialog for every request except INIT_CUSTOMER_INFO, which runs with none.
	 * Each *Successful method for the other flags begins by hiding it.
	 */
	@Override
	public void taskStart(int taskFlag) {
		switch (taskFlag) {
		case LOADING_REGION:
			showLoadingDialog(R.string.loading);
			break;
		case UPDATE_NICK_NAME:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_PHONE:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_CARD_ID:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_SEQENCE:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_SIGN:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_ADDRESS_INFO:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_ADDRESS:
			showLoadingDialog(R.string.submit_loading);
			break;
		case DELETE_CUSTOMER:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_QUOTA:
			showLoadingDialog(R.string.submit_loading);
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches each reply by its flag. The handlers expect a JSON object with an integer "code",
	 * and no parse error is caught here.
	 */
	@Override
	public void taskSuccessful(String result, int taskFlag) {
		switch (taskFlag) {
		case INIT_CUSTOMER_INFO:
			initCustomerInfoSuccessful(result);
			break;
		case LOADING_REGION:
			loadRegionSuccessful(result);
			break;
		case UPDATE_NICK_NAME:
			nickNameSuccessful(result);
			break;
		case UPDATE_PHONE:
			phoneSuccessful(result);
			break;
		case UPDATE_CARD_ID:
			cardIdSuccessful(result);
			break;
		case UPDATE_SEQENCE:
			seqenceSuccessful(result);
			break;
		case UPDATE_SIGN:
			signSuccessful(result);
			break;
		case UPDATE_ADDRESS_INFO:
			addressInfoSuccessful(result);
			break;
		case UPDATE_ADDRESS:
			addressSuccessful(result);
			break;
		case DELETE_CUSTOMER:
			deleteCustomerSuccessful(result);
			break;
		case UPDATE_QUOTA:
			quotaSuccessful(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Every flag that showed a loading dialog hides it and shows net_err. INIT_CUSTOMER_INFO falls
	 * through to default, so its failure shows nothing.
	 */
	@Override
	public void taskFailed(int taskFlag) {
		switch (taskFlag) {
		case LOADING_REGION:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_NICK_NAME:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_PHONE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_CARD_ID:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_SEQENCE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_SIGN:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_ADDRESS_INFO:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_ADDRESS:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case DELETE_CUSTOMER:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_QUOTA:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Code 200 fills the address name and opening arrears from "data", and 201 sends the user to
	 * log in again; any other code changes nothing. There is no hideLoadingDialog call here,
	 * matching taskStart, which shows no dialog for this flag.
	 */
	private void initCustomerInfoSuccessful(String result) {
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			JsonObject data = jsonObject.get("data").getAsJsonObject();
			address.setText(data.get("addressName").getAsString());
			startArrears.setText(ArithUtil.subZeroAndDot("" + data.get("startMoney").getAsDouble()));
		} else if (code == 201) {
			restartLogin();
		}
	}

	private void loadRegionSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			JsonArray data = jsonObject.get("data").getAsJsonArray();
			// Gson maps the array into Region objects, whose childrenRegion lists form the tree
			// that choiceRegion walks. A non-200 reply leaves regions null, so the next address
			// click requests again.
			regions = new Gson().fromJson(data, new TypeToken<List<Region>>() {}.getType());
			choiceRegion(regions);
		} 
	}
	
	private void addressSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		// The address name and id are taken from the reply rather than from the chosen region, so
		// the view and the stored id match what the server saved. Code 211 shows data_err.
		if (code == 200) {
			showOkToast(R.string.submit_success);
			JsonObject data = jsonObject.get("data").getAsJsonObject();
			address.setText(data.get("addressName").getAsString());
			stallsCustomer.setAddressId(data.get("addressId").getAsLong());
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		}else if (code == 211) {
			showToast(R.string.data_err);
		}
	}

	/**
	 * Code 200 returns the saved serial number, and 100000 is shown as an empty field. Code 202
	 * means the sequence is already used, and its "data" string is formatted into the prompt.
	 */
	private void seqenceSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			int data = jsonObject.get("data").getAsInt();
			if(data != 100000) sequence.setText("" + data);
			else sequence.setText("");
			stallsCustomer.setSerialNum(data);
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 202) {
			String data = jsonObject.get("data").getAsString();
			showToast(String.format(getText(R.string.customer_sequence_exist_promt).toString(),data));
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * On 200 the name from the reply, not the typed text, is shown and stored; 202 reports that
	 * the name is already used.
	 */
	private void nickNameSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			String data = jsonObject.get("data").getAsString();
			name.setText(data);
			stallsCustomer.setNickName(data);
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 202) {
			showToast(R.string.customer_nickname_exist);
		}else if (code == 201) {
			restartLogin();
		}
	}
	
	/**
	 * On 202 the reply carries a string that is formatted into customer_phone_exist_promt.
	 */
	private void phoneSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			phone.setText(jsonObject.get("data").getAsString());
			stallsCustomer.setPhone(jsonObject.get("data").getAsString());
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 202) {
			String data = jsonObject.get("data").getAsString();
			showToast(String.format(getText(R.string.customer_phone_exist_promt).toString(),data));
		}else if (code == 201) {
			restartLogin();
		}
	}
	
	/**
	 * Only codes 200 and 201 are handled; any other code hides the loading dialog and changes
	 * nothing.
	 */
	private void addressInfoSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			String data = jsonObject.get("data").getAsString();
			addressInfo.setText(data);
			stallsCustomer.setAddressInfo(data);
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	/**
	 * Shows and stores the server's value, then broadcasts STALLS_CUSTOMER_UPDATE, as
	 * addressInfoSuccessful does.
	 */
	private void cardIdSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			String data = jsonObject.get("data").getAsString();
			cardId.setText(data);
			stallsCustomer.setCardId(data);
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * The quota from the reply is shown through ArithUtil.subZeroAndDot and stored as a double, so
	 * the next openQuata prefills with it.
	 */
	private void quotaSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			double data = jsonObject.get("data").getAsDouble();
			quotaText.setText(ArithUtil.subZeroAndDot("" + data));
			stallsCustomer.setQuota(data);
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * Redraws the sign row from the sign in the reply, using the same three-way branch as
	 * onCreate.
	 */
	private void signSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			if(jsonObject.get("data").getAsInt() == 0){
				sign.setText(getText(R.string.customer_sign_item_normal));
				if (UserUtil.getPortLand(this) == 1) {
					signLayout.setBackgroundResource(R.drawable.item_click_bg_white);
				}
				quotaLayout.setVisibility(View.GONE);
			}else if(jsonObject.get("data").getAsInt() == 1){
				sign.setText(getText(R.string.customer_sign_item_blacklist));
				if (UserUtil.getPortLand(this) == 1) {
					signLayout.setBackgroundResource(R.drawable.item_click_bg_white);
				}
				quotaLayout.setVisibility(View.GONE);
			}else{
				sign.setText(getText(R.string.customer_sign_item_quota));
				if (UserUtil.getPortLand(this) == 1) {
					signLayout.setBackgroundResource(R.drawable.item_click_bg_white_line);
				}
				quotaText.setText(ArithUtil.subZeroAndDot("" + stallsCustomer.getQuota()));
				quotaLayout.setVisibility(View.VISIBLE);
				quotaLayout.setOnClickListener(this);
			}
			// After the branch, the shown and stored quota are set to 0 for every sign value. For
			// example, switching to a quota sign shows 0, although the branch above first wrote
			// the old quota.
			quotaText.setText("0");
			stallsCustomer.setQuota(0d);
			// The stored sign is updated last, from the reply rather than from the chosen list
			// index.
			stallsCustomer.setSign(jsonObject.get("data").getAsInt());
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	/**
	 * On 200 the update broadcast is sent before finish(), so the deletion is announced before
	 * this screen closes. Code 202 shows have_doing_remove_err and keeps the screen open.
	 */
	private void deleteCustomerSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
			sendBroadcast(intent);
			this.finish();
		} else if (code == 201) {
			restartLogin();
		}else if(code == 202){
			showToast(R.string.have_doing_remove_err);
		}
	}

}
