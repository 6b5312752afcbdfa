/*
 * Shows a payment QR code for a customer. The customer name, amount and pay URL arrive as intent
 * extras, and the URL is drawn as a square bitmap. None of the shown code starts an HTTP task, and
 * taskSuccessful is empty.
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
 * 全款支付
 * 
 */
public class QrcodeArrearsCollectionAllActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	private ImageView qrcodeImg;
	private TextView nowPaymentMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_arrears_collection_all);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.customer_qrcode_payment_title);

		String stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");
		String payUrl = getIntent().getStringExtra("payUrl");
		// Falls back to 0 when the intent carries no "money" extra.
		double money = getIntent().getDoubleExtra("money", 0);
		((TextView) findViewById(R.id.customer)).setText(stallsCustomerName);
		nowPaymentMoney = (TextView) findViewById(R.id.now_payment_money);
		qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
		nowPaymentMoney.setText(ArithUtil.subZeroAndDot(money+""));
		// Width and height both come from dip2px(this, 300), so the code is square; payUrl is
		// encoded as given.
		Bitmap bitmap = QrcodeUtils.createQRImage(payUrl,
				DistanceUtil.dip2px(this, 300), DistanceUtil.dip2px(this, 300));
		qrcodeImg.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener.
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
		// Clears the loading dialog that taskStart showed, then reports a network error.
		hideLoadingDialog();
		showToast(R.string.net_err);
	}

}
