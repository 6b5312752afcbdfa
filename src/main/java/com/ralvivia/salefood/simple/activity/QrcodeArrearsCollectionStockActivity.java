/*
 * Shows a QR code for collecting a customer's arrears. The customer name, amount and pay URL come
 * from intent extras, and the URL is drawn as a square image. None of the shown code runs an HTTP
 * task, so the handler callbacks only show or hide dialogs, and taskSuccessful does nothing.
 */
package com.ralvivia.salefood.simple.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.QrcodeUtils;

/**
 * 欠款收款 
 * 
 */
public class QrcodeArrearsCollectionStockActivity extends BaseActivity
		implements View.OnClickListener, HttpTask.HttpTaskHandler {
	private ImageView qrcodeImg;
	private TextView nowPaymentMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_arrears_collection_stock);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.customer_qrcode_payment_title);

		String stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");
		String payUrl = getIntent().getStringExtra("payUrl");
		// A missing "money" extra shows as 0.
		double money = getIntent().getDoubleExtra("money", 0);
		((TextView) findViewById(R.id.customer)).setText(stallsCustomerName);
		nowPaymentMoney = (TextView) findViewById(R.id.now_payment_money);
		qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
		nowPaymentMoney.setText(ArithUtil.subZeroAndDot(money+""));
		// Both sides use dip2px(this, 300), keeping the bitmap square; the image encodes payUrl
		// unchanged.
		Bitmap bitmap = QrcodeUtils.createQRImage(payUrl,
				DistanceUtil.dip2px(this, 300), DistanceUtil.dip2px(this, 300));
		qrcodeImg.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener, so this is the one case handled.
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void taskStart(int whichTask) {
		showLoadingDialog(R.string.loading);
	}

	@Override
	public void taskSuccessful(String result, int whichTask) {

	}

	@Override
	public void taskFailed(int whichTask) {
		// Hides the dialog from taskStart before showing the network error toast.
		hideLoadingDialog();
		showToast(R.string.net_err);
	}

}
