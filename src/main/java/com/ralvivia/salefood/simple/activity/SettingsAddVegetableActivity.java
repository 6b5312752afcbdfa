/*
 * Shows one train's vegetables as an editable list and submits them to the server. The starting
 * intent supplies a trainId and a SerializableTrainVegetableMap, whose values feed a
 * VegetableInfoAdapter. Single-item edits come back through onActivityResult with result code 3.
 * Back, cancel and the system back key hand the adapter's map back with result code 1, while a
 * successful submit finishes with result code 3 instead.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.VegetableInfoAdapter;
import com.ralvivia.salefood.simple.model.SerializableTrainVegetableMap;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SettingsAddVegetableActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler{
    private LinearLayout backBn;
    private Button confirmBn;
    private Button cancelBn;

    private VegetableInfoAdapter vegetableInfoAdapter;
    private ListView listview;
    /**
     * Train the vegetables belong to, or 0 when the intent has no "trainId"; it is stamped onto
     * every item just before submitting.
     */
    private long trainId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_add_vegetables);

        listview = (ListView) findViewById(R.id.vegetables_info_lv);
        backBn = (LinearLayout) findViewById(R.id.back_bn);
        confirmBn = (Button) findViewById(R.id.confirm);
        cancelBn = (Button) findViewById(R.id.cancel);
        backBn.setOnClickListener(this);
        confirmBn.setOnClickListener(this);
        cancelBn.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.vegetables_selects);

        trainId = getIntent().getLongExtra("trainId", 0);
        SerializableTrainVegetableMap map = (SerializableTrainVegetableMap) getIntent().getSerializableExtra("vegetables");
        Map<Long, TrainVegetables> trainMap = map.getMap();
        List<TrainVegetables> trainVegetables = new ArrayList<>();

        // The list takes the iteration order of the map returned by getMap, so the on-screen order
        // depends on that map.
        Iterator<Map.Entry<Long, TrainVegetables>> entries = trainMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Long, TrainVegetables> entry = entries.next();
            trainVegetables.add(entry.getValue());
        }


        vegetableInfoAdapter = new VegetableInfoAdapter(this, trainVegetables);
        listview.setAdapter(vegetableInfoAdapter);
    }

    /**
     * Wraps the adapter's current data in a new SerializableTrainVegetableMap, so the caller
     * receives edits made here even when the user leaves without submitting.
     */
    public void back () {
        SerializableTrainVegetableMap map = new SerializableTrainVegetableMap();
        map.setMap(vegetableInfoAdapter.getData());
        Intent intent = new Intent();
        intent.putExtra("trainvegetables", map);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is what SettingVegetableActivity sets on confirm, and the adapter replaces the
        // item at the index it returns. Any other code, such as a plain back from that screen,
        // changes nothing.
        if (resultCode == 3) {
            int index = data.getIntExtra("index", -1);
            TrainVegetables trainVegetable = (TrainVegetables) data.getSerializableExtra("trainVegetable");
            vegetableInfoAdapter.setItem(index, trainVegetable);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bn:
                back();
                break;
            case R.id.cancel:
                back();
                break;
            case R.id.confirm:
                submit();
                break;
        }
    }

    /**
     * trainId is set on each item first, so every element of the posted JSON array carries its
     * train; then the whole list goes out in one request serialized by Gson.
     */
    private void submit(){
        List<TrainVegetables> list = vegetableInfoAdapter.getList();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setTrainId(trainId);
        }

        HttpTask httpTask = new HttpTask(this, 0, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.TRAIN_VEGETABLES_ADD_URL, new Gson().toJson(list));
    }

    @Override
    public void taskStart(int i) {

        showLoadingDialog(R.string.submit_loading);
    }

    @Override
    public void taskSuccessful(String s, int i) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jb = parser.parse(s).getAsJsonObject();
        int code = jb.get("code").getAsInt();
        if (code == 200) {
            setResult(3);
            finish();

        } else if (code == 201) {
            restartLogin();

        } else if (code == 211){
            showToast(R.string.data_err);
        }
    }

    @Override
    public void taskFailed(int i) {
        hideLoadingDialog();
        showToast(R.string.net_err);
    }
}
