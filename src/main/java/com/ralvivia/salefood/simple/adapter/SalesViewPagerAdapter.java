/*
 * Pages a fixed list of prebuilt views: the page at each position is the view at that index, added
 * to the pager container when the page is created and removed when it is destroyed.
 */
package com.ralvivia.salefood.simple.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SalesViewPagerAdapter extends PagerAdapter{
    private List<View> list;
    public SalesViewPagerAdapter(List<View> list){
        this.list = list;
    }
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(list.get(position));
		// Returning the view itself as the key lets isViewFromObject match pages by identity.
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
