/*
 * Lists fund transfers with date, source and target account names and amount, and reports a tap on
 * a row's delete button to a RemoveListener. The adapter never removes anything itself; the
 * listener receives the transfer and its position and decides what happens next.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.FundsTransfer;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

/**
 * 资金转账列表Adapter
 *
 */
public class FundsTransferAdapter extends BaseAdapter {

    private Context mContext;
    private List<FundsTransfer> fundsTransfers;
    /**
     * May be null, in which case delete taps are ignored.
     */
    private RemoveListener listener;

    public FundsTransferAdapter(Context context, List<FundsTransfer> items, RemoveListener listener) {
        mContext = context;
        fundsTransfers = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fundsTransfers.size();
    }

    @Override
    public Object getItem(int position) {
        return fundsTransfers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.list_item_funds_transfer, null);

        TextView time = (TextView) view.findViewById(R.id.time); // 日期
        TextView out_name = (TextView) view.findViewById(R.id.out_name); // 转出账户
        TextView in_name = (TextView) view.findViewById(R.id.in_name); // 转入账户
        TextView money = (TextView) view.findViewById(R.id.money); // 金额
        View remove = view.findViewById(R.id.remove_bn); // 删除按钮

        time.setText(fundsTransfers.get(position).getTime());
        out_name.setText(fundsTransfers.get(position).getCapitalOutAccountName());
        in_name.setText(fundsTransfers.get(position).getCapitalInAccountName());
        // The amount is joined to an empty string, passed through ArithUtil.subZeroAndDot, and
        // followed by the yuan string.
        money.setText(ArithUtil.subZeroAndDot("" + fundsTransfers.get(position).getMoney()) + mContext.getText(R.string.yuan).toString());

        // 删除操作
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position passed is the one captured when this row was built.
                    listener.remove(fundsTransfers.get(position), position);
                }
            }
        });
        return view;
    }

    /**
     * Callback for the delete button; receives the tapped transfer together with its row index.
     */
    public interface RemoveListener {
        void remove(FundsTransfer fundsTransfer, int position);
    }

}
