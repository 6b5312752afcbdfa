/*
 * Builds a new purchase order from a supplier, a list of vegetable rows, freight, other costs and
 * remarks, then posts it as JSON. The line-item list is a TableLayout that updateVegetableList
 * rebuilds from purchaseOrder after every change, with a footer row of totals. Tapping a row opens
 * an editor panel. Two TextWatchers keep price and money in step while the panel is open. The row
 * is written back through confirmChooseEdit when the panel closes. Supplier loading and order
 * submission share one HttpTask callback interface, told apart by task id. Weights are stored as
 * entered in mode 0 and shown doubled in mode 1.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceSupplierAdapter;
import com.ralvivia.salefood.simple.model.PurchaseOrder;
import com.ralvivia.salefood.simple.model.PurchaseOrderVegetables;
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.Supplier;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for its buttons and as the HttpTask handler; every network result
 * comes back through taskStart, taskSuccessful or taskFailed.
 */
public class PurchaseOrderAddActivity extends BaseActivity implements OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Index of the row open in the editor panel, or -1 when none is open. It doubles as a child
     * index of vegetablesList, because the rows come first and the footer is added last.
     */
    private int clickindex ;
    /**
     * Money of the row being edited. The two watchers and the radio listener update it,
     * changeBackground seeds it from the stored row, and confirmChooseEdit writes it back to the
     * row.
     */
    private double moneyValue = 0 ;
    private List<Supplier> suppliers;
    private Supplier choiceSupplier;
    private RadioButton numberRadio;
    private RadioButton weightRadio;
    private CustomListDialog supplierDialog;
    /**
     * Pricing mode of the row being edited: 0 prices by weight, 1 prices by count. It is set only
     * by the weight/number radio listener and is copied into the row on confirm.
     */
    private int mode;
    /**
     * The row being edited. It is set by changeBackground and cleared by confirmChooseEdit after
     * it has been written back into the list.
     */
    private PurchaseOrderVegetables chooseVegetable;
    private TableLayout vegetablesList;
    private TextView moneyText;
    private EditText remarksEdit;
    /**
     * The order being built. Its vegetables list stays null until the first selection comes back
     * in onActivityResult, which is why readers check it for null.
     */
    private PurchaseOrder purchaseOrder;
    private TextView numberUnit;
    private EditText packageMoneyEdit;
    private EditText weightEdit;
    private EditText numberEdit;
    private TextView weightUnitText;
    private RadioGroup modeRadio;
    private RadioButton kgRadio;
    private RadioButton jinRadio;
    /**
     * Display unit for weights: 0 shows stored weights as they are, 1 shows them multiplied by 2.
     * Prices per weight unit are scaled to match.
     */
    private int weightMode;
    private EditText freightEdit;
    private EditText otherEdit;
    private EditText priceEdit;
    private TextView priceUnit;
    private EditText moneyEdit;
    private EditText weighMoneyEdit;
    /**
     * Editor panel for one row. It is visible only while clickindex points at a row.
     */
    private View selfSupportWeightInfo;
	private EditText supplierEdit;
	private TextView supplierBn;
	/**
	 * Sent with the order on submit; it stays -1 when the launching intent carried no "trainId"
	 * extra.
	 */
	private long trainId;
	/**
	 * Task ids handed to HttpTask and switched on in the three callbacks, so each response reaches
	 * the right handler.
	 */
	private static final int LOADING_SUPPLIER = 0;
	private static final int SUBMIT = 1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);
        clickindex = -1 ;
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.purchase_order_add_title);
        Intent intent = getIntent();
        // getLongExtra returns the -1 default when the extra is absent.
        trainId = intent.getLongExtra("trainId", -1);
        purchaseOrder = new PurchaseOrder();
        supplierBn = (TextView) findViewById(R.id.supplier_bn);
        supplierBn.setOnClickListener(this);
        supplierEdit = (EditText) findViewById(R.id.supplier_edit);
        moneyText = (TextView) findViewById(R.id.self_support_money) ;
        findViewById(R.id.back_bn).setOnClickListener(this);
        freightEdit = (EditText) findViewById(R.id.self_support_freight);
        otherEdit = (EditText) findViewById(R.id.self_support_other);
        vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);
        Button confirmButton = (Button) findViewById(R.id.confirm_bn);
        Button cancelButton = (Button) findViewById(R.id.cancel_bn);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        remarksEdit = (EditText) findViewById(R.id.self_support_remarks);

        modeRadio = (RadioGroup) findViewById(R.id.mode_radio);
        // Switching the weight unit only changes how rows are shown. updateVegetableList reformats
        // every row and the totals, and stored weights are left as they are.
        modeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.kg_radio){
                    weightMode=0;
                    updateVegetableList();
                }else if (checkedId==R.id.jin_radio){
                    weightMode=1;
                    updateVegetableList();
                }
            }
        });
        kgRadio = (RadioButton) findViewById(R.id.kg_radio);
        jinRadio = (RadioButton) findViewById(R.id.jin_radio);
        // Each radio button gets its own drawable instance, with bounds set to a 20 dp square
        // through DistanceUtil.
        Drawable drawableLeft = getResources().getDrawable(R.drawable.radio);
        drawableLeft.setBounds(0, 0, DistanceUtil.dip2px(this, 20), DistanceUtil.dip2px(this, 20));
        Drawable drawableLeft2 = getResources().getDrawable(R.drawable.radio);
        drawableLeft2.setBounds(0, 0, DistanceUtil.dip2px(this, 20), DistanceUtil.dip2px(this, 20));
        kgRadio.setCompoundDrawables(drawableLeft, null, null, null);
        jinRadio.setCompoundDrawables(drawableLeft2, null, null, null);
        // Checking this button fires the mode listener above, which runs updateVegetableList. The
        // views it uses (moneyText, freightEdit, otherEdit, vegetablesList) are already looked up
        // before this point.
        kgRadio.setChecked(true);

        // Freight and other costs are added into the grand total, so each keystroke recomputes it
        // without rebuilding the row list.
        freightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateMoney();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        otherEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateMoney();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        selfSupportWeightInfo = (View) findViewById(R.id.self_support_weight_info);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        weightRadio = (RadioButton) findViewById(R.id.weight_model);
        numberRadio = (RadioButton) findViewById(R.id.number_model);
        Drawable drawableLeft3 = getResources().getDrawable(R.drawable.radio);
        drawableLeft3.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawableLeft4 = getResources().getDrawable(R.drawable.radio);
        drawableLeft4.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        weightRadio.setCompoundDrawables(drawableLeft3, null, null, null);
        numberRadio.setCompoundDrawables(drawableLeft4, null, null, null);
        // Runs when the user switches the open row between weight and count pricing, or when
        // changeBackground checks a radio to match the row. It recomputes moneyValue from the
        // current price and the quantity that fits the new mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String priceStr = priceEdit.getText().toString();

                double price = 0;
                // Double.parseDouble throws on "" and on a lone ".", so both count as an empty
                // field with value 0.
                if (priceStr != null && !priceStr.equals("") && !priceStr.equals(".")){
                    price = Double.parseDouble(priceStr);
                }
                if (checkedId == R.id.weight_model) {
                    mode = 0;

                    String weightValueStr = weightEdit.getText().toString();
                    if (weightValueStr != null && !weightValueStr.equals("") && !weightValueStr.equals(".")) {
                        // Example: a price of 3 and a weight of 4 give a moneyValue of 12.
                        moneyValue = ArithUtil.mul(price, Double.parseDouble(weightValueStr),0);
                    } else {
                        moneyValue = 0;
                    }

                    if(weightMode==0) {
                        priceUnit.setText(R.string.wholesale_unit_price_info_one_label_kg);
                    } else {
                        priceUnit.setText(R.string.wholesale_unit_price_info_one_label_jin);
                    }
                } else if (checkedId == R.id.number_model) {
                    mode = 1;

                    String numberValueStr = numberEdit.getText().toString();
                    if (numberValueStr != null && !numberValueStr.equals("") && !numberValueStr.equals(".")) {
                        moneyValue = ArithUtil.mul(price,Integer.parseInt(numberValueStr),0);
                    } else {
                        moneyValue = 0;
                    }

                    // The unit comes from chooseVegetable. changeBackground sets that field before
                    // it checks this radio, so the unit is available when this line runs.
                    priceUnit.setText(String.format(getResources().getString(R.string.money_unit), chooseVegetable.getVegetablesUnit()));
                }

                // A zero result clears the money field instead of showing 0, matching how the
                // other editor fields show empty values.
                if (moneyValue != 0){
                    moneyEdit.setText(ArithUtil.subZeroAndDot(moneyValue + ""));
                }else{
                    moneyEdit.setText("");
                }
            }
        });

        weightUnitText = (TextView) findViewById(R.id.weight_unit);
        weightEdit = (EditText) findViewById(R.id.weight);
        numberEdit = (EditText) findViewById(R.id.number);
        numberUnit = (TextView) findViewById(R.id.number_unit);
        weighMoneyEdit = (EditText) findViewById(R.id.weigh_money);
        packageMoneyEdit = (EditText) findViewById(R.id.package_money);
        priceEdit = (EditText) findViewById(R.id.price);
        priceUnit = (TextView) findViewById(R.id.price_unit);
        moneyEdit = (EditText) findViewById(R.id.money);
        findViewById(R.id.choose_confirm_bn).setOnClickListener(this);

        // Receives the supplier-changed broadcast so the supplier list can be reloaded. onDestroy
        // unregisters this receiver.
        IntentFilter filter= new IntentFilter();
        filter.addAction(BroadcastUtil.SUPPLIER_UPDATE);
        registerReceiver(myReceiver, filter);

        // The dialog is built once here. Its list is filled only after suppliers have been loaded.
        initSupplierDialog();
        updateVegetableList();
    }

    /**
     * Fetches the supplier list with the user's token. The response is handled in
     * initSupplierSuccess, which stores the list and opens the chooser.
     */
    private void loadSupplier(){
        HttpTask task = new HttpTask(this, LOADING_SUPPLIER);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_SUPPLIER_URL);
    }

    /**
     * Sets up the supplier chooser. Typing filters the cached suppliers, the right-hand action
     * opens SupplierAddActivity, and picking an item sets choiceSupplier and fills the supplier
     * field.
     */
    private void initSupplierDialog(){
        supplierDialog = new CustomListDialog(this);
        supplierDialog.setRightShow();
        supplierDialog.setRightText(R.string.supplier_add);
        supplierDialog.searchHint(R.string.search_supplier);
        supplierDialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void searchChange(CustomListDialog customListDialog, String text) {
                // Filters with String.contains on the nick name, which is case-sensitive. Empty
                // search text matches every supplier.
                List<Supplier> suppliersArray = new ArrayList<Supplier>();
                for(int i=0;i<suppliers.size();i++){
                    if(suppliers.get(i).getNickName().contains(text)){
                        suppliersArray.add(suppliers.get(i));
                    }
                }
                ChoiceSupplierAdapter adapter = new ChoiceSupplierAdapter(PurchaseOrderAddActivity.this, suppliersArray);
                customListDialog.setAdapter(adapter);
            }

            @Override
            public void onRightClick(CustomListDialog customListDialog) {
                Intent intent = new Intent();
                intent.setClass(PurchaseOrderAddActivity.this, SupplierAddActivity.class);
                // The current search text is handed to SupplierAddActivity as its "name" extra.
                intent.putExtra("name", customListDialog.searchText());
                startActivity(intent);
            }

            @Override
            public void onItemClick(CustomListDialog customListDialog, Object object) {
                Supplier Supplier = (Supplier) object;
                choiceSupplier = Supplier;
                supplierEdit.setText(choiceSupplier.getNickName());
                customListDialog.dismiss();
            }
        });
    }

    /**
     * Reapplies the dialog's current search text to the cached list before showing it, so a reload
     * keeps the filter the user had typed.
     */
    private void choiceSupplier(){
        String searchS = supplierDialog.searchText();
        List<Supplier> suppliersArray = new ArrayList<Supplier>();
        for(int i=0;i<suppliers.size();i++){
            if(suppliers.get(i).getNickName().contains(searchS)){
                suppliersArray.add(suppliers.get(i));
            }
        }
        ChoiceSupplierAdapter adapter = new ChoiceSupplierAdapter(this, suppliersArray);
        supplierDialog.setAdapter(adapter);
        // Also called after a reload while the dialog is already open; the dialog then gets the
        // new adapter and is not shown a second time.
        if(!supplierDialog.isShowing()) {
            supplierDialog.show();
        }
    }

    /**
     * Recomputes only the grand total: the sum of row money, plus each row's package money and
     * weigh money, plus the other and freight fields. It does not rebuild the row views.
     */
    private void updateMoney(){
        List<PurchaseOrderVegetables> purchaseVegetables = purchaseOrder.getVegetables();
        double m=0;
        double v=0;
        double freightMoney=0;
        double otherMoney=0;
        double totalMoney=0;
        if(purchaseVegetables!=null){
            double weightTotal=0;
            double numberTotal=0;
            for (int i = 0; i < purchaseOrder.getVegetables().size(); i++) {
                PurchaseOrderVegetables eachPurchaseVegetables = purchaseOrder.getVegetables().get(i);
                numberTotal=numberTotal+eachPurchaseVegetables.getNumber();
                weightTotal=ArithUtil.add(weightTotal , eachPurchaseVegetables.getWeight(),2);
                m=ArithUtil.add(m , eachPurchaseVegetables.getMoney(),0);
                v=ArithUtil.add(v , ArithUtil.add(eachPurchaseVegetables.getPackageMoney(),eachPurchaseVegetables.getWeighMoney(),0) ,0);
            }
        }
        if (freightEdit.getText().toString()!=null&&!freightEdit.getText().toString().equals("")&&!freightEdit.getText().toString().equals(".")){
            freightMoney= Double.parseDouble(freightEdit.getText().toString());
        }
        if (otherEdit.getText().toString()!=null&&!otherEdit.getText().toString().equals("")&&!otherEdit.getText().toString().equals(".")){
            otherMoney= Double.parseDouble(otherEdit.getText().toString());
        }
        // Example: rows with money 12 and 8, package 1 and weigh 2 on the first, freight 5 and
        // other 0 give 12 + 8 + 3 + 5 = 28.
        totalMoney=ArithUtil.add(m, v,0);
        totalMoney = ArithUtil.add(totalMoney ,ArithUtil.add(otherMoney,freightMoney,0), 0);
        moneyText.setText(ArithUtil.subZeroAndDot(totalMoney+""));
    }

    /**
     * Rebuilds the whole table from purchaseOrder. Each row gets its own click and remove
     * listeners, then the footer with totals goes last. It also refreshes the grand total, using
     * the same sum as updateMoney.
     */
    private void updateVegetableList() {
        // Clearing and re-adding every view keeps child indexes equal to list indexes, which
        // changeBackground and the choose-confirm button rely on.
        vegetablesList.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        View bottomView = layoutInflater.inflate(R.layout.sell_support_add_bottom, null);
        bottomView.findViewById(R.id.add_vegetables).setOnClickListener(this);
        double totalMoneyMe=0;
        double totalWeight=0;
        int totalNumber=0;
        double totalOtherMoney=0;
        if (purchaseOrder.getVegetables() != null) {
            for (int i = 0; i < purchaseOrder.getVegetables().size(); i++) {
                PurchaseOrderVegetables eachPurchaseVegetables = purchaseOrder.getVegetables().get(i);
                totalNumber=totalNumber+eachPurchaseVegetables.getNumber();
                totalWeight=ArithUtil.add(totalWeight, eachPurchaseVegetables.getWeight(),2);
                totalMoneyMe=ArithUtil.add(totalMoneyMe, eachPurchaseVegetables.getMoney(),0);
                totalOtherMoney=ArithUtil.add(totalOtherMoney,ArithUtil.add(eachPurchaseVegetables.getPackageMoney(),eachPurchaseVegetables.getWeighMoney(),0),0);
                // A final copy of the loop index, captured by the row's click and remove
                // listeners.
                final int index = i;
                View profile = layoutInflater.inflate(R.layout.sell_support_add_item, null);
                TextView name = (TextView) profile.findViewById(R.id.name);
                final TextView price = (TextView) profile.findViewById(R.id.price);
                TextView remove = (TextView) profile.findViewById(R.id.remove);
                TextView weight = (TextView) profile.findViewById(R.id.weight);
                TextView otherMoney = (TextView) profile.findViewById(R.id.other_money);
                TextView money = (TextView) profile.findViewById(R.id.money);

                name.setText(eachPurchaseVegetables.getVegetablesName());

                // In mode 1 the shown weight is the stored weight times 2; for example, a stored
                // weight of 2.5 is shown as 5.
                if(weightMode==0){
                    weight.setText(String.format(this.getText(R.string.jian_and_kg).toString(), eachPurchaseVegetables.getNumber() + "", eachPurchaseVegetables.getVegetablesUnit(), ArithUtil.subZeroAndDot(eachPurchaseVegetables.getWeight() + "")));
                }else{
                    weight.setText(String.format(this.getText(R.string.jian_and_jin).toString(), eachPurchaseVegetables.getNumber() + "", eachPurchaseVegetables.getVegetablesUnit(),
                            ArithUtil.subZeroAndDot(ArithUtil.mul(eachPurchaseVegetables.getWeight(),2,2) + "")));
                }
                // The shown unit price is derived as money divided by the quantity that fits the
                // row's mode, and a zero quantity shows a price of 0.
                if (eachPurchaseVegetables.getMode() == 0) {
                    if (eachPurchaseVegetables.getWeight() != 0) {
                        if(weightMode==0) {
                            double singlePrice = ArithUtil.div(eachPurchaseVegetables.getMoney(), eachPurchaseVegetables.getWeight(), 2);
                            price.setText(String.format(this.getText(R.string.kg_money_unit).toString(), ArithUtil.subZeroAndDot(singlePrice + "")));
                        }else{
                            // Example: money 12 and stored weight 4 show 3 per unit in mode 0, and
                            // 12 / 8 = 1.5 in mode 1.
                            double singlePrice = ArithUtil.div(eachPurchaseVegetables.getMoney(), ArithUtil.mul(eachPurchaseVegetables.getWeight(),2,2), 2);
                            price.setText(String.format(this.getText(R.string.jin_money_unit).toString(), ArithUtil.subZeroAndDot(singlePrice + "")));

                        }
                    } else {
                        if(weightMode==0) {
                            price.setText(String.format(this.getText(R.string.kg_money_unit).toString(), 0));
                        }else{
                            price.setText(String.format(this.getText(R.string.jin_money_unit).toString(), 0));
                        }
                    }
                } else {
                    if (eachPurchaseVegetables.getNumber() != 0) {
                        double singlePrice = ArithUtil.div(eachPurchaseVegetables.getMoney(), eachPurchaseVegetables.getNumber(), 2);
                        price.setText(String.format(this.getText(R.string.num_money_unit).toString(), ArithUtil.subZeroAndDot(singlePrice + ""), eachPurchaseVegetables.getVegetablesUnit()));
                    } else {
                        price.setText(String.format(this.getText(R.string.num_money_unit).toString(), 0, eachPurchaseVegetables.getVegetablesUnit()));
                    }
                }

                money.setText(ArithUtil.subZeroAndDot(eachPurchaseVegetables.getMoney() + ""));
                otherMoney.setText(ArithUtil.subZeroAndDot(ArithUtil.add(eachPurchaseVegetables.getPackageMoney(),eachPurchaseVegetables.getWeighMoney(),0) + ""));

                // Tapping a row opens it in the editor, or closes and saves it if it is already
                // open.
                profile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeBackground(index);
                    }
                });
                remove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Removing the open row closes the editor; removing an earlier row
                        // moves clickindex with the open row.
                        if (clickindex == index) {
                            selfSupportWeightInfo.setVisibility(View.GONE);
                            numberEdit.removeTextChangedListener(textWatcher);
                            weightEdit.removeTextChangedListener(textWatcher);
                            priceEdit.removeTextChangedListener(textWatcher);
                            moneyEdit.removeTextChangedListener(textMoneyWatcher);
                            clickindex = -1;
                        } else if (clickindex > index) {
                            clickindex--;
                        }
                        // The list index is removed only after clickindex has been adjusted. The
                        // rebuild then gives every remaining row a fresh index.
                        purchaseOrder.getVegetables().remove(index);
                        updateVegetableList();
                    }
                });
                vegetablesList.addView(profile);
            }
        }
        // Footer totals use the same sums as the rows. The count is labelled with a generic unit
        // because rows may use different units.
        TextView total_weight = (TextView) bottomView.findViewById(R.id.total_weight);
        TextView total_money = (TextView) bottomView.findViewById(R.id.total_money);
        TextView total_other_money = (TextView) bottomView.findViewById(R.id.total_other_money);

        if(weightMode==0){
            total_weight.setText(String.format(this.getText(R.string.jian_and_kg).toString() , totalNumber+"",this.getResources().getString(R.string.numbers_label),ArithUtil.subZeroAndDot(totalWeight+"")));
        }else{
            total_weight.setText(String.format(this.getText(R.string.jian_and_jin).toString() , totalNumber+"",this.getResources().getString(R.string.numbers_label),ArithUtil.subZeroAndDot(ArithUtil.mul(totalWeight,2,2)+"")));
        }
        total_money.setText(ArithUtil.subZeroAndDot(totalMoneyMe+""));
        total_other_money.setText(ArithUtil.subZeroAndDot(totalOtherMoney+""));

        double freightMoney=0;
        double otherMoney=0;
        double totalMoney=0;
        if (freightEdit.getText().toString()!=null&&!freightEdit.getText().toString().equals("")&&!freightEdit.getText().toString().equals(".")){
            freightMoney= Double.parseDouble(freightEdit.getText().toString());
        }
        if (otherEdit.getText().toString()!=null&&!otherEdit.getText().toString().equals("")&&!otherEdit.getText().toString().equals(".")){
            otherMoney= Double.parseDouble(otherEdit.getText().toString());
        }
        // Same sum as updateMoney, so whichever of the two runs last leaves the same grand total.
        totalMoney=ArithUtil.add(totalMoneyMe, totalOtherMoney,0);
        totalMoney = ArithUtil.add(totalMoney ,ArithUtil.add( otherMoney,freightMoney,0), 0);
        moneyText.setText(ArithUtil.subZeroAndDot(totalMoney+""));
        // The footer is always the last child, which is why the highlight loop in changeBackground
        // stops one child short.
        vegetablesList.addView(bottomView);
    }

    /**
     * Attached to the number, weight and price fields while a row is open. Any change recomputes
     * money as price times the quantity for the current mode, using the weight as shown in the
     * current unit.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String priceStr = priceEdit.getText().toString();
            double price = 0;
            if (priceStr != null && !priceStr.equals("") && !priceStr.equals(".")) {
                price = Double.parseDouble(priceStr.toString());
            }
            if (mode == 0) {
                String weightValueStr = weightEdit.getText().toString();

                if (weightValueStr != null && !weightValueStr.equals("") && !weightValueStr.equals(".")) {
                    moneyValue = ArithUtil.mul(price,Double.parseDouble(weightValueStr),0);
                } else {
                    moneyValue = 0;
                }
            } else {
                String numberValueStr = numberEdit.getText().toString();
                if (numberValueStr != null && !numberValueStr.equals("") && !numberValueStr.equals(".")) {
                    moneyValue = ArithUtil.mul(price,Integer.parseInt(numberValueStr),0);
                } else {
                    moneyValue = 0;
                }
            }
            // textMoneyWatcher is detached while money is written. Otherwise writing money would
            // recompute price, which would fire this watcher again in a loop.
            moneyEdit.removeTextChangedListener(textMoneyWatcher);
            if (moneyValue != 0){
                moneyEdit.setText(ArithUtil.subZeroAndDot(moneyValue + ""));
            }else{
                moneyEdit.setText("");
            }
            moneyEdit.addTextChangedListener(textMoneyWatcher);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Attached to the money field while a row is open. Editing money recomputes the unit price as
     * money divided by the quantity for the current mode.
     */
    TextWatcher textMoneyWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String moneyStr = moneyEdit.getText().toString();
            if (moneyStr != null && !moneyStr.equals("") && !moneyStr.equals(".")) {
                moneyValue = Double.parseDouble(moneyStr.toString());
            } else {
                moneyValue = 0;
            }
            double unitPirce = 0;
            if (mode == 0) {
                String weightValueStr = weightEdit.getText().toString();

                // A zero or empty quantity leaves the unit price at 0, which clears the price
                // field instead of dividing by zero. For example, money 12 and weight 4 give a
                // price of 3.
                if (weightValueStr != null && !weightValueStr.equals("") && !weightValueStr.equals(".")&&Double.parseDouble(weightValueStr)!=0) {
                    unitPirce = ArithUtil.div(moneyValue,Double.parseDouble(weightValueStr),2);
                }
            } else {
                String numberValueStr = numberEdit.getText().toString();
                if (numberValueStr != null && !numberValueStr.equals("") && !numberValueStr.equals(".")&&Integer.parseInt(numberValueStr)!=0) {
                    unitPirce = ArithUtil.div(moneyValue,Integer.parseInt(numberValueStr),2);
                }
            }
            // textWatcher is detached for the same reason as in textWatcher: writing the price
            // must not recompute money.
            priceEdit.removeTextChangedListener(textWatcher);
            if (unitPirce != 0){
                priceEdit.setText(ArithUtil.subZeroAndDot(unitPirce + ""));
            }else{
                priceEdit.setText("");
            }
            priceEdit.addTextChangedListener(textWatcher);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Toggles the editor for a row. Tapping the open row saves it and closes the panel. Tapping
     * another row highlights it, fills the editor from the stored values and attaches the
     * watchers.
     */
    public void changeBackground(int index){
        // The closing path saves through confirmChooseEdit before resetting clickindex, because
        // confirmChooseEdit reads clickindex to know which list entry to replace.
        if (clickindex==index){
            vegetablesList.getChildAt(index).setBackgroundColor(getResources().getColor(R.color.white));
            selfSupportWeightInfo.setVisibility(View.GONE);
            confirmChooseEdit();
            clickindex = -1 ;
        }else if (clickindex!=index){
            View profile = vegetablesList.getChildAt(index);
            clickindex = index ;
            // Stops before the last child so the footer keeps its own background.
            for (int i=0;i<vegetablesList.getChildCount()-1;i++){
                vegetablesList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
            }
            profile.setBackgroundColor(getResources().getColor(R.color.light_grey));
            selfSupportWeightInfo.setVisibility(View.VISIBLE);
            // Must be set before the radio below is checked, because the radio listener reads
            // chooseVegetable's unit in count mode.
            chooseVegetable = purchaseOrder.getVegetables().get(index);
            if (chooseVegetable.getMode()==0){
                weightRadio.setChecked(true);
                if (weightMode == 0) {
                    if (chooseVegetable.getMoney() != 0 && chooseVegetable.getWeight()!=0) {
                        priceEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(chooseVegetable.getMoney(), chooseVegetable.getWeight(), 2) + ""));
                    } else {
                        priceEdit.setText("");
                    }
                } else {
                    if (chooseVegetable.getMoney() != 0 && chooseVegetable.getWeight()!=0) {
                        priceEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(chooseVegetable.getMoney(), ArithUtil.mul(chooseVegetable.getWeight(),2,2), 2) + ""));
                    } else {
                        priceEdit.setText("");
                    }
                }
            }else{
                numberRadio.setChecked(true);
                if (chooseVegetable.getMoney() != 0 && chooseVegetable.getNumber()!=0) {
                    priceEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(chooseVegetable.getMoney(), chooseVegetable.getNumber(), 2) + ""));
                } else {
                    priceEdit.setText("");
                }
            }

            // Seeds moneyValue from the stored row so that saving without touching money keeps the
            // same amount.
            moneyValue = chooseVegetable.getMoney() ;

            // The watchers are added only at the end of initData, so filling the fields here does
            // not start recomputation.
            initData();
        }
    }
    /**
     * Copies the chosen row into the editor fields, showing zeros as empty. Weight and unit labels
     * follow weightMode. The watchers are attached last, after every field is filled.
     */
    private void initData() {
        if(weightMode==0) {
            weightUnitText.setText(R.string.kg_text);
            if(chooseVegetable.getWeight() != 0){
                weightEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable.getWeight() + ""));
            }else{
                weightEdit.setText("");
            }
            priceUnit.setText(R.string.wholesale_unit_price_info_one_label_kg);
        }else{
            weightUnitText.setText(R.string.jin_text);
            if(chooseVegetable.getWeight() != 0){
                // The stored weight is doubled for mode 1, the reverse of the halving in
                // confirmChooseEdit.
                weightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(chooseVegetable.getWeight(),2,2) + ""));
            }else{
                weightEdit.setText("");
            }
            priceUnit.setText(R.string.wholesale_unit_price_info_one_label_jin);
        }

        if(chooseVegetable.getNumber() != 0){
            numberEdit.setText(chooseVegetable.getNumber() + "");
        } else {
            numberEdit.setText("");
        }
        numberUnit.setText(chooseVegetable.getVegetablesUnit());

        if(chooseVegetable.getWeighMoney() != 0){
            weighMoneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable.getWeighMoney() + ""));
        }else{
            weighMoneyEdit.setText("");
        }

        if(chooseVegetable.getPackageMoney() != 0){
            packageMoneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable.getPackageMoney() + ""));
        }else{
            packageMoneyEdit.setText("");
        }

        if (chooseVegetable.getMoney()!=0){
            moneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable.getMoney() + ""));
        }else{
            moneyEdit.setText("");
        }

        // Attached after the fields are filled so that loading a row does not rewrite its price or
        // money.
        numberEdit.addTextChangedListener(textWatcher);
        weightEdit.addTextChangedListener(textWatcher);
        priceEdit.addTextChangedListener(textWatcher);
        moneyEdit.addTextChangedListener(textMoneyWatcher);
    }

    /**
     * Reads the editor fields back into chooseVegetable, replaces the list entry at clickindex,
     * and rebuilds the table. Callers must still have clickindex pointing at the open row when
     * they call it.
     */
    private void confirmChooseEdit() {
        String numberStr = numberEdit.getText().toString() ;
        int number = 0 ;
        // An empty number field counts as 0.
        if(numberStr!=null&&!numberStr.equals("")) number = Integer.parseInt(numberStr) ;

        String weightStr = weightEdit.getText().toString();
        double weight = 0 ;
        if (weightStr != null && !weightStr.equals("") && !weightStr.equals(".")) {
            weight = Double.parseDouble(weightStr);
            // Converts a mode 1 entry back to the stored unit; for example, typing 7 stores 3.5.
            if(weightMode==1){
                weight = ArithUtil.div(weight,2,2);
            }
        }

        String weighMoneyStr = weighMoneyEdit.getText().toString();
        double weighMoney = 0 ;
        if (weighMoneyStr != null && !weighMoneyStr.equals("") && !weighMoneyStr.equals(".")) {
            weighMoney = Double.parseDouble(weighMoneyStr) ;
        }

        String packageMoneyStr= packageMoneyEdit.getText().toString() ;
        double packageMoney = 0 ;
        if (packageMoneyStr != null && !packageMoneyStr.equals("") && !packageMoneyStr.equals(".")) {
            packageMoney = Double.parseDouble(packageMoneyStr) ;
        }

        chooseVegetable.setNumber(number);
        chooseVegetable.setWeight(weight);
        chooseVegetable.setPackageMoney(packageMoney);
        chooseVegetable.setWeighMoney(weighMoney);
        // Money comes from moneyValue, the value the watchers and radio listener kept current,
        // rather than from reparsing the money field.
        chooseVegetable.setMoney(moneyValue);
        if (mode == 0) {
            chooseVegetable.setMode(0);
        } else {
            chooseVegetable.setMode(1);
        }


        // Replacing the entry at the same index keeps the row's position in the order.
        purchaseOrder.getVegetables().remove(clickindex);
        purchaseOrder.getVegetables().add(clickindex,chooseVegetable);
        // Cleared so that no later edit can reach the saved row until changeBackground picks a row
        // again.
        chooseVegetable=null;
        updateVegetableList();
    }


   /**
    * Handles the supplier-update broadcast: the supplier list is fetched again and the chooser is
    * reopened with the new data.
    */
   private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // reload suppliers when the supplier list changed
            if (intent.getAction().equals(BroadcastUtil.SUPPLIER_UPDATE)){
                loadSupplier();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
       	    case R.id.back_bn:
                finish();
                break;
            case R.id.supplier_bn:
            	// Suppliers are fetched on the first tap; after that, the cached list is reused
            	// until a supplier-update broadcast reloads it.
            	if(suppliers == null){
            		loadSupplier();
            	}else{
            		choiceSupplier();
            	}
                break;
            case R.id.add_vegetables:
                Intent intentVegetable = new Intent();
                intentVegetable.setClass(this, ChoiceSelfVegetableActivity.class);
                // The picked vegetables come back in onActivityResult, which acts only on result
                // code 1.
                startActivityForResult(intentVegetable, 0);
                break;
            case R.id.choose_confirm_bn:
                // Restores the open row's background, detaches all watchers and hides the panel,
                // then saves. clickindex is reset only after confirmChooseEdit has used it.
                vegetablesList.getChildAt(clickindex).setBackgroundColor(getResources().getColor(R.color.white));
                numberEdit.removeTextChangedListener(textWatcher);
                weightEdit.removeTextChangedListener(textWatcher);
                priceEdit.removeTextChangedListener(textWatcher);
                moneyEdit.removeTextChangedListener(textMoneyWatcher);
                selfSupportWeightInfo.setVisibility(View.GONE);
                confirmChooseEdit();
                clickindex = -1 ;
                break;
            case R.id.confirm_bn:
            	submit();
                break;
            case R.id.cancel_bn:
                finish();
                break;
        }
    }
    
    /**
     * Requires a supplier and at least one row. It then copies the weight mode, supplier id,
     * freight, other costs, trainId and remarks into the order and posts it as JSON.
     */
    private void submit(){
        if (choiceSupplier == null) {
            showToast(R.string.self_support_supplier_not);
            return;
        }
        if (purchaseOrder.getVegetables() == null || purchaseOrder.getVegetables().size() == 0) {
            showToast(R.string.self_support_vegetable_not);
            return;
        }
        // The weight mode is sent with the order; the stored weights themselves are always in the
        // unconverted unit.
        purchaseOrder.setWeightMode(weightMode);
        purchaseOrder.setSupplierId(choiceSupplier.getId());

        double freight = 0;
        double other = 0;
        if (freightEdit.getText().toString()!=null&&!freightEdit.getText().toString().equals("")&&!freightEdit.getText().toString().equals(".")){
            freight= Double.parseDouble(freightEdit.getText().toString());
        }

        if (otherEdit.getText().toString()!=null&&!otherEdit.getText().toString().equals("")&&!otherEdit.getText().toString().equals(".")){
            other= Double.parseDouble(otherEdit.getText().toString());
        }

        purchaseOrder.setFreightMoney(freight);
        purchaseOrder.setTrainId(trainId);
        purchaseOrder.setOtherMoney(other);
        purchaseOrder.setRemarks(remarksEdit.getText().toString());

        HttpTask task = new HttpTask(this, SUBMIT, 1);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        // The whole order, rows included, is serialized by Gson and sent as the request body.
        task.execute(UrlUtil.PURCHASE_ORDER_ADD_URL, new Gson().toJson(purchaseOrder));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            // The picked vegetables arrive in a serializable map; only its values are used.
            SerializableVegetableMap vegetablesMap = (SerializableVegetableMap) data.getSerializableExtra("vegetables");
            Collection<Vegetables> map= vegetablesMap.getMap().values();
             Iterator it=map.iterator();
            while(it.hasNext()){
              Vegetables vegetable = (Vegetables) it.next();
                  // New rows start at zero quantities and money, priced by weight, so the user
                  // fills them in through the editor.
                  PurchaseOrderVegetables purchaseVegetables = new PurchaseOrderVegetables();

                  purchaseVegetables.setNumber(0);
                  purchaseVegetables.setWeight(0.0);
                  purchaseVegetables.setVegetablesId(vegetable.getId());
                  purchaseVegetables.setVegetablesName(vegetable.getName());
                  purchaseVegetables.setVegetablesUnit(vegetable.getUnit());
                  purchaseVegetables.setPackageMoney(0.0);
                  purchaseVegetables.setWeighMoney(0.0);
                  purchaseVegetables.setMode(0);
                  purchaseVegetables.setMoney(0.0);
                  // Creates the list on the first selection, since the order starts without one.
                  if (purchaseOrder.getVegetables() == null) {
                      List<PurchaseOrderVegetables> listPV = new ArrayList<PurchaseOrderVegetables>();
                      purchaseOrder.setVegetables(listPV);
                  }
                  purchaseOrder.getVegetables().add(purchaseVegetables);
            }
            updateVegetableList();
        }
    }

	@Override
	public void taskStart(int id) {
		switch (id) {
		case LOADING_SUPPLIER:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int id) {
		switch (id) {
		case LOADING_SUPPLIER:
			initSupplierSuccess(result);
			break;
		case SUBMIT:
			initSubmitSuccess(result);
			break;
		}
	}

	@Override
	public void taskFailed(int id) {
		switch (id) {
		case LOADING_SUPPLIER:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}
	
	/**
	 * Reads the "code" field of the response. 200 returns result code 2 to the caller and closes
	 * the screen, 201 restarts login, and 211 shows a data error; any other code leaves the screen
	 * as it is.
	 */
	private void initSubmitSuccess(String result){
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			// Result code 2 tells the launching screen that an order was added.
			setResult(2);
			finish();
		} else if (code == 201) {
			restartLogin();
		} else if (code == 211) {
			showToast(R.string.data_err);
		}
	}
	
	/**
	 * On code 200, the "data" array is parsed into the supplier cache and the chooser is shown;
	 * code 201 restarts login.
	 */
	private void initSupplierSuccess(String result){
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			// Gson needs a TypeToken here to keep the generic List<Supplier> element type.
			suppliers = new Gson().fromJson(obj.get("data").getAsJsonArray(), new TypeToken<List<Supplier>>() {}.getType());
			choiceSupplier();
		} else if (code == 201) {
			restartLogin();
		}
	}

}
