package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.view.View;

import com.ralvivia.salefood.simple.R;

/**
 * 批发单详情（完整版，wesay 为 0 的单据）
 * Shows a confirmed wholesale document as the simple info screen does; only its edit button
 * opens the full edit screen, StockWholesaleUpdateActivity, instead of the simple one.
 */
public class StockWholesaleInfoActivity extends StockWholesaleSimpleInfoActivity {

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.right_bn_two) {
			Intent updateIntent = new Intent();
			// Reads the id under "stockwholesleId" and forwards it as "stockWholesaleId", or -1 if
			// it is absent.
			updateIntent.putExtra("stockWholesaleId", getIntent().getLongExtra("stockwholesleId", -1));
			updateIntent.setClass(this, StockWholesaleUpdateActivity.class);
			startActivityForResult(updateIntent, 0);
		} else {
			super.onClick(view);
		}
	}
}
