/*
 * Renders wholesale orders for confirmation: customer, document number with its heading, money
 * with the yuan suffix, total count and total weight. weightMode is fixed at construction and
 * defaults to 0; it picks both the weight label and the value shown. Mode 0 shows the stored
 * weight unchanged. Any other mode shows it doubled under the wholesale_total_weight_sj label.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class WholesaleConfirmAdapter extends BaseAdapter {

    private Context mContext;
    private List<Wholesale> wholesales;
    /**
     * 0 shows the stored weight; any other value shows the doubled weight with the alternate
     * label.
     */
    private int weightMode;

    public WholesaleConfirmAdapter(Context mContext, List<Wholesale> wholesales) {
        this.mContext = mContext;
        this.wholesales = wholesales;
        this.weightMode = 0;
    }

    public WholesaleConfirmAdapter(Context mContext, List<Wholesale> wholesales, int weightMode) {
        this.mContext = mContext;
        this.wholesales = wholesales;
        this.weightMode = weightMode;
    }

    @Override
    public int getCount() {
        return wholesales.size();
    }

    @Override
    public Object getItem(int position) {
        return wholesales.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0; rows are identified only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.wholesale_confirm, null);
        TextView customer = (TextView) convertView.findViewById(R.id.customer);
        TextView documentNumber = (TextView) convertView.findViewById(R.id.document_number);
        TextView money = (TextView) convertView.findViewById(R.id.money);
        TextView totalNumber = (TextView) convertView.findViewById(R.id.total_number);
        TextView totalWeight = (TextView) convertView.findViewById(R.id.total_weight);
        customer.setText(wholesales.get(position).getStallsCustomerName());
        // The CharSequence heading is joined with + to the number, which turns it into plain text
        // and drops any styling in the resource.
        documentNumber.setText(mContext.getText(R.string.wholesale_document_number_head) +
                wholesales.get(position).getDocumentNumber());
        money.setText(ArithUtil.subZeroAndDot(wholesales.get(position).getMoney() + "") +
                mContext.getText(R.string.yuan));
        // The count is passed as a String, so the resource's placeholder has to accept text; a %d
        // there would throw.
        totalNumber.setText(String.format(mContext.getText(R.string.wholesale_total_number).toString(),
                wholesales.get(position).getNumber() + ""));
        if (weightMode == 0) {
            totalWeight.setText(String.format(mContext.getText(R.string.wholesale_total_weight).toString(),
                    ArithUtil.subZeroAndDot(wholesales.get(position).getWeight() + "")));
        } else {
            // Non-zero mode doubles the weight at scale 2 before formatting. For example, a stored
            // 12.5 becomes 25.
            totalWeight.setText(String.format(mContext.getText(R.string.wholesale_total_weight_sj).toString(),
                    ArithUtil.subZeroAndDot(ArithUtil.mul(wholesales.get(position).getWeight(), 2.0, 2) + "")));
        }
        return convertView;
    }
}
