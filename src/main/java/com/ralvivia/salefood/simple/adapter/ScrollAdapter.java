/*
 * Builds the rows of a customer arrears statement for PrintCustomerArrearsActivity. Each
 * CustomerCollate becomes one row with two horizontally scrolling parts. The first part lists
 * every vegetable sold with number, weight, price, goods money, other money and their combined
 * value, followed by car money. The second part is shown only when payment, discount or back money
 * add up to more than zero. Both scroll views of each row are handed to the activity through
 * addHViews, so the context passed in has to be that activity.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.PrintCustomerArrearsActivity;
import com.ralvivia.salefood.simple.model.CustomerCollate;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.view.CHScrollView;

import java.util.List;

public class ScrollAdapter extends BaseAdapter {

	private List<CustomerCollate> datas;
	/**
	 * Held as the concrete activity type because getView calls addHViews on it.
	 */
	private PrintCustomerArrearsActivity context;

	public ScrollAdapter(Context context, List<CustomerCollate> datas) {
		// The cast throws ClassCastException if any other Context is passed.
		this.context = (PrintCustomerArrearsActivity) context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CustomerCollate bean = datas.get(position);

		// Inflated anew on each call, so the title and data layouts below start empty and the
		// loops build them up from nothing.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.common_item_hlistview, null);
		
		View vegetablesLayout = convertView.findViewById(R.id.vegetables_layout);
		View moneyLayout = convertView.findViewById(R.id.money_layout);
		LinearLayout topLayout = (LinearLayout)convertView.findViewById(R.id.title_layout);
		LinearLayout bottomLayout = (LinearLayout)convertView.findViewById(R.id.data_layout);
		// With three vegetables, three title views and three data views are added, one pair per
		// vegetable, and each title repeats the row's time.
		if (bean.getVegetables().size()>0){
			for (int i=0;i<bean.getVegetables().size();i++){
				
				View viewTitle = LayoutInflater.from(context).inflate(R.layout.common_item_title, null);
				TextView title0 = (TextView)viewTitle.findViewById(R.id.item_title0);
				TextView title1 = (TextView)viewTitle.findViewById(R.id.item_title1);
				title0.setText(bean.getTime());
				title1.setText(bean.getVegetables().get(i).getName());
				topLayout.addView(viewTitle);
				
				View viewData = LayoutInflater.from(context).inflate(R.layout.common_item_data, null);
				TextView data0 = (TextView)viewData.findViewById(R.id.item_data0);
				TextView data1 = (TextView)viewData.findViewById(R.id.item_data1);
				TextView data2 = (TextView)viewData.findViewById(R.id.item_data2);
				TextView data3 = (TextView)viewData.findViewById(R.id.item_data3);
				TextView data4 = (TextView)viewData.findViewById(R.id.item_data4);
				TextView data5 = (TextView)viewData.findViewById(R.id.item_data5);
				data0.setText(""+bean.getVegetables().get(i).getNumber());
				data1.setText(ArithUtil.subZeroAndDot(bean.getVegetables().get(i).getWeight()+""));
				// Mode 0 prices by unit price with kg_money_unit; any other mode uses the number
				// price and the vegetable's own unit with num_money_unit.
				if (bean.getVegetables().get(i).getMode()==0){
					data2.setText(String.format(context.getResources().getString(R.string.kg_money_unit),
							ArithUtil.subZeroAndDot(bean.getVegetables().get(i).getUnitPrice()+"")));
				}else{
					data2.setText(String.format(context.getResources().getString(R.string.num_money_unit),
							ArithUtil.subZeroAndDot(bean.getVegetables().get(i).getNumPrice()+""),
							bean.getVegetables().get(i).getVegetablesUnit()));
				}
				data3.setText(ArithUtil.subZeroAndDot(bean.getVegetables().get(i).getGoodMoney()+""));
				data4.setText(ArithUtil.subZeroAndDot(bean.getVegetables().get(i).getOtherMoney()+""));
				// The last column combines goods money and other money through ArithUtil.add.
				data5.setText(ArithUtil.subZeroAndDot(ArithUtil.add(Double.valueOf(bean.getVegetables().get(i).getGoodMoney()), Double.valueOf(bean.getVegetables().get(i).getOtherMoney()), 2)+""));
				bottomLayout.addView(viewData);
			}
		}else{
			View viewTitle = LayoutInflater.from(context).inflate(R.layout.common_item_title, null);
			TextView title0 = (TextView)viewTitle.findViewById(R.id.item_title0);
			TextView title1 = (TextView)viewTitle.findViewById(R.id.item_title1);
			title0.setText(bean.getTime());
			title1.setText("");
			topLayout.addView(viewTitle);
			
			View viewData = LayoutInflater.from(context).inflate(R.layout.common_item_data, null);
			TextView data0 = (TextView)viewData.findViewById(R.id.item_data0);
			TextView data1 = (TextView)viewData.findViewById(R.id.item_data1);
			TextView data2 = (TextView)viewData.findViewById(R.id.item_data2);
			TextView data3 = (TextView)viewData.findViewById(R.id.item_data3);
			TextView data4 = (TextView)viewData.findViewById(R.id.item_data4);
			TextView data5 = (TextView)viewData.findViewById(R.id.item_data5);
			data0.setText("");
			data1.setText("");
			data2.setText("");
			data3.setText("");
			data4.setText("");
			data5.setText("");
			bottomLayout.addView(viewData);
		}
		TextView item_data6 = (TextView) convertView
				.findViewById(R.id.item_data6);
		TextView item_data10 = (TextView) convertView
				.findViewById(R.id.item_data10);
		item_data6.setText(ArithUtil.subZeroAndDot(bean.getCarMoney()+""));
		CHScrollView scrollView = (CHScrollView) convertView
				.findViewById(R.id.item_chscroll_scroll);
		// The first scroll view of every row is registered with the activity; since a fresh row is
		// inflated per call, the activity receives a new view each time getView runs.
		context.addHViews(scrollView);
		boolean noCarMoney = false;
		if (bean.getCarMoney()==0){
			noCarMoney = true;
		}
		// Example: car money 0 and no vegetables hides the section; car money 12 and no vegetables
		// shows it, with the blank placeholder and 12 as car money.
		if (bean.getVegetables().size()>0||!noCarMoney){
			vegetablesLayout.setVisibility(View.VISIBLE);
		}else{
			vegetablesLayout.setVisibility(View.GONE);
		}
		
		
		// Payment, discount and back money are combined through ArithUtil.add; a result above zero
		// decides whether the payment section appears.
		double discountMoney = ArithUtil.add(ArithUtil.add(bean.getPaymentMoney(), bean.getDiscountMoney(), 2),bean.getBackMoney(),2);
		LinearLayout topLayoutTwo = (LinearLayout)convertView.findViewById(R.id.title_layout_two);
		if (discountMoney>0){
			// When the payment section exists, the first section's total is arrears combined with
			// discountMoney, while the second section shows arrears alone.
			item_data10.setText(ArithUtil.subZeroAndDot(ArithUtil.add(Double.valueOf(bean.getArrears()),Double.valueOf(discountMoney), 2)+""));
			moneyLayout.setVisibility(View.VISIBLE);
			// Runs exactly once, adding a single title view to the payment section.
			for (int i=0;i<1;i++){
				
				View viewTitle = LayoutInflater.from(context).inflate(R.layout.common_item_title, null);
				TextView title0 = (TextView)viewTitle.findViewById(R.id.item_title0);
				TextView title1 = (TextView)viewTitle.findViewById(R.id.item_title1);
				title0.setText(bean.getTime());
				title1.setText("");
				topLayoutTwo.addView(viewTitle);
				
				TextView item_data6_two = (TextView) convertView
						.findViewById(R.id.item_data6_two);
				TextView item_data10_two = (TextView) convertView
						.findViewById(R.id.item_data10_two);
				// customer_arrears_payment_discount_back receives payment, discount and back money
				// in that order.
				item_data6_two.setText(String.format(context.getResources().getString(R.string.customer_arrears_payment_discount_back),
						ArithUtil.subZeroAndDot(bean.getPaymentMoney()+""),
						ArithUtil.subZeroAndDot(bean.getDiscountMoney()+""),
						ArithUtil.subZeroAndDot(bean.getBackMoney()+"")));
				item_data10_two.setText(ArithUtil.subZeroAndDot(bean.getArrears()+""));
			}
		}else{
			item_data10.setText(ArithUtil.subZeroAndDot(bean.getArrears()+""));
			// With nothing paid, discounted or returned, only arrears are shown and the payment
			// section gets no title and stays hidden.
			moneyLayout.setVisibility(View.GONE);
		}
		
		CHScrollView scrollView2 = (CHScrollView) convertView
				.findViewById(R.id.item_chscroll_scroll_two);
		// The second scroll view is registered even when its section is hidden.
		context.addHViews(scrollView2);
		return convertView;
	}
}
