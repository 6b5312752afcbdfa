/*
 * Lists wholesale orders for the day's collection screen, each row showing document number,
 * customer, total, received, discount and outstanding amounts. A collect button opens
 * CashCollectionActivity for that order, passing its id, customer name and document number; the
 * button is hidden once nothing is outstanding.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.CashCollectionActivity;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

/**
 * 当日收款列表Adapter
 *
 */
public class NowMoneyAdapter extends BaseAdapter {

    private Context mContext;
    private List<StockWholesale> nowMoneys;

    public NowMoneyAdapter(Context context, List<StockWholesale> items) {
        mContext = context;
        nowMoneys = items;
    }

    @Override
    public int getCount() {
        return nowMoneys.size();
    }

    @Override
    public Object getItem(int position) {
        return nowMoneys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        // A new row is inflated on each call, so the collect button starts visible and is hidden
        // only by the arrears check below.
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.collection_now_money_item, null);

        TextView document_number = (TextView) view.findViewById(R.id.document_number); // 单号
        TextView customer = (TextView) view.findViewById(R.id.customer); // 顾客
        TextView money = (TextView) view.findViewById(R.id.money); // 总金额
        TextView received_money = (TextView) view.findViewById(R.id.received_money); // 已收金额
        TextView discount_money = (TextView) view.findViewById(R.id.discount_money); // 优惠金额
        TextView noreceive_money = (TextView) view.findViewById(R.id.noreceive_money); // 未收金额
        Button collection = (Button) view.findViewById(R.id.collection_bn); // 收款

        document_number.setText("No." + nowMoneys.get(position).getDocumentNumber());
        customer.setText(nowMoneys.get(position).getStallsCustomerName());
        // Each amount is joined to an empty string and passed through ArithUtil.subZeroAndDot, so
        // every column is formatted the same way.
        money.setText(ArithUtil.subZeroAndDot("" + nowMoneys.get(position).getMoney()));
        received_money.setText(ArithUtil.subZeroAndDot("" + nowMoneys.get(position).getPaymentMoney()));
        discount_money.setText(ArithUtil.subZeroAndDot("" + nowMoneys.get(position).getDiscountMoney()));
        noreceive_money.setText(ArithUtil.subZeroAndDot("" + nowMoneys.get(position).getArrears()));

        // 收款
        if (nowMoneys.get(position).getArrears() <= 0) {
            collection.setVisibility(View.GONE);
        }
        collection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only identifying data goes to the next screen; the amounts are not passed along.
                intent.putExtra("stockWholesaleId", nowMoneys.get(position).getId());
                intent.putExtra("stallsCustomerName", nowMoneys.get(position).getStallsCustomerName());
                intent.putExtra("documentNumber", nowMoneys.get(position).getDocumentNumber());

                intent.setClass(mContext, CashCollectionActivity.class);
                // mContext has to allow startActivity without FLAG_ACTIVITY_NEW_TASK, which holds
                // for an Activity context.
                mContext.startActivity(intent);
            }
        });
        return view;
    }

}
