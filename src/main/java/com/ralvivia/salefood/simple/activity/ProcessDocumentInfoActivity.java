/*
 * Shows one processing order: it reads the order and main train passed in the intent, sends a
 * detail request, and on a code 200 reply fills the time, the three money fields and two tables of
 * input and finished vegetables from the parsed order. A remove button is wired only when the
 * train's state is 2. Confirming it posts a remove request with the loaded order's id, and a 200
 * reply broadcasts list refreshes and closes the screen. Both requests report back through the
 * HttpTask handler callbacks, told apart by the INIT and REMOVE action codes. They share the
 * processOrder field, so the remove path needs INIT to have filled it first.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.ProcessOrder;
import com.ralvivia.salefood.simple.model.ProcessOrderFinishVegetables;
import com.ralvivia.salefood.simple.model.ProcessOrderVegetables;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加工单详情
 */
public class ProcessDocumentInfoActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Action codes given to each HttpTask and passed back to taskStart, taskSuccessful and
	 * taskFailed, so one handler can route both requests.
	 */
	private static final int INIT = 0;//初始化
	private static final int REMOVE = 1;//移除
	
	/**
	 * Its state decides whether removal is offered, and its weight mode picks the kg or jin suffix
	 * in both tables.
	 */
	private Train trainBaseInfo;//主车单基本信息
	/**
	 * Order passed in by the list screen; only its id is used, as the parameter of the detail
	 * request.
	 */
	private ProcessOrder processOrderBaseInfo;//加工单基本信息
	/**
	 * Full order parsed from the detail reply; it stays null until INIT succeeds and is replaced
	 * on each later success.
	 */
	private ProcessOrder processOrder;//加工单信息
	private TextView timeText;
	private TableLayout vegetablesList;//加工蔬菜列表
	private TableLayout finishVegetablesList;//成品蔬菜列表
	private TextView processMoneyText;
	private TextView packageMoneyText;
	private TextView moneyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_document_info);
		// Both extras must be present: trainBaseInfo is dereferenced at once for its state, and
		// processOrderBaseInfo is dereferenced in initInfo.
		processOrderBaseInfo = (ProcessOrder) getIntent().getSerializableExtra("processOrder");
		trainBaseInfo = (Train) getIntent().getSerializableExtra("train");
		
		findViewById(R.id.back_bn).setOnClickListener(this);
		
		((TextView)findViewById(R.id.title_text)).setText(R.string.process_info_title);
		Button title_right_bn_three = (Button) findViewById(R.id.right_bn_three);
		// For any other state the button keeps its layout text and gets no listener, so tapping it
		// does nothing.
		if(trainBaseInfo.getState()==2){//仅此状态下可移除
			title_right_bn_three.setText(R.string.remove);
			title_right_bn_three.setOnClickListener(this);
		}
		
		timeText = (TextView) findViewById(R.id.time_text);
		vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);
		finishVegetablesList = (TableLayout) findViewById(R.id.finish_vegetables_list);
		
		processMoneyText = (TextView) findViewById(R.id.process_money);
		packageMoneyText = (TextView) findViewById(R.id.package_money);
		moneyText = (TextView) findViewById(R.id.total_money);
		
		// processOrder stays null until the INIT request succeeds; the remove confirm handler
		// checks for that, and anything else that reads it before then would throw.
		initInfo();
		
	}
	
	/**
	 *  获取加工单信息
	*/
	private void initInfo(){
		Map<String, String> params = new HashMap<String, String>();
		// The passed order's id is sent under the key trainId; the reply comes back to initSuccess
		// through the INIT action code.
		params.put("trainId", processOrderBaseInfo.getId()+"");
		HttpTask httpTask = new HttpTask(this, INIT);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.PROCESS_ORDER_INFO_URL, params);
	}
	
	/**
	 * 更新加工列表
	*/
	private void updateProcessVegetableList(){
		// Rows are cleared first so that a repeated successful load does not append duplicate
		// rows.
		vegetablesList.removeAllViews();
		LayoutInflater factory = getLayoutInflater();
		List<ProcessOrderVegetables> processOrderVegetablesList = processOrder.getVegetables();
		if(processOrderVegetablesList!=null&&processOrderVegetablesList.size()>0){
        	for(int i=0;i<processOrderVegetablesList.size();i++){
        		ProcessOrderVegetables processOrderVegetables = processOrderVegetablesList.get(i);
        		
        		// Each row is inflated with a null parent and then added to the table, which sets
        		// its layout params.
        		View layout = factory.inflate(R.layout.process_info_item, null);
        		TextView vegetableNameText = (TextView) layout.findViewById(R.id.vegetable_name);
        		TextView numberText = (TextView) layout.findViewById(R.id.number);
        		TextView weightText = (TextView) layout.findViewById(R.id.weight);
        		vegetableNameText.setText(processOrderVegetables.getVegetablesName());
        		// Number and unit are joined directly: number 3 with a null unit gives 3 followed
        		// by the jian string, and a non-null unit is used as it is.
        		numberText.setText(processOrderVegetables.getNumber()+(processOrderVegetables.getVegetablesUnit()!=null?processOrderVegetables.getVegetablesUnit():getText(R.string.jian).toString()));
        		// Weight mode 0 appends the kg string and any other value appends the jin string;
        		// the weight is passed through ArithUtil.subZeroAndDot as text before the suffix.
        		if(trainBaseInfo.getWeightMode()==0){
        			weightText.setText(ArithUtil.subZeroAndDot(processOrderVegetables.getWeight()+"")+getText(R.string.kg_text).toString());
        		}else{
        			weightText.setText(ArithUtil.subZeroAndDot(processOrderVegetables.getWeight()+"")+getText(R.string.jin_text).toString());
        		}
        		vegetablesList.addView(layout);
        	}
        }
	}
	
	/**
	 * 更新成品蔬菜列表
	*/
	private void updateProcessFinishVegetableList(){
		// Same steps as updateProcessVegetableList, applied to the finished-vegetable list with
		// the same row layout and the same unit and weight rules.
		finishVegetablesList.removeAllViews();
		LayoutInflater factory = getLayoutInflater();
		List<ProcessOrderFinishVegetables> processOrderFinishVegetablesList = processOrder.getFinishVegetables();
		if(processOrderFinishVegetablesList!=null&&processOrderFinishVegetablesList.size()>0){
        	for(int i=0;i<processOrderFinishVegetablesList.size();i++){
        		ProcessOrderFinishVegetables processOrderFinishVegetables = processOrderFinishVegetablesList.get(i);
        		View layout = factory.inflate(R.layout.process_info_item, null);
        		TextView vegetableNameText = (TextView) layout.findViewById(R.id.vegetable_name);
        		TextView numberText = (TextView) layout.findViewById(R.id.number);
        		TextView weightText = (TextView) layout.findViewById(R.id.weight);
        		vegetableNameText.setText(processOrderFinishVegetables.getVegetablesName());
        		numberText.setText(processOrderFinishVegetables.getNumber()+(processOrderFinishVegetables.getVegetablesUnit()!=null?processOrderFinishVegetables.getVegetablesUnit():getText(R.string.jian).toString()));
        		if(trainBaseInfo.getWeightMode()==0){
        			weightText.setText(ArithUtil.subZeroAndDot(processOrderFinishVegetables.getWeight()+"")+getText(R.string.kg_text).toString());
        		}else{
        			weightText.setText(ArithUtil.subZeroAndDot(processOrderFinishVegetables.getWeight()+"")+getText(R.string.jin_text).toString());
        		}
        		finishVegetablesList.addView(layout);
        	}
        }
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn://退出
			this.finish();
			break;
        case R.id.right_bn_three://移除
			// Removal is requested only after the user confirms in this dialog; cancel just
			// dismisses it.
			CustomDialog.Builder builder = new CustomDialog.Builder(
					ProcessDocumentInfoActivity.this);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.process_remove_prompt);
			builder.setPositiveButton(R.string.confirm);
			builder.setNegativeButton(R.string.cancel);
			builder.setButtonClickListener(new CustomDialog.OnListener() {
                
                @Override
                public void confirm(CustomDialog dialog) {
                	// Covers a tap before the detail request has succeeded, or after it failed:
                	// the remove call needs the loaded order's id, so the user sees the network
                	// error toast instead.
                	if(processOrder==null){
                		dialog.dismiss();
                		showToast(R.string.net_err);
                		return;
                	}
                	Map<String, String> params = new HashMap<String, String>();
            		params.put("id", processOrder.getId()+"");
            		HttpTask httpTask = new HttpTask(ProcessDocumentInfoActivity.this, REMOVE);
            		httpTask.setTaskHandler(ProcessDocumentInfoActivity.this);
            		httpTask.setClientToken(UserUtil.getToken(ProcessDocumentInfoActivity.this));
            		httpTask.setClientRole("simple");
            		httpTask.execute(UrlUtil.PROCESS_ORDER_REMOVE_URL, params);
                    // The dialog closes right after the request starts; the outcome arrives later
                    // through taskSuccessful or taskFailed with the REMOVE code.
                    dialog.dismiss();
                }
                
                @Override
                public void cancel(CustomDialog dialog) {
                    dialog.dismiss();
                }
            });
			builder.create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The body is empty, so any result delivered here is ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
	}

	@Override
	public void taskStart(int action) {
		// Only the detail load shows a loading dialog; the remove request runs without one, so its
		// branches below never hide it.
		if(action==INIT){
			showLoadingDialog(R.string.loading);
		}
	}

	@Override
	public void taskSuccessful(String param, int action) {
		switch (action) {
		case INIT:
			hideLoadingDialog();
			initSuccess(param);
			break;
		case REMOVE:
			removeSuccess(param);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void taskFailed(int action) {
		switch (action) {
		case INIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case REMOVE:
			showToast(R.string.net_err);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取加工单信息成功
	 * @param param
	*/
	private void initSuccess(String param){
		// Reads the reply envelope: code 200 carries the order in data, 201 sends the user back to
		// login, and any other code leaves the screen unchanged.
		JsonElement jsonElement = new JsonParser().parse(param);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
    	if(code==200){//成功
    		// Assigning processOrder here is what lets the remove confirm handler go past its null
    		// check.
    		processOrder = new Gson().fromJson(jsonObject.get("data").getAsJsonObject(), ProcessOrder.class);
    		timeText.setText(processOrder.getTime());
    		processMoneyText.setText(ArithUtil.subZeroAndDot(processOrder.getProcessMoney()+""));
    		packageMoneyText.setText(ArithUtil.subZeroAndDot(processOrder.getPackageMoney()+""));
			moneyText.setText(ArithUtil.subZeroAndDot(processOrder.getMoney()+""));
    		updateProcessVegetableList();
    		updateProcessFinishVegetableList();
    	}else if(code==201){//需要重新登录
    		restartLogin();
    	}
	}
	
	/**
	 * 移除成功
	 * @param param
	*/
	private void removeSuccess(String param){
		// Codes handled: 200 removed, 201 login expired, 211 shows a data error toast; any other
		// code is ignored and the screen stays open.
		JsonElement jsonElement = new JsonParser().parse(param);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
    	// On success, the processing list and the wholesale list are told by broadcast to reload
    	// before this screen finishes, so the removed order drops out of both.
    	if(code==200){//成功
    		//刷新加工单列表
    		sendBroadcast(new Intent(BroadcastUtil.PROCESS_DOCUMENT_LIST));
    		//刷新批发单列表
    		sendBroadcast(new Intent(BroadcastUtil.SELL_TRAIN_WHOLESALE_UPDATE));
    		//退出此页面
    		this.finish();
    	}else if(code==201){//需要重新登录
    		restartLogin();
    	}else if(code==211){//数据错误
    		showToast(R.string.data_err);
    	}
	}

}
