/*
 * Lists the expense categories and lets the user add one. init loads the list under the LOADING
 * id. The add button opens an input dialog, and a non-empty name is posted under the SUBMIT id.
 * When the submit succeeds, init reloads the whole list. Both requests share the same callbacks,
 * which choose what to do by task id.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.OwnerExpendAdapter;
import com.ralvivia.salefood.simple.model.OwnerExpendType;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerExpendActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Task ids that tell the shared callbacks whether a reply is for the list load or for adding a
	 * category.
	 */
	private static final int LOADING=0;
	private static final int SUBMIT=1;
	private View backBn;
	private View addBn;
	private CustomListView ownerExpList;
	//供应商支出分类
	private List<OwnerExpendType> ownerExpendTypes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_expend_item);
		backBn=(LinearLayout)findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		addBn=findViewById(R.id.right_bn);
		addBn.setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.owner_expend_item_title);
		ownerExpList=(CustomListView)findViewById(R.id.owner_expend_list);
		// The "more" footer is hidden because the whole list comes in one request.
		ownerExpList.setMoreViewVisible(View.GONE);
		init();
	}

	/**
	 * 初始化页面
	 */
	public void init() {
		// 加载支出分类
		HttpTask task = new HttpTask(this, LOADING);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		// Sent with no parameters; the server decides which categories to return from the client
		// token.
		task.execute(UrlUtil.OWNER_EXPEND_TYPE_URL);
	}

	/**
	 * 按键控制
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:// 返回键
			finish();
			break;
		case R.id.right_bn:
			CustomInputDialog.Builder inputBuild=new CustomInputDialog.Builder(this);
			inputBuild.setTitle(R.string.owner_expend_item_title);
			inputBuild.setPromptText(R.string.owner_expend_prompt);
			inputBuild.setContentText("");
			inputBuild.setPositiveButton(R.string.confirm);
			inputBuild.setNegativeButton(R.string.cancel);
			inputBuild.setButtonClickListener(new CustomInputDialog.OnListener() {
				@Override
				public void confirm(CustomInputDialog dialog, String text) {
					// Only the exact empty string is rejected; a name made only of spaces is still
					// sent.
					if(!text.equals("")){
						// 添加各项
						Map<String,String> params = new HashMap<String,String>();
						params.put("name", text);
						// 保存支出分类
						HttpTask task = new HttpTask(OwnerExpendActivity.this,SUBMIT);
						task.setTaskHandler(OwnerExpendActivity.this);
						task.setClientToken(UserUtil.getToken(OwnerExpendActivity.this));
						task.setClientRole("simple");
						task.execute(UrlUtil.OWNER_EXPEND_TYPE_ADD_URL,params);
						// Closed only after the request starts; on empty input the dialog stays
						// open and a toast is shown.
						dialog.dismiss();
					}else{
						// The toast uses owner_expend_promt, a different resource from the
						// owner_expend_prompt set as the dialog's prompt text.
						showToast(R.string.owner_expend_promt);
					}
				}

				@Override
				public void cancel(CustomInputDialog dialog) {
					dialog.dismiss();
				}
			});
			inputBuild.create().show();
			break;
		}
	}

	@Override
	public void taskStart(int requestID) {
		switch (requestID) {
			case LOADING:
				// Each request shows its own loading text; the matching success or failure handler
				// hides it.
				showLoadingDialog(R.string.loading);
				break;
			case SUBMIT:
				showLoadingDialog(R.string.submit_loading);
				break;
			default:
				break;
		}
	}

	@Override
	public void taskSuccessful(String s, int requestID) {
		switch (requestID) {
			case LOADING:
				loadingSuccessful(s);
				break;
			case SUBMIT:
				submitSuccessful(s);
				break;
			default:
				break;
		}
	}

	@Override
	public void taskFailed(int requestID) {
		switch (requestID) {
			case LOADING:
				hideLoadingDialog();
				showToast(R.string.net_err);
				break;
			case SUBMIT:
				hideLoadingDialog();
				showToast(R.string.net_err);
				break;
			default:
				break;
		}
	}
	/*
	* 加载成功更新列表
	* */
	private void loadingSuccessful(String s){
		// Hidden before parsing, so the dialog closes whatever code the reply carries.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(s).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			ownerExpendTypes = gson.fromJson(json.get("data")
					.getAsJsonArray(), new TypeToken<List<OwnerExpendType>>() {
			}.getType());
			// A new adapter each time replaces the list content as a whole.
			OwnerExpendAdapter adapter=new OwnerExpendAdapter(this,ownerExpendTypes);
			ownerExpList.setAdapter(adapter);
		}else if(code == 201){
			restartLogin();
		}
	}
	private void submitSuccessful(String s){
		// 更新界面
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(s).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if(code==200){
			// On success the list is reloaded from the server rather than updated locally, so the
			// new category shows as the server stores it.
			init();
		}else if(code==201){
			restartLogin();
		}
	}
}
