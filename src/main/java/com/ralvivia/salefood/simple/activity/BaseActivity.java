/*
 * Base activity that the screens extend: it fixes the screen orientation, registers each instance
 * with the application, and offers shared helpers. A loading overlay is added to and removed from
 * the content frame, and the back key is swallowed while it shows. A login-expired dialog is built
 * once in onCreate and shown by restartLogin. Confirming it clears user data, finishes the
 * registered activities and opens the login screen. Toast helpers use a custom centered layout,
 * optionally with an OK icon.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.application.MyApplication;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;

public class BaseActivity extends Activity {

	private MyApplication application;

	/**
	 * Inflated once in onCreate with no parent and reused by every show and hide call.
	 */
	private View loadingView;//加载中控件

	/**
	 * True between showLoadingDialog and hideLoadingDialog; onKeyDown reads it to block back.
	 */
	private boolean isShowLoading = false;
	
	/**
	 * Created once per activity, so restartLogin reuses the same instance instead of building a
	 * new one.
	 */
	private CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate so the window starts in the chosen mode.
		// On a pad the image-clip screen is portrait and the others follow getPortLand: 0 gives
		// landscape, any other value portrait. Phones are always portrait.
		if (UserUtil.isPad(this)){//Pad
			if (this instanceof ClipImageActivity){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    }else {
		    	if (UserUtil.getPortLand(this)==0){
			    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			    }else {
			    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			    }
		    }
		}else {//手机
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		if (application == null){
			application = (MyApplication)this.getApplication();
		}
		// Undone by removeActivity in onDestroy.
		application.addActivity(this);
		//加载中控件
		loadingView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
		//创建样式
		CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.login_invalid);
		builder.setPositiveButton(R.string.confirm);
		builder.setButtonClickListener(new CustomDialog.OnListener() {
			@Override
			public void confirm(CustomDialog customDialog) {
				UserUtil.clearData(BaseActivity.this);
				MyApplication app = (MyApplication)BaseActivity.this.getApplication();
				app.finshALLActivity();
				Intent intent = new Intent();
				// The start goes through the application context, which has no task of its own, so
				// Android requires FLAG_ACTIVITY_NEW_TASK here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(BaseActivity.this, LoginActivity.class);
				app.startActivity(intent);
				
				customDialog.dismiss();
			}
			
			@Override
			public void cancel(CustomDialog customDialog) {
				
			}
		});
		//创建对话框
		dialog = builder.create();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay shows, returning true consumes back so the screen stays open during a
		// request; other keys, and back without the overlay, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowLoading){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Shows tip in the my_toast layout, centered and short; the int overload resolves a string
	 * resource first and then does the same.
	 */
	public void showToast(String tip){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.my_toast, null);
		TextView title = (TextView) layout.findViewById(R.id.text);
		title.setText(tip);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public void showToast(int resId){
		String tip=getResources().getString(resId);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.my_toast, null);
		TextView title = (TextView) layout.findViewById(R.id.text);
		title.setText(tip);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Same as showToast but also sets the layout's icon to the OK drawable.
	 */
	public void showOkToast(String tip){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.my_toast, null);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.toast_icon_ok);
		TextView title = (TextView) layout.findViewById(R.id.text);
		title.setText(tip);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public void showOkToast(int resId){
		String tip=getResources().getString(resId);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.my_toast, null);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		icon.setImageResource(R.drawable.toast_icon_ok);
		TextView title = (TextView) layout.findViewById(R.id.text);
		title.setText(tip);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Subclasses call this when a reply carries code 201; the isShowing check keeps repeated calls
	 * from showing the dialog twice.
	 */
	public void restartLogin(){
		if (!dialog.isShowing()){
			dialog.show();
		}
	}

	public void showLoadingDialog(int resourceId) {		
		if (loadingView != null){
			isShowLoading = true;
			// android.R.id.content is the frame that holds the layout from setContentView, so the
			// overlay is drawn above the screen's own views.
			ViewGroup vp = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
			// Removing first lets this be called again while shown, because adding a view that
			// already has a parent throws IllegalStateException.
			vp.removeView(loadingView);
			vp.addView(loadingView);
			// Looked up after addView so the overlay is part of the activity's hierarchy; the
			// image's background must be an AnimationDrawable for the cast.
			ImageView imageView = (ImageView)findViewById(R.id.loadingImageView);
			AnimationDrawable loadingAnimation = (AnimationDrawable) imageView.getBackground();
			loadingAnimation.start();
			TextView text = (TextView)findViewById(R.id.id_tv_loadingmsg);
			if (text != null){
				text.setText(resourceId);
			}
		}
	}
	
	/**
	 * removeView does nothing for a view that is not attached, so this may be called when the
	 * overlay is not shown.
	 */
	public void hideLoadingDialog(){
		if (loadingView != null) {
			isShowLoading = false;
			ViewGroup vp = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
			vp.removeView(loadingView);
		}
    }
}
