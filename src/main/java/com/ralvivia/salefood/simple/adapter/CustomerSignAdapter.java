/*
 * Backs a checkable list of stall customers for signing, keeping the chosen ones in a map keyed by
 * customer id. getView builds each row from scratch, fills the name, avatar and a status line,
 * ticks the box when the id is in the map, and makes a tap on the row flip both the box and the
 * map entry. setAllChoice adds every current customer to the map, setData swaps the list, and
 * getChoiceCustomers hands the map back to the caller.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 顾客 签约Adapter
 *
 */
public class CustomerSignAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Keyed by getId(), so a customer appears at most once however often it is chosen; created
     * empty in the constructor and never replaced.
     */
    private Map<Long, StallsCustomer> choiceStallsCustomers; // 选中的档口顾客
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after the
     * next notifyDataSetChanged.
     */
    private List<StallsCustomer> stallsCustomers; // 档口顾客

    public CustomerSignAdapter(Context context, List<StallsCustomer> items) {
        mContext = context;
        stallsCustomers = items;
        choiceStallsCustomers = new HashMap<Long, StallsCustomer>();
    }

    @Override
    public int getCount() {
        return stallsCustomers.size();
    }

    @Override
    public Object getItem(int position) {
        return stallsCustomers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        // A new row is inflated on every call and the recycled view is ignored, so each row starts
        // from the layout's own checkbox state and only the code below ticks it.
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.list_customer_sign_item, null);

        TextView otherName = (TextView) view.findViewById(R.id.name);
        TextView otherMessage = (TextView) view.findViewById(R.id.sign);
        RoundAngleImageView s_head = (RoundAngleImageView) view
                .findViewById(R.id.headimg);

        Drawable drawable = mContext.getResources().getDrawable(
                R.drawable.checkbox);
        // setCompoundDrawables draws a drawable only when its bounds are set, so the 20dp square
        // is set first; the graphic then sits on the right side of the CheckBox.
        drawable.setBounds(0, 0, DistanceUtil.dip2px(mContext, 20),
                DistanceUtil.dip2px(mContext, 20));
        CheckBox checkBox = (CheckBox) view
                .findViewById(R.id.checkbox);
        checkBox.setCompoundDrawables(null, null, drawable, null);
        // 姓名
        otherName.setText(stallsCustomers.get(position).getNickName());
        // 头像
        HttpImageLoadTask task = new HttpImageLoadTask(s_head, R.drawable.default_head);
        task.execute(new String[] { UrlUtil.IMG_SERVER_URL, "" });
        // 信用额度
        if (stallsCustomers.get(position).getType() == 1) {
            otherMessage.setVisibility(View.GONE);
        } else {
            if (stallsCustomers.get(position).getSign() == 0) {
                if (stallsCustomers.get(position).getPhone() == null
                        || stallsCustomers.get(position).getPhone().equals("")) {
                    otherMessage.setText(mContext
                            .getText(R.string.customer_sign_no_phone));
                } else {
                    otherMessage.setVisibility(View.GONE);
                }
            } else if (stallsCustomers.get(position).getSign() == 1) {
                if (stallsCustomers.get(position).getPhone() == null
                        || stallsCustomers.get(position).getPhone().equals("")) {
                    otherMessage.setText(mContext
                            .getText(R.string.customer_sign_item_blacklist)
                            + ","
                            + mContext
                            .getText(R.string.customer_sign_no_phone));
                } else {
                    otherMessage.setText(mContext
                            .getText(R.string.customer_sign_item_blacklist));
                }
            } else {
                if (stallsCustomers.get(position).getPhone() == null
                        || stallsCustomers.get(position).getPhone().equals("")) {
                    // The quota is joined to an empty string so it reaches ArithUtil.subZeroAndDot
                    // as text, and the result fills the placeholder in customer_sign_quota_size.
                    otherMessage.setText(String.format(
                            mContext.getText(R.string.customer_sign_quota_size)
                                    .toString(), ArithUtil.subZeroAndDot(""
                                    + stallsCustomers.get(position).getQuota()))
                            + ","
                            + mContext
                            .getText(R.string.customer_sign_no_phone));
                } else {
                    otherMessage.setText(String.format(
                            mContext.getText(R.string.customer_sign_quota_size)
                                    .toString(), ArithUtil.subZeroAndDot(""
                                    + stallsCustomers.get(position).getQuota())));
                }
            }
        }

        // A row is ticked only when its id is already in the map, which is how the ticks come back
        // when rows are rebuilt after setAllChoice or scrolling.
        if (choiceStallsCustomers != null) {
            if (choiceStallsCustomers.containsKey(stallsCustomers
                    .get(position).getId())) {
                checkBox.setChecked(true);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) view
                        .findViewById(R.id.checkbox);
                // The box and the map are flipped together, so the visible tick matches what
                // getChoiceCustomers returns.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    choiceStallsCustomers.remove(stallsCustomers.get(position).getId());
                } else {
                    checkBox.setChecked(true);
                    choiceStallsCustomers.put(stallsCustomers.get(position).getId(),
                            stallsCustomers.get(position));
                }
            }
        });

        return view;
    }

    /**
     * Only the list is replaced; the selection map is kept, so ids chosen before still count as
     * selected and rows with those ids come back ticked.
     */
    public void setData(List<StallsCustomer> stallsCustomers) {
        this.stallsCustomers = stallsCustomers;
        notifyDataSetChanged();
    }

    /**
     * 选中所有档口顾客
     */
    public void setAllChoice() {
        // Adds to the existing selection rather than resetting it; an empty list leaves the map
        // unchanged.
        for (int i = 0; i < stallsCustomers.size(); i++) {
            choiceStallsCustomers.put(stallsCustomers.get(i).getId(),
                    stallsCustomers.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * 获得选中的档口顾客
     */
    public Map<Long, StallsCustomer> getChoiceCustomers() {
        // Returns the adapter's own map, so changes the caller makes to it change which rows are
        // ticked on the next redraw.
        return choiceStallsCustomers;
    }

}
