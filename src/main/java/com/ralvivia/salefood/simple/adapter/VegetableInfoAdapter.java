/*
 * Backs an editable list of TrainVegetables. Each row shows a name and unit label, takes a count
 * in an EditText, opens SettingTrainVegetableActivity for detailed settings and can remove itself.
 * Typed counts are written straight into the row's TrainVegetables object, together with a weight
 * derived from its standard weight, so the shared list holds the live state that getList and
 * getData read back. The settings screen is started for result with the row index, and setItem
 * puts an item back at a given index.
 */
package com.ralvivia.salefood.simple.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.SettingTrainVegetableActivity;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VegetableInfoAdapter extends BaseAdapter {
	private Activity context;
	private List<TrainVegetables> trainVegetables;

	public VegetableInfoAdapter(Activity context, List<TrainVegetables> trainVegetables) {
		this.context = context;
		this.trainVegetables = trainVegetables;
	}

	/**
	 * Builds a map keyed by vegetables id in list order. If two items share an id, the later item
	 * replaces the value but the key keeps the first item's place in the LinkedHashMap.
	 */
	public Map<Long, TrainVegetables> getData() {
		Map<Long, TrainVegetables> trainVegetable = new LinkedHashMap<>();
		for (int i = 0; i < this.trainVegetables.size(); i++) {
			trainVegetable.put(this.trainVegetables.get(i).getVegetablesId(), this.trainVegetables.get(i));
		}
		return trainVegetable;
	}

	public List<TrainVegetables> getList() {
		return this.trainVegetables;
	}

	/**
	 * Replaces the item at index by removing it and inserting at the same spot, then redraws. The
	 * index must be valid for the current list, or remove throws.
	 */
	public void setItem(int index, TrainVegetables trainVegetables) {
		this.trainVegetables.remove(index);
		this.trainVegetables.add(index, trainVegetables);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return trainVegetables.size();
	}

	@Override
	public Object getItem(int position) {
		return trainVegetables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.trainVegetables.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so the TextWatcher below is attached to a new EditText
		// and never stacks on a reused one.
		convertView = LayoutInflater.from(context).inflate(R.layout.vegetables_info_settings, null);
		// 蔬菜名称
		TextView vegetableName = (TextView) convertView.findViewById(R.id.name);
		// 数量单位
		TextView numTabel = (TextView) convertView.findViewById(R.id.num_tabel);
		// 蔬菜数量
		EditText num = (EditText) convertView.findViewById(R.id.num);
		// 蔬菜设置
		TextView setting = (TextView) convertView.findViewById(R.id.setting);
		// 移除
		TextView remove = (TextView) convertView.findViewById(R.id.remove);
		// 列表中的蔬菜
		final TrainVegetables trainVegetablesItem = (TrainVegetables) getItem(position);
		vegetableName.setText(trainVegetablesItem.getVegetablesName());
		numTabel.setText(String.format(context.getResources().getString(R.string.vegetable_num_label),
				trainVegetablesItem.getVegetablesUnit()));
		// A count of 0 leaves the field empty instead of showing 0.
		if (trainVegetablesItem.getNumber() == 0) {
			num.setText("");
		} else {
			num.setText(trainVegetablesItem.getNumber() + "");
		}
		// The watcher is added after the initial setText, so filling in the stored count does not
		// fire it.
		num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field counts as 0; a number too long for an int leaves the number as it
				// was.
				int nums = 0;
				if (s != null && !s.toString().equals("")) {
					try {
						nums = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						return;
					}
				}
				trainVegetablesItem.setNumber(nums);
				// Weight is count times standard weight at scale 2. For example, 3 units with a
				// standard weight of 2.5 give 7.5.
				trainVegetablesItem.setWeight(ArithUtil.mul((double) trainVegetablesItem.getNumber(),
						trainVegetablesItem.getStandardWeight(), 2));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SettingTrainVegetableActivity.class);
				// The row index is sent along with the item and matches setItem's index parameter.
				intent.putExtra("index", position);
				intent.putExtra("trainVegetable", trainVegetablesItem);
				// Every row uses request code 0, so only the index extra tells rows apart.
				context.startActivityForResult(intent, 0);
			}
		});
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured when this row was built. Later items shift up,
				// and notifyDataSetChanged rebuilds the rows so their captured positions line up
				// again.
				trainVegetables.remove(position);
				VegetableInfoAdapter.this.notifyDataSetChanged(); // 实时刷新
			}
		});
		return convertView;
	}

}
