/*
 * Overrides text to show the region name; any item that is not a Region makes the cast throw.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;

import com.ralvivia.salefood.simple.model.Region;

import java.util.List;

/**
 * 地区选择列表(CustomListDialog 里逐级选择)：每行显示地区名称，getItem 交回 Region。
 */
public class RegionChoiceAdapter extends MySpinnerAdapter {

    public RegionChoiceAdapter(Context context, List<Region> list) {
        super(context, list);
    }

    @Override
    protected String text(Object item) {
        return ((Region) item).getName();
    }
}
