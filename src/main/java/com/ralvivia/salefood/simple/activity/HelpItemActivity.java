/*
 * Shows the help PDF bundled in assets, opening at the page given in the "pageItem" extra and
 * scrolling vertically. Each page change shows a "page / count" toast. No request is started here,
 * so the HttpTask callbacks only show or hide the loading dialog and a network error toast.
 */
package com.ralvivia.salefood.simple.activity;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.HttpTask;

public class HelpItemActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler, OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {

	private int pageItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_item);
		
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.help_item_title);
		
		// HelpListActivity sends values from 3 to 15; 1 is used when the extra is absent.
		pageItem = getIntent().getIntExtra("pageItem", 1);
		PDFView pdfView = (PDFView) findViewById(R.id.pdfview);
		pdfView.fromAsset("simplehelp.pdf")
				.defaultPage(pageItem)
				.showMinimap(false)
				.swipeVertical(true)
				.enableSwipe(true)
				.onPageChange(this)
				.onLoad(this)
				.onDraw(this)
				.load();
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		// Shows the current page and the total, e.g. "4 / 20".
		Toast.makeText(getApplicationContext(), page+" / "+pageCount, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		}
	}
	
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

	/**
	 * Left empty; it is registered through onLoad in the builder chain above.
	 */
	@Override
	public void loadComplete(int nbPages) {
	}

	/**
	 * Left empty; it is registered through onDraw, so nothing is drawn over the pages.
	 */
	@Override
	public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight,
			int displayedPage) {
	}
}
