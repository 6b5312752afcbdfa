/*
 * Builds a read-only wholesale entry screen filled with fixed literal values. onCreate binds the
 * title, back button and text views, sizes the five header columns as fractions of the screen
 * width, then calls initWholesaleInfo. initWholesaleInfo writes the header fields and column
 * titles, and updateVegetableList rebuilds the TableLayout with two inflated item rows followed by
 * a totals row. The width fields set in onCreate are read again by updateVegetableList, so
 * onCreate must run first. Only the back button reacts to clicks, and it closes the screen.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *此类或许需要重写，目前只是用于界面显示
 * */
public class WholesaleSaveAddActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout backBn;
    private TextView ownerNameEdit;
    private TextView trainNumEdit;
    private TableLayout vegetablesList;
    private TextView wholesaleMoneyEdit;
    private TextView wholesaleWeighMoneyEdit;
    private TextView wholesaleCarMoneyEdit;
    private TextView wholesaleCarNumEdit;
    private TextView customerEdit;
    private TextView wholesaleItemVegetableName;
    private TextView wholesaleItemWeight;
    private TextView wholesaleItemMoney;
    private TextView wholesaleItemPackingMoney;
    private TextView wholesaleItemUnitPrice;

    /**
     * Screen width read once in onCreate; every column width in this class is a fraction of it, so
     * a width of 0 gives zero-width columns.
     */
    private int width;
    /**
     * Column widths shared between the header sizing in onCreate and the item rows built in
     * updateVegetableList, so header and rows use the same value for the same fraction.
     */
    private int unitPricewhith;
    private int moneywhith;
    private int packingMoneywhith;
    private int numberwhith;
    private int weightInfowhith;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_save_add);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.wholesale_save_add_title);
        backBn = (LinearLayout)findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        vegetablesList = (TableLayout)findViewById(R.id.vegetables_list);
        customerEdit = (TextView)findViewById(R.id.customer_edit);
        ownerNameEdit = (TextView)findViewById(R.id.owner_name);
        trainNumEdit = (TextView)findViewById(R.id.train_num);
        // Takes the value stored under the key "width" in the map returned by
        // DistanceUtil.getScreenSize and casts it to int; that entry must be present and integral
        // for the cast to succeed.
        width = (int) DistanceUtil.getScreenSize(this).get("width");
        // Each width is ArithUtil.mul of the screen width and a fraction at scale 0, then
        // intValue.
        unitPricewhith = ArithUtil.mul((double) width,0.2,0).intValue();
        moneywhith = ArithUtil.mul((double) width,0.18,0).intValue();
        packingMoneywhith = ArithUtil.mul((double) width,0.15,0).intValue();
        numberwhith = ArithUtil.mul((double) width,0.15,0).intValue();
        weightInfowhith = ArithUtil.mul((double) width,0.32,0).intValue();
        // The header name and weight widths are needed only here, so they stay local. The five
        // header fractions 0.22, 0.25, 0.2, 0.18 and 0.15 add up to the full width, and for a
        // width of 1080 the weight column gets 1080 × 0.25 = 270.
        int vegetableNameWith = ArithUtil.mul((double) width,0.22,0).intValue();
        int weightWith = ArithUtil.mul((double) width,0.25,0).intValue();
        wholesaleItemVegetableName = (TextView)findViewById(R.id.wholesale_item_vegetable_name);
        wholesaleItemWeight = (TextView)findViewById(R.id.wholesale_item_weight);
        wholesaleItemUnitPrice = (TextView)findViewById(R.id.wholesale_item_unit_price);
        wholesaleItemMoney = (TextView)findViewById(R.id.wholesale_item_money);
        wholesaleItemPackingMoney = (TextView)findViewById(R.id.wholesale_item_packing_money);
        // Each header column is resized by changing the width on its existing LayoutParams and
        // setting them back, which makes the view lay out again with the new width.
        ViewGroup.LayoutParams wholesaleItemVegetableNamelp = wholesaleItemVegetableName.getLayoutParams();
        wholesaleItemVegetableNamelp.width = vegetableNameWith;
        wholesaleItemVegetableName.setLayoutParams(wholesaleItemVegetableNamelp);
        ViewGroup.LayoutParams wholesaleItemWeightlp = wholesaleItemWeight.getLayoutParams();
        wholesaleItemWeightlp.width = weightWith;
        wholesaleItemWeight.setLayoutParams(wholesaleItemWeightlp);
        ViewGroup.LayoutParams wholesaleItemUnitPricelp = wholesaleItemUnitPrice.getLayoutParams();
        wholesaleItemUnitPricelp.width = unitPricewhith;
        wholesaleItemUnitPrice.setLayoutParams(wholesaleItemUnitPricelp);
        ViewGroup.LayoutParams wholesaleItemMoneylp = wholesaleItemMoney.getLayoutParams();
        wholesaleItemMoneylp.width = moneywhith;
        wholesaleItemMoney.setLayoutParams(wholesaleItemMoneylp);
        ViewGroup.LayoutParams wholesaleItemPackingMoneylp = wholesaleItemPackingMoney.getLayoutParams();
        wholesaleItemPackingMoneylp.width = packingMoneywhith;
        wholesaleItemPackingMoney.setLayoutParams(wholesaleItemPackingMoneylp);
        wholesaleWeighMoneyEdit = (TextView)findViewById(R.id.wholesale_weigh_money);
        wholesaleMoneyEdit = (TextView)findViewById(R.id.wholesale_money);
        wholesaleCarMoneyEdit = (TextView)findViewById(R.id.wholesale_car_money);
        wholesaleCarNumEdit = (TextView)findViewById(R.id.wholesale_car_num);
        // Runs last because it writes into every view bound above and, through
        // updateVegetableList, reads the width fields computed above.
        initWholesaleInfo();
    }

    /**
     * Fills the header fields with fixed text and the column titles with string resources, then
     * builds the item table. It is the only caller of updateVegetableList in this class.
     */
    private void initWholesaleInfo() {
        ownerNameEdit.setText("示例供货商");
        trainNumEdit.setText("104");
        customerEdit.setText("示例客户");
        wholesaleCarMoneyEdit.setText("60");
        wholesaleCarNumEdit.setText("测A00001");
        wholesaleItemVegetableName.setText(R.string.wholesale_item_vegetable_name);
        wholesaleItemWeight.setText(R.string.wholesale_item_weight);
        wholesaleItemUnitPrice.setText(R.string.wholesale_item_unit_price);
        wholesaleItemMoney.setText(R.string.wholesale_item_money);
        wholesaleItemPackingMoney.setText(R.string.wholesale_item_packing_money);
        updateVegetableList();
    }



    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view fall through the switch and
        // do nothing.
        switch (v.getId()){
            case R.id.back_bn://返回
                finish();
                break;
        }
    }

    /**
     * Rebuilds the table. It is cleared first so that a second call does not stack rows, then two
     * item rows and finally the totals row are appended, which keeps the totals last.
     */
    private void updateVegetableList() {
        vegetablesList.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();
        // The totals row is inflated before the loop but added only after it, so it appears below
        // the item rows.
        View wholesaleAddBottom = layoutInflater.inflate(R.layout.wholesale_add_bottom,null);
        // Local widths for the name and net weight cells, using the same 32% and 15% fractions as
        // weightInfowhith and numberwhith.
        int weightInfowhith1 = ArithUtil.mul((double) width,0.32,0).intValue();
        int numberwhith1 = ArithUtil.mul((double) width,0.15,0).intValue();
        // The list holds two bare objects and is used only for its size, so the loop builds two
        // identical rows.
        List<Object> vegetables = new ArrayList<>();
        vegetables.add(new Object());
        vegetables.add(new Object());
        for (int i = 0; i < vegetables.size(); i++) {
            // A fresh row is inflated on each pass because a View can have only one parent; adding
            // the same row view twice would fail on the second addView.
            View wholesaleAddItem = layoutInflater.inflate(R.layout.wholesale_add_item,null);
            TextView name = (TextView) wholesaleAddItem.findViewById(R.id.name);
            ViewGroup.LayoutParams namelp = name.getLayoutParams();
            namelp.width = weightInfowhith1;
            name.setLayoutParams(namelp);
            TextView number = (TextView) wholesaleAddItem.findViewById(R.id.number);
            ViewGroup.LayoutParams numberlp = number.getLayoutParams();
            numberlp.width = numberwhith;
            number.setLayoutParams(numberlp);
            TextView netweight = (TextView) wholesaleAddItem.findViewById(R.id.net_weight);
            ViewGroup.LayoutParams netweightlp = netweight.getLayoutParams();
            netweightlp.width = numberwhith1;
            netweight.setLayoutParams(netweightlp);
            TextView packingMoney = (TextView) wholesaleAddItem.findViewById(R.id.packing_money);
            ViewGroup.LayoutParams packingMoneylp = packingMoney.getLayoutParams();
            packingMoneylp.width = packingMoneywhith;
            packingMoney.setLayoutParams(packingMoneylp);
            TextView unitPrice = (TextView) wholesaleAddItem.findViewById(R.id.unit_price);
            ViewGroup.LayoutParams unitPricelp = unitPrice.getLayoutParams();
            unitPricelp.width = unitPricewhith;
            unitPrice.setLayoutParams(unitPricelp);
            TextView weightInfo = (TextView) wholesaleAddItem.findViewById(R.id.weight_info);
            ViewGroup.LayoutParams weightInfolp = weightInfo.getLayoutParams();
            weightInfolp.width = weightInfowhith;
            weightInfo.setLayoutParams(weightInfolp);
            TextView money = (TextView) wholesaleAddItem.findViewById(R.id.money);
            ViewGroup.LayoutParams moneylp = money.getLayoutParams();
            moneylp.width = moneywhith;
            money.setLayoutParams(moneylp);
            name.setText("云南莴笋");
            // The count is passed as a string into the format pattern held in the
            // wholesale_item_vegetable_number_text resource.
            number.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(),"10"));
            netweight.setText("110");
            weightInfo.setText("160-3-70");
            unitPrice.setText("2.1/公斤");
            money.setText("230");
            packingMoney.setText("30");
            vegetablesList.addView(wholesaleAddItem);
        }

        TextView totalWeight = (TextView) wholesaleAddBottom.findViewById(R.id.total_weight);
        TextView totalMoney = (TextView) wholesaleAddBottom.findViewById(R.id.total_money);
        TextView totalPackingMoney = (TextView) wholesaleAddBottom.findViewById(R.id.total_packing_money);
        TextView totalTitle = (TextView) wholesaleAddBottom.findViewById(R.id.total_title);
        TextView totalNull = (TextView) wholesaleAddBottom.findViewById(R.id.total_null);
        // The totals cells use the header fractions: title 15%, weight 32%, an empty 20% cell
        // under the unit price column, money 18% and packing money 15%, which also add up to the
        // full width.
        ViewGroup.LayoutParams totalTitlelp = totalTitle.getLayoutParams();
        totalTitlelp.width = ArithUtil.mul((double) width,0.15,0).intValue();
        totalTitle.setLayoutParams(totalTitlelp);
        ViewGroup.LayoutParams totalWeightlp = totalWeight.getLayoutParams();
        totalWeightlp.width = ArithUtil.mul((double) width,0.32,0).intValue();
        totalWeight.setLayoutParams(totalWeightlp);
        ViewGroup.LayoutParams totalNulllp = totalNull.getLayoutParams();
        totalNulllp.width = ArithUtil.mul((double) width,0.2,0).intValue();
        totalNull.setLayoutParams(totalNulllp);
        ViewGroup.LayoutParams totalMoneylp = totalMoney.getLayoutParams();
        totalMoneylp.width = ArithUtil.mul((double) width,0.18,0).intValue();
        totalMoney.setLayoutParams(totalMoneylp);
        ViewGroup.LayoutParams totalPackingMoneylp = totalPackingMoney.getLayoutParams();
        totalPackingMoneylp.width = ArithUtil.mul((double) width,0.15,0).intValue();
        totalPackingMoney.setLayoutParams(totalPackingMoneylp);
        totalWeight.setText("115");
        totalMoney.setText("310");
        totalPackingMoney.setText("42");
        // The weigh fee and grand total sit outside the table, so they are set directly on the
        // activity's views.
        wholesaleWeighMoneyEdit.setText("60");
        wholesaleMoneyEdit.setText("430");
        vegetablesList.addView(wholesaleAddBottom);
    }


}
