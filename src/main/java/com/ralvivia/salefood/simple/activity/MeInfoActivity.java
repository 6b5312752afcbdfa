/*
 * Shows and edits the profile of the logged-in boss user's first stall: nickname, market and
 * market region, address, address detail, starting balance and head picture. Each edit opens a
 * list or input dialog, then starts an HttpTask tagged with one of the task codes below; this
 * activity is the task handler, and taskStart, taskSuccessful and taskFailed switch on that code
 * to show or hide the loading dialog and to parse the JSON reply. A reply with code 200 writes the
 * new value into the stored BossUser through UserUtil, into the stalls field and into the matching
 * TextView. A reply with code 201 calls restartLogin. Picking a head picture goes from album or
 * camera to ClipImageActivity through onActivityResult.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceMarketAdapter;
import com.ralvivia.salefood.simple.adapter.ChoiceMarketRegionAdapter;
import com.ralvivia.salefood.simple.adapter.DialogListAdapter;
import com.ralvivia.salefood.simple.adapter.RegionChoiceAdapter;
import com.ralvivia.salefood.simple.model.BossUser;
import com.ralvivia.salefood.simple.model.Market;
import com.ralvivia.salefood.simple.model.MarketRegion;
import com.ralvivia.salefood.simple.model.Region;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeInfoActivity extends BaseActivity implements View.OnClickListener ,HttpTask.HttpTaskHandler{
	
	/**
	 * Activity request codes, used only with startActivityForResult and onActivityResult, so
	 * sharing numbers with the task codes below does not clash.
	 */
	private final int START_ALBUM_REQUESTCODE = 1;//打开相册
	
	private final int CAMERA_WITH_DATA = 2;//拍照
	
	private final int CROP_RESULT_CODE = 3;//剪切
	
	/**
	 * Task codes are handed to HttpTask and come back in taskStart, taskSuccessful and taskFailed;
	 * they must stay distinct from each other (currently 0 to 7) or replies would be routed to the
	 * wrong handler.
	 */
	private final int UPDATE_STALLS_NAME = 0;
	
	private final static int LOAD_MARKET = 1;
	
	private final int UPDATE_STALLS_MARKET = 3;
	
	private final static int LOAD_MARKET_REGION = 2;
	
	private final static int LOAD_REGION = 4;
	
	private final static int UPDATE_ADDRESS = 5;
	
	private final static int UPDATE_ADDRESS_INFO = 6;
	
	private final int UPDATE_STALLS_BALANCE = 7;
	
	private ImageView headImg;
	
	private TextView phone;
	
	private TextView name;
	
	private TextView market;
	
	private TextView address;
	
	private TextView addressInfo;
	
	private TextView balance;
	
	/**
	 * Null until the market list has loaded with code 200; openMarket uses the null to decide
	 * between fetching and showing the cached list.
	 */
	private List<Market> markets;
	
	/**
	 * Top level of the region tree, cached the same way as markets; child levels are read from
	 * each Region and not cached separately.
	 */
	private List<Region> regions;
	
	private BossUser boss;
	
	/**
	 * This screen's copy of the first stall, read once in onCreate; every successful update also
	 * changes it so reopened dialogs show the new value.
	 */
	private StallsUser stalls;
	
	/**
	 * Set when a market is tapped and read again both when the region is submitted and in
	 * updateMarketSuccess, so the market dialog must run before the region dialog.
	 */
	private Market choiceMarket;
	
	/**
	 * Set when a market region is tapped; updateMarketSuccess reads it for the id and the name to
	 * store.
	 */
	private MarketRegion choiceRegion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_info);
		findViewById(R.id.back_bn).setOnClickListener(this);
		TextView titleText=(TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.me_info);
		findViewById(R.id.head_layout).setOnClickListener(this);
		findViewById(R.id.password_layout).setOnClickListener(this);
		findViewById(R.id.name_layout).setOnClickListener(this);
		findViewById(R.id.market_layout).setOnClickListener(this);
		View addressLayout=findViewById(R.id.address_layout);
		View addressInfoLayout=findViewById(R.id.address_info_layout);
		addressLayout.setOnClickListener(this);
		addressInfoLayout.setOnClickListener(this);
		findViewById(R.id.balance_layout).setOnClickListener(this);
		findViewById(R.id.setting_layout).setOnClickListener(this);
		headImg=(ImageView) findViewById(R.id.head_img);
		phone=(TextView) findViewById(R.id.phone);
		name=(TextView) findViewById(R.id.name);
		market=(TextView) findViewById(R.id.market);
		address=(TextView) findViewById(R.id.address);
		addressInfo=(TextView) findViewById(R.id.address_info);
		balance=(TextView) findViewById(R.id.balance);
		// Only stall 0 is ever shown or edited; a user with an empty stall list would make get(0)
		// throw here.
		boss=UserUtil.getBossUser(this);
		stalls=boss.getStalls().get(0);
		phone.setText(boss.getPhone());
		name.setText(stalls.getNickName());
		// Market and region names are joined with no separator, the same way updateMarketSuccess
		// rebuilds this text.
		market.setText(stalls.getMarketName()+stalls.getRegionName());
		address.setText(stalls.getAddressName());
		addressInfo.setText(stalls.getAddressInfo());
		// The double balance is turned into text by appending an empty string before ArithUtil
		// formats it; updateBalanceSuccess formats its value the same way.
		balance.setText(ArithUtil.subZeroAndDot(stalls.getStartBalanceMoney()+""));
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Reads the stored user again instead of using boss, so the picture follows the head URL
		// saved at the time of each return to this screen; the default_head drawable is passed to
		// the task alongside the URL.
		BossUser user=UserUtil.getBossUser(this);
		new HttpImageLoadTask(headImg,R.drawable.default_head).execute(UrlUtil.IMG_SERVER_URL,user.getHeadUrl());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_bn:
			this.finish();
			break;
		case R.id.head_layout:
			openHead();
			break;
		case R.id.password_layout:
			Intent intent=new Intent();
			intent.setClass(this, UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.name_layout:
			openName();
			break;
		case R.id.setting_layout:
			Intent settingIntent=new Intent();
			settingIntent.setClass(MeInfoActivity.this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.market_layout:
			openMarket();
			break;
		case R.id.address_layout:
			openAddress();
			break;
		case R.id.address_info_layout:
			openAddressInfo();
			break;
		case R.id.balance_layout:
			openBalance();
			break;
		}
	}

	/**
	 * Fetches markets only on first use; after a successful load loadMarketSuccessful opens the
	 * dialog itself, so both paths end in choiceMarket.
	 */
	private void openMarket(){
		if(markets==null){
			loadMarket();
		}else{
			choiceMarket();
		}
	}
	
	private void loadMarket(){
		HttpTask task=new HttpTask(this,LOAD_MARKET);
		task.setTaskHandler(this);
		task.execute(UrlUtil.FIND_MARKET_URL);
	}
	
	/**
	 * Lists the cached markets; picking one leads to a request for that market's regions and then
	 * to choiceMarketRegion.
	 */
	private void  choiceMarket(){
		CustomListDialog dialog=new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_market);
		dialog.setAdapter(new ChoiceMarketAdapter(this,markets));
		dialog.setDialogListener(new CustomListDialog.DialogListener(){

			@Override
			public void searchChange(CustomListDialog dialog, String keyWord) {
				// Filters the full cached list on every keystroke, not the last result, so
				// deleting characters widens the list again; an empty keyword matches every name,
				// because contains("") is true.
				List<Market> result=new ArrayList<Market>();
				for(int i=0;i<markets.size();i++){
					if(markets.get(i).getName().contains(keyWord)){
						result.add(markets.get(i));
					}
				}
				dialog.setAdapter(new ChoiceMarketAdapter(MeInfoActivity.this,result));
			}

			@Override
			public void onItemClick(CustomListDialog dialog, Object object) {
				choiceMarket=(Market) object;
				// The stall is not updated yet; this only asks for the chosen market's regions,
				// whose reply opens the region dialog.
				loadMarketRegion(choiceMarket.getId());
				dialog.dismiss();
			}

			@Override
			public void onRightClick(CustomListDialog dialog) {
				
			}
			
		});
		dialog.show();
		
	}
	
	private void loadMarketRegion(long marketId){
		Map<String,String> post=new HashMap<String,String>();
		// Ids are posted as strings, for example 12 becomes "12".
		post.put("marketId",marketId+"");
		HttpTask task=new HttpTask(this,LOAD_MARKET_REGION);
		task.setTaskHandler(this);
		task.execute(UrlUtil.FIND_MARKET_REGION_URL,post);
	}
	
	/**
	 * Region lists are not cached; each market choice fetches its own list and passes it straight
	 * in.
	 */
	private void choiceMarketRegion(final List<MarketRegion> marketRegions){
		CustomListDialog dialog=new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_market_region);
		dialog.setAdapter(new ChoiceMarketRegionAdapter(this,marketRegions));
		dialog.setDialogListener(new CustomListDialog.DialogListener(){

			@Override
			public void searchChange(CustomListDialog dialog, String keyWord) {
				List<MarketRegion> result=new ArrayList<MarketRegion>();
				for(int i=0;i<marketRegions.size();i++){
					if(marketRegions.get(i).getName().contains(keyWord)){
						result.add(marketRegions.get(i));
					}
				}
				dialog.setAdapter(new ChoiceMarketRegionAdapter(MeInfoActivity.this,result));
			}

			@Override
			public void onItemClick(CustomListDialog dialog, Object object) {
				choiceRegion=(MarketRegion) object;
				// Sends both the new region id and the market id chosen earlier, with the user's
				// token and role "simple"; the local names change only after the server answers
				// 200.
				Map<String,String> post=new HashMap<String,String>();
				post.put("regionId",choiceRegion.getId()+"");
				post.put("marketId", choiceMarket.getId()+"");
				HttpTask task=new HttpTask(MeInfoActivity.this,UPDATE_STALLS_MARKET);
				task.setTaskHandler(MeInfoActivity.this);
				task.setClientToken(UserUtil.getToken(MeInfoActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.UPDATE_STALLS_MARKET_URL,post);
				dialog.dismiss();
			}

			@Override
			public void onRightClick(CustomListDialog dialog) {
				
			}
			
		});
		dialog.show();
		
	}
	
	private void openBalance(){
		CustomInputDialog.Builder builder=new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_stalls_balance);
		builder.setPromptText(R.string.update_stalls_balance_prompt);
		builder.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Pre-fills the dialog with the current starting balance, formatted as on screen.
		builder.setContentText(ArithUtil.subZeroAndDot(stalls.getStartBalanceMoney()+""));
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener(){

			@Override
			public void confirm(CustomInputDialog dialog, String text) {
				// An empty field is sent as 0; for example, input "150" parses to 150.0 and is
				// posted as "150.0", while empty input is posted as "0.0". Text that
				// Double.parseDouble cannot read throws NumberFormatException here.
				double digit=0;
				if(text!=null&&!text.equals("")){
					digit=Double.parseDouble(text);
				}
				Map<String,String> post=new HashMap<String,String>();
				post.put("balance", digit+"");
				HttpTask task=new HttpTask(MeInfoActivity.this,UPDATE_STALLS_BALANCE);
				task.setTaskHandler(MeInfoActivity.this);
				task.setClientToken(UserUtil.getToken(MeInfoActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.UPDATE_STALLS_BALANCE_URL,post);
				dialog.dismiss();
			}

			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
			
		});
		builder.create().show();
	}
	
	private void openAddressInfo(){
		CustomInputDialog.Builder builder=new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_address_info);
		builder.setPromptText(R.string.update_address_info_prompt);
		builder.setContentText(stalls.getAddressInfo());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener(){

			@Override
			public void confirm(CustomInputDialog dialog, String text) {
				// Unlike openName, the text is posted without an empty check, so a blank address
				// detail can be submitted.
				Map<String,String> post=new HashMap<String,String>();
				post.put("addressInfo", text);
				HttpTask task=new HttpTask(MeInfoActivity.this,UPDATE_ADDRESS_INFO);
				task.setTaskHandler(MeInfoActivity.this);
				task.setClientToken(UserUtil.getToken(MeInfoActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.UPDATE_STALLS_ADDRESS_INFO_URL,post);
				dialog.dismiss();
			}

			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
			
		});
		builder.create().show();
	}
	
	/**
	 * Same lazy pattern as openMarket: the first tap fetches the region tree, and
	 * loadRegionSuccessful then opens the dialog.
	 */
	private void openAddress(){
		if(this.regions==null){
			loadRegion();
		}else{
			choiceRegion(regions);
		}
	}
	
	private void loadRegion(){
		HttpTask task=new HttpTask(this,LOAD_REGION);
		task.setTaskHandler(this);
		task.execute(UrlUtil.FIND_REGION_URL);
	}
	
	/**
	 * Shows one level of the region tree; the parameter hides the regions field, so the search
	 * below filters only the level this dialog shows.
	 */
	private void choiceRegion(final List<Region> regions){
		CustomListDialog dialog=new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_region);
		dialog.setAdapter(new RegionChoiceAdapter(this,regions));
		dialog.setDialogListener(new CustomListDialog.DialogListener(){

			@Override
			public void searchChange(CustomListDialog dialog, String keyWord) {
				List<Region> result=new ArrayList<Region>();
				for(int i=0;i<regions.size();i++){
					if(regions.get(i).getName().contains(keyWord)){
						result.add(regions.get(i));
					}
				}
				dialog.setAdapter(new RegionChoiceAdapter(MeInfoActivity.this,result));
			}

			@Override
			public void onItemClick(CustomListDialog dialog, Object object) {
				Region region=(Region) object;
				// Only a region with no children can be submitted. For example, tapping a region
				// that has children opens a new dialog on those children, and tapping a child with
				// an empty or null list posts that child's id as addressId.
				if(region.getChildrenRegion()==null||region.getChildrenRegion().size()==0){
					Map<String,String> post=new HashMap<String,String>();
					post.put("addressId", region.getId()+"");
					HttpTask task=new HttpTask(MeInfoActivity.this,UPDATE_ADDRESS);
					task.setTaskHandler(MeInfoActivity.this);
					task.setClientToken(UserUtil.getToken(MeInfoActivity.this));
					task.setClientRole("simple");
					task.execute(UrlUtil.UPDATE_STALLS_ADDRESS_URL,post);
				}else{
					choiceRegion(region.getChildrenRegion());
				}
				// The current level is closed in both branches, so only one region dialog is open
				// at a time.
				dialog.dismiss();
			}

			@Override
			public void onRightClick(CustomListDialog dialog) {
				
			}
			
		});
		dialog.show();
	}
	
	private void openName(){
		CustomInputDialog.Builder builder=new CustomInputDialog.Builder(this);
		builder.setTitle(R.string.update_stalls_name);
		builder.setPromptText(R.string.update_stalls_name_prompt);
		builder.setContentText(stalls.getNickName());
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomInputDialog.OnListener(){

			@Override
			public void confirm(CustomInputDialog dialog, String text) {
				// A blank or all-space name keeps the dialog open and shows a prompt; text that
				// passes is posted untrimmed.
				if(text==null||text.trim().equals("")){
					showToast(R.string.name_promt);
					return;
				}
				Map<String,String> post=new HashMap<String,String>();
				post.put("nickName", text);
				HttpTask task=new HttpTask(MeInfoActivity.this,UPDATE_STALLS_NAME);
				task.setTaskHandler(MeInfoActivity.this);
				task.setClientToken(UserUtil.getToken(MeInfoActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.UPDATE_STALLS_NAME_URL,post);
				dialog.dismiss();
			}

			@Override
			public void cancel(CustomInputDialog dialog) {
				dialog.dismiss();
			}
			
		});
		builder.create().show();
	}
	
	private void openHead(){
		// The setting_head array supplies the option labels; index 0 is handled as the album and
		// index 1 as the camera.
		String[] contents=getResources().getStringArray(R.array.setting_head);
		DialogListAdapter adapter=new DialogListAdapter(this,contents);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(adapter, -1,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					try {
						// Tries the generic content picker first; if no app handles it, falls back
						// to ACTION_PICK on the external image store. Both return to
						// onActivityResult with START_ALBUM_REQUESTCODE.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
						intent.setType("image/*");  
						startActivityForResult(intent, START_ALBUM_REQUESTCODE);
					} catch (ActivityNotFoundException e) {  
						e.printStackTrace();
						try {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
							startActivityForResult(intent, START_ALBUM_REQUESTCODE); 
						}catch (Exception e2) {  
							e.printStackTrace();
						}
					}
				}else if(which==1){
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its photo to TMP_PATH in the external cache directory
					// through a FileProvider URI. The authority string must match the provider
					// declared for this app, or getUriForFile throws.
					Uri uri=FileProvider.getUriForFile(MeInfoActivity.this, "com.ralvivia.salefood.simple.fileprovider", 
							new File(getExternalCacheDir().getPath(), TMP_PATH));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
					startActivityForResult(openCameraIntent,CAMERA_WITH_DATA);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so no crop starts and the old picture stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case START_ALBUM_REQUESTCODE:
				// The album reply carries the chosen image's Uri, which is forwarded unchanged to
				// the crop screen.
				Intent intent=new Intent(this,ClipImageActivity.class);
				intent.setData(data.getData());
				startActivityForResult(intent,CROP_RESULT_CODE);
				break;

			case CAMERA_WITH_DATA:
				// The camera reply brings no data, so the path is rebuilt from the same cache
				// directory and TMP_PATH that openHead gave as EXTRA_OUTPUT; the two must stay in
				// step.
				String path=getExternalCacheDir() .getPath()+"/"+TMP_PATH;
				startCropImageActivity(path);
				break;
			}
		}
	}
	
	private void startCropImageActivity(String path) {
		ClipImageActivity.startActivity(this, path,CROP_RESULT_CODE);
	}
	
	/**
	 * Single shared file name, so each new photo overwrites the previous one.
	 */
	public final static String  TMP_PATH = "clip_temp.jpg";


	@Override
	public void taskStart(int code) {
		switch(code){
		case UPDATE_STALLS_NAME:
			showLoadingDialog(R.string.submit_loading);
			break;
		case LOAD_MARKET:
			showLoadingDialog(R.string.loading);
			break;
		case LOAD_MARKET_REGION:
			showLoadingDialog(R.string.loading);
			break;
		case LOAD_REGION:
			showLoadingDialog(R.string.loading);
			break;
		case UPDATE_STALLS_MARKET:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_ADDRESS:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_ADDRESS_INFO:
			showLoadingDialog(R.string.submit_loading);
			break;
		case UPDATE_STALLS_BALANCE:
			showLoadingDialog(R.string.submit_loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String connect, int code) {
		switch(code){
		case LOAD_REGION:
			loadRegionSuccessful(connect);
			break;
		case UPDATE_STALLS_NAME:
			updateNameSuccess(connect);
			break;
		case LOAD_MARKET:
			loadMarketSuccessful(connect);
			break;
		case UPDATE_STALLS_MARKET:
			updateMarketSuccess(connect);
			break;
		case LOAD_MARKET_REGION:
			loadMarketRegionSuccessful(connect);
			break;
		case UPDATE_ADDRESS:
			addressSuccessful(connect);
			break;
		case UPDATE_ADDRESS_INFO:
			addressInfoSuccessful(connect);
			break;
		case UPDATE_STALLS_BALANCE:
			updateBalanceSuccess(connect);
			break;
		}
	}

	@Override
	public void taskFailed(int code) {
		switch(code){
		case LOAD_REGION:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_STALLS_NAME:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case LOAD_MARKET:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_STALLS_MARKET:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case LOAD_MARKET_REGION:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_ADDRESS:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_ADDRESS_INFO:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case UPDATE_STALLS_BALANCE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}
	
	private void updateNameSuccess(String connect){
		hideLoadingDialog();
		JsonParser p=new JsonParser();
		JsonObject object=p.parse(connect).getAsJsonObject();
		int code=object.get("code").getAsInt();
		if(code==200){
			showOkToast(R.string.submit_success);
			// The name shown is the one the server returns in data, not the text typed, so any
			// change the server makes to it is kept.
			String nickName=object.get("data").getAsString();
			// The stored user is read, changed and saved so that later reads through UserUtil see
			// the new name; the separate stalls copy is updated next for this screen.
			BossUser user=UserUtil.getBossUser(this);
			user.getStalls().get(0).setNickName(nickName);
			UserUtil.setBossUser(this, user);
			stalls.setNickName(nickName);
			name.setText(nickName);
		}else if(code==201){
			restartLogin();
		}
	}
	
	private void loadMarketSuccessful(String result){
		hideLoadingDialog();
		JsonParser p=new JsonParser();
		JsonObject object=p.parse(result).getAsJsonObject();
		int code=object.get("code").getAsInt();
		// Only code 200 is handled; otherwise markets stays null and the next tap on the market
		// row fetches again.
		if(code==200){
			Gson gson=new Gson();
			markets=gson.fromJson(object.get("data").getAsJsonArray(),new TypeToken<List<Market>>(){}.getType());
			choiceMarket();
		}
	}
	
	private void loadMarketRegionSuccessful(String result){
		hideLoadingDialog();
		JsonParser p=new JsonParser();
		JsonObject object=p.parse(result).getAsJsonObject();
		int code=object.get("code").getAsInt();
		if(code==200){
			Gson gson=new Gson();
			List<MarketRegion> marketRegions=gson.fromJson(object.get("data").getAsJsonArray(),new TypeToken<List<MarketRegion>>(){}.getType());
			// Opens the region dialog directly; the list lives only inside that dialog.
			choiceMarketRegion(marketRegions);
		}
	}
	
	private void updateMarketSuccess(String result){
		hideLoadingDialog();
		JsonParser p=new JsonParser();
		JsonObject object=p.parse(result).getAsJsonObject();
		int code=object.get("code").getAsInt();
		if(code==200){
			showOkToast(R.string.submit_success);
			BossUser user=UserUtil.getBossUser(this);
			// Uses the market and region picked before the request was sent, so both choice fields
			// must still hold those picks when the reply arrives.
			user.getStalls().get(0).setMarketId(choiceMarket.getId());
			user.getStalls().get(0).setMarketName(choiceMarket.getName());
			user.getStalls().get(0).setRegionId(choiceRegion.getId());
			user.getStalls().get(0).setRegionName(choiceRegion.getName());
			UserUtil.setBossUser(this, user);
			stalls.setMarketId(choiceMarket.getId());
			stalls.setMarketName(choiceMarket.getName());
			stalls.setRegionId(choiceRegion.getId());
			stalls.setRegionName(choiceRegion.getName());
			market.setText(choiceMarket.getName()+choiceRegion.getName());
		}else if(code==201){
			restartLogin();
		}else if(code==211){
			showToast(R.string.data_err);
		}
	}
	
	private void loadRegionSuccessful(String result){
		hideLoadingDialog();
		JsonParser p=new JsonParser();
		JsonObject object=p.parse(result).getAsJsonObject();
		int code=object.get("code").getAsInt();
		// On 200 the top level is cached in regions, so later taps on the address row skip the
		// request.
		if(code==200){
			Gson gson=new Gson();
			regions=gson.fromJson(object.get("data").getAsJsonArray(),new TypeToken<List<Region>>(){}.getType());
			choiceRegion(regions);
		}else if(code==201){
			restartLogin();
		}
	}
	
	private void addressSuccessful(String result){
		hideLoadingDialog();
		JsonParser p=new JsonParser();
		JsonObject object=p.parse(result).getAsJsonObject();
		int code=object.get("code").getAsInt();
		if(code==200){
			showOkToast(R.string.submit_success);
			// Here data is an object with addressName and addressId, both taken from the server's
			// reply rather than from the tapped Region.
			JsonObject data=object.get("data").getAsJsonObject();
			String addressName=data.get("addressName").getAsString();
			long addressId=data.get("addressId").getAsLong();
			BossUser user=UserUtil.getBossUser(this);
			user.getStalls().get(0).setAddressId(addressId);
			user.getStalls().get(0).setAddressName(addressName);
			UserUtil.setBossUser(this, user);
			stalls.setAddressId(addressId);
			stalls.setAddressName(addressName);
			address.setText(addressName);
		}else if(code==201){
			restartLogin();
		}else if(code==211){
			showToast(R.string.data_err);
		}
	}
	
	private void addressInfoSuccessful(String result){
		hideLoadingDialog();
		JsonParser p=new JsonParser();
		JsonObject object=p.parse(result).getAsJsonObject();
		int code=object.get("code").getAsInt();
		if(code==200){
			// Data is the saved address detail as a string; unlike the other updates, this branch
			// shows no success toast.
			String addressInfo=object.get("data").getAsString();
			BossUser user=UserUtil.getBossUser(this);
			user.getStalls().get(0).setAddressInfo(addressInfo);
			UserUtil.setBossUser(this, user);
			stalls.setAddressInfo(addressInfo);
			this.addressInfo.setText(addressInfo);
		}else if(code==201){
			restartLogin();
		}
	}
	
	private void updateBalanceSuccess(String result){
		hideLoadingDialog();
		JsonParser p=new JsonParser();
		JsonObject object=p.parse(result).getAsJsonObject();
		int code=object.get("code").getAsInt();
		if(code==200){
			showOkToast(R.string.submit_success);
			// The balance stored and shown is the value the server returns, formatted the same way
			// as in onCreate.
			double balance=object.get("data").getAsDouble();
			BossUser user=UserUtil.getBossUser(this);
			user.getStalls().get(0).setStartBalanceMoney(balance);
			UserUtil.setBossUser(this, user);
			stalls.setStartBalanceMoney(balance);
			this.balance.setText(ArithUtil.subZeroAndDot(balance+""));
		}else if(code==201){
			restartLogin();
		}
	}
}
