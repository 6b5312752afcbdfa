/*
 * Help table of contents. Each section heading and sub-topic opens HelpItemActivity at a fixed PDF
 * page, passed in the "pageItem" extra. All of these views share one onClick, which maps the view
 * ID to a page. The right title button opens YinSiActivity through its own listener instead.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.HttpTask;

public class HelpListActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_list);
		
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.help_list_title);
		// This button gets its own listener rather than the shared onClick, so its ID never
		// reaches that switch.
		Button rigthBn = (Button) findViewById(R.id.right_bn);
		rigthBn.setText("隐私协议");
		rigthBn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HelpListActivity.this, YinSiActivity.class);
				startActivity(intent);
			}
		});
		
		((TextView) findViewById(R.id.item_title_one)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_one_one)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_one_two)).setOnClickListener(this);
		
		((TextView) findViewById(R.id.item_title_two)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_two_one)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_two_two)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_two_three)).setOnClickListener(this);
		
		((TextView) findViewById(R.id.item_title_three)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_three_one)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_three_two)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_three_three)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_three_four)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_three_five)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_three_six)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_three_seven)).setOnClickListener(this);
		
		((TextView) findViewById(R.id.item_title_four)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_four_one)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_four_two)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_four_three)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_four_four)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_four_five)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_four_six)).setOnClickListener(this);
		((TextView) findViewById(R.id.title_four_seven)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch, so each case only adds a page; back_bn finishes
		// without using it, and any ID not listed starts nothing.
		Intent intent = new Intent();
		intent.setClass(this, HelpItemActivity.class);
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		// Every entry in section one opens page 3.
		case R.id.item_title_one:
			intent.putExtra("pageItem", 3);
			startActivity(intent);
			break;
		case R.id.title_one_one:
			intent.putExtra("pageItem", 3);
			startActivity(intent);
			break;
		case R.id.title_one_two:
			intent.putExtra("pageItem", 3);
			startActivity(intent);
			break;
		// Section two: heading and first item open page 4, then 5 and 6.
		case R.id.item_title_two:
			intent.putExtra("pageItem", 4);
			startActivity(intent);
			break;
		case R.id.title_two_one:
			intent.putExtra("pageItem", 4);
			startActivity(intent);
			break;
		case R.id.title_two_two:
			intent.putExtra("pageItem", 5);
			startActivity(intent);
			break;
		case R.id.title_two_three:
			intent.putExtra("pageItem", 6);
			startActivity(intent);
			break;
		// Section three: the heading opens page 7, items one to six open page 8, and item seven
		// opens page 9.
		case R.id.item_title_three:
			intent.putExtra("pageItem", 7);
			startActivity(intent);
			break;
		case R.id.title_three_one:
			intent.putExtra("pageItem", 8);
			startActivity(intent);
			break;
		case R.id.title_three_two:
			intent.putExtra("pageItem", 8);
			startActivity(intent);
			break;
		case R.id.title_three_three:
			intent.putExtra("pageItem", 8);
			startActivity(intent);
			break;
		case R.id.title_three_four:
			intent.putExtra("pageItem", 8);
			startActivity(intent);
			break;
		case R.id.title_three_five:
			intent.putExtra("pageItem", 8);
			startActivity(intent);
			break;
		case R.id.title_three_six:
			intent.putExtra("pageItem", 8);
			startActivity(intent);
			break;
		case R.id.title_three_seven:
			intent.putExtra("pageItem", 9);
			startActivity(intent);
			break;
		// Section four: heading and first item open page 10, items two to five open 11 to 14, and
		// items six and seven both open 15.
		case R.id.item_title_four:
			intent.putExtra("pageItem", 10);
			startActivity(intent);
			break;
		case R.id.title_four_one:
			intent.putExtra("pageItem", 10);
			startActivity(intent);
			break;
		case R.id.title_four_two:
			intent.putExtra("pageItem", 11);
			startActivity(intent);
			break;
		case R.id.title_four_three:
			intent.putExtra("pageItem", 12);
			startActivity(intent);
			break;
		case R.id.title_four_four:
			intent.putExtra("pageItem", 13);
			startActivity(intent);
			break;
		case R.id.title_four_five:
			intent.putExtra("pageItem", 14);
			startActivity(intent);
			break;
		case R.id.title_four_six:
			intent.putExtra("pageItem", 15);
			startActivity(intent);
			break;
		case R.id.title_four_seven:
			intent.putExtra("pageItem", 15);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The dialog shown here is closed only by taskFailed, because taskSuccessful is empty.
	 */
	@Override
	public void taskStart(int taskId) {
		showLoadingDialog(R.string.loading);
	}
	
	@Override
	public void taskSuccessful(String result, int taskId) {

	}
	
	@Override
	public void taskFailed(int taskId) {
		hideLoadingDialog();
		showToast(R.string.net_err);
	}
}
