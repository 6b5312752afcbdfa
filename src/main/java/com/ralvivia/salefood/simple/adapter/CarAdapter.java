/*
 * Shows each Car in the caller's list as a row with its driver name and car number in the car
 * layout, reading that list directly on every call.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Car;

import java.util.List;

public class CarAdapter extends BaseAdapter {
	private Context mContext;
	private List<Car> cars;

	public CarAdapter(Context context, List<Car> cars){
		mContext = context;
		this.cars = cars;
	}
	
	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so callers reach the chosen car through getItem with its
		// position.
		return 0;
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.car, null);
		TextView driverNameView = (TextView) view.findViewById(R.id.driver_name);
		TextView carNumberView = (TextView) view.findViewById(R.id.car_number);

		// Driver name and car number are shown as stored, with no formatting.
		driverNameView.setText(cars.get(position).getDriverName());
		carNumberView.setText(cars.get(position).getCarNumber());

		return view;
	}
}
