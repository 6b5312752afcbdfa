/*
 * A read-only list of the payments collected at the current stall, showing receipt number,
 * customer, owner, amount received, discount, time and account for each record. It has no buttons
 * or callbacks; each CustomerPayment is mapped to one freshly inflated row.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CustomerPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

/**
 * 当前档口所有收款列表Adapter
 *
 */
public class NowMoneyQueryAdapter extends BaseAdapter {

    private Context mContext;
    private List<CustomerPayment> moneyQuerys;

    public NowMoneyQueryAdapter(Context context, List<CustomerPayment> items) {
        mContext = context;
        moneyQuerys = items;
    }

    @Override
    public int getCount() {
        return moneyQuerys.size();
    }

    @Override
    public Object getItem(int position) {
        return moneyQuerys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so row ids cannot tell records apart; callers get the
        // record through getItem instead.
        return 0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.collection_now_money_query_item, null);

        TextView collection_document_num = (TextView) view.findViewById(R.id.collection_document_num); // 单号
        TextView customer = (TextView) view.findViewById(R.id.customer); // 顾客
        TextView owner = (TextView) view.findViewById(R.id.owner); // 业主
        TextView really_collection = (TextView) view.findViewById(R.id.really_collection); // 实收
        TextView discount = (TextView) view.findViewById(R.id.discount); // 优惠
        TextView time = (TextView) view.findViewById(R.id.time); // 时间
        TextView account = (TextView) view.findViewById(R.id.account); // 账户

        // getText returns a CharSequence, and joining it with + turns it into a plain String
        // prefix in front of the document number.
        collection_document_num.setText(mContext.getText(
                R.string.customer_payment_document_number_head)
                + moneyQuerys.get(position).getDocumentNumber());
        customer.setText(moneyQuerys.get(position).getStallsCustomerName());
        owner.setText(moneyQuerys.get(position).getStallsOwnerName());
        // Money and discount are turned into text by string concatenation and then passed through
        // ArithUtil.subZeroAndDot, in the same way as the other collection lists.
        really_collection.setText(ArithUtil.subZeroAndDot(""
                + moneyQuerys.get(position).getMoney()));
        discount.setText(ArithUtil.subZeroAndDot(""
                + moneyQuerys.get(position).getDiscount()));
        time.setText(moneyQuerys.get(position).getTime());
        account.setText(moneyQuerys.get(position).getCapitalAccountName());

        return view;
    }

}
