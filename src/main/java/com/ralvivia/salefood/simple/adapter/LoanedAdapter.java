/*
 * Shows money lent to others: each row has the borrower, date, account, lent amount, outstanding
 * amount and remark, plus repayment and delete buttons. Repayment opens LoanedRepaymentActivity
 * with the loan's id, borrower name and outstanding amount; delete hands only the loan id to a
 * RemoveListener, leaving the list untouched.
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
import com.ralvivia.salefood.simple.activity.LoanedRepaymentActivity;
import com.ralvivia.salefood.simple.model.LendMoney;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

/**
 * 别人欠我的Adapter
 *
 */
public class LoanedAdapter extends BaseAdapter {

    private Context mContext;
    private List<LendMoney> list;
    /**
     * May be null; delete taps then do nothing.
     */
    private RemoveListener listener;

    public LoanedAdapter(Context context, List<LendMoney> list, RemoveListener listener) {
        mContext = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.loaned_item, null);
        TextView loaneder = (TextView) view.findViewById(R.id.loaneder); // 欠款人姓名
        TextView date = (TextView) view.findViewById(R.id.date); // 日期
        TextView money = (TextView) view.findViewById(R.id.money); // 欠款金额
        TextView non_repayment_money = (TextView) view.findViewById(R.id.non_repayment_money); // 未还款金额
        TextView note = (TextView) view.findViewById(R.id.note); // 备注
        TextView account = (TextView) view.findViewById(R.id.account); // 账户
        Button delete = (Button) view.findViewById(R.id.delete_bn); // 删除
        Button repayment = (Button) view.findViewById(R.id.repayment_bn); // 还款

        loaneder.setText(list.get(position).getLendName());
        date.setText(list.get(position).getTime());
        account.setText(list.get(position).getCapitalAccountName());
        // Amounts go in as text built by string concatenation before ArithUtil.subZeroAndDot
        // formats them.
        money.setText(ArithUtil.subZeroAndDot("" + list.get(position).getMoney()));
        // The outstanding amount comes from ArithUtil.sub on the lent amount and the repaid
        // amount, the same call the repayment button makes, so the screen it opens gets the figure
        // shown in this row.
        non_repayment_money.setText(ArithUtil.subZeroAndDot("" + ArithUtil.sub(list.get(position).getMoney(),
                list.get(position).getRepaymentMoney(), 2)));
        note.setText(list.get(position).getRemarks());

        repayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, LoanedRepaymentActivity.class);
                intent.putExtra("lendId", list.get(position).getId());
                intent.putExtra("lendName", list.get(position).getLendName());
                intent.putExtra("noRepayment", ArithUtil.sub(list.get(position).getMoney(),
                        list.get(position).getRepaymentMoney(), 2));
                // mContext has to be an Activity context, since startActivity from other contexts
                // without FLAG_ACTIVITY_NEW_TASK fails.
                mContext.startActivity(intent);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the id leaves the adapter; removing the row and refreshing are left to
                    // the listener.
                    listener.onRemove(list.get(position).getId());
                }
            }
        });
        return view;
    }

    /**
     * Callback for the delete button, keyed by loan id rather than row position.
     */
    public interface RemoveListener {
        void onRemove(long id);
    }

}
