/*
 * Loads one wholesale vegetable record for editing its weights, piece count, fees and price,
 * recomputes derived figures as the user types, and returns the edited record to the caller. The
 * record arrives in the launching Intent with an index and a weightMode. Weights are kept on the
 * record in a base unit, and the jin views (weightMode 1) show them doubled and halve what is
 * typed. onCreate wires the views, lets the radio group switch the record between weight entry
 * (mode 0) and piece entry (mode 1), fills the fields from the record, and only then attaches the
 * text watchers. confirm reads every field back into the record, confirmUnit stores the price and
 * the final money, and the record and index go back with result code 2.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;

/**
 * 批发称重信息设置界面
 */
public class WholesaleWeightInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Read from the Intent extra and then changed in place by the radio listener, the number
     * watcher's mode checks, confirm and confirmUnit. The same object is put into the result
     * Intent, so every setter call here shapes what the caller receives.
     */
    private WholesaleVegetables wholesaleVegetable;//批发蔬菜对象
    private LinearLayout backBn;//顶部返回按钮
    private Button cancelBn;//底部取消按钮
    private Button confirmBn;//底部确定按钮

    private View standardWeightLayout;//标准重量布局
    private View skinWeightLayout;//皮重布局
    private View grossWeightLayout;//毛重布局
    private View reduceWeightLayout;//定减布局

    private TextView standardWeightEdit;//标准重量控件
    private EditText skinWeightEdit;//皮重控件
    private EditText grossWeightEdit;//毛重控件
    private EditText reduceWeightEdit;//定减控件
    private EditText numberEdit;//件数控件
    private EditText weighMoneyEdit;//称重费控件
    private EditText stallsWeighMoneyEdit;//摊主包装费控件
    private EditText ownerWeighMoneyEdit;//货主包装费控件
    private TextView netWeightEdit;//净重控件
    private TextView averageWeightEdit;//平均净重控件

    private TextView standardWeightUnit;//标准重量单位控件
    private TextView skinWeightUnit;//皮重单位控件
    private TextView grossWeightUnit;//毛重单位控件
    private TextView reduceWeightUnit;//定减单位控件
    private TextView netWeightUnit;//净重单位控件
    private TextView averageWeightUnit;//平均净重单位控件
    private TextView unitPriceLableView;//单价单位控件
    private EditText unitPriceView;//单价输入控件

    private RadioGroup radioGroup;//入单方式单选按钮组
    private RadioButton weightRadio;//按重量入单按钮
    private RadioButton numberRadio;//按件数入单按钮
    /**
     * Display branches test for 0 and treat every other value as jin, doubling what they show.
     * Input parsing halves only when the value is exactly 1. The two checks agree only for 0 and
     * 1.
     */
    private int weightMode;//称重模式，0按公斤，1按斤
    private int index;//传入的批发蔬菜下标，确认时原样返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_weight_info);
        // getSerializableExtra yields null when the extra is absent, and nearly every line below
        // dereferences the record, so the caller must always supply it under this key.
        wholesaleVegetable=(WholesaleVegetables)getIntent().getSerializableExtra("wholesaleVegetable");
        index=getIntent().getIntExtra("index",-1);
        // -1 is the fallback when the extra is missing. Per the rule on the field above, such a
        // value shows weights doubled but does not halve typed input.
        weightMode=getIntent().getIntExtra("weightMode",-1);
        backBn=(LinearLayout)findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        cancelBn=(Button)findViewById(R.id.cancel_bn);
        confirmBn=(Button)findViewById(R.id.confirm_bn);
        cancelBn.setOnClickListener(this);
        confirmBn.setOnClickListener(this);
        standardWeightLayout=findViewById(R.id.standard_weight_layout);
        skinWeightLayout=findViewById(R.id.skin_weight_layout);
        grossWeightLayout=findViewById(R.id.gross_weight_layout);
        reduceWeightLayout=findViewById(R.id.reduce_weight_layout);
        standardWeightEdit=(TextView)findViewById(R.id.standard_weight);
        skinWeightEdit=(EditText)findViewById(R.id.skin_weight);
        grossWeightEdit=(EditText)findViewById(R.id.gross_weight);
        reduceWeightEdit=(EditText)findViewById(R.id.reduce_weight);
        numberEdit=(EditText)findViewById(R.id.number);
        weighMoneyEdit=(EditText)findViewById(R.id.weigh_money);
        stallsWeighMoneyEdit=(EditText)findViewById(R.id.stalls_weigh_money);
        ownerWeighMoneyEdit=(EditText)findViewById(R.id.owner_weigh_money);
        netWeightEdit=(TextView)findViewById(R.id.net_weight);
        averageWeightEdit=(TextView)findViewById(R.id.average_weight);

        standardWeightUnit=(TextView)findViewById(R.id.standard_weight_unit);
        skinWeightUnit=(TextView)findViewById(R.id.skin_weight_unit);
        grossWeightUnit=(TextView)findViewById(R.id.gross_weight_unit);
        reduceWeightUnit=(TextView)findViewById(R.id.reduce_weight_unit);
        netWeightUnit=(TextView)findViewById(R.id.net_weight_unit);
        averageWeightUnit=(TextView)findViewById(R.id.average_weight_unit);
        unitPriceLableView=(TextView)findViewById(R.id.price_unit);
        unitPriceView=(EditText)findViewById(R.id.price);
        radioGroup=(RadioGroup)findViewById(R.id.radio_group);
        weightRadio=(RadioButton)findViewById(R.id.weight_model);
        numberRadio=(RadioButton)findViewById(R.id.number_model);
        // Fires whenever the checked button changes, including the setChecked call further down.
        // It sets the record's mode, which the number watcher, confirm and confirmUnit all read to
        // pick their formulas, and it shows only the rows that mode uses. Only the price label
        // changes here: the price text stays as typed, and confirmUnit interprets it by the mode
        // in force at confirm time.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId== R.id.weight_model){//选择按重量入单
                    wholesaleVegetable.setMode(0);
                    standardWeightLayout.setVisibility(View.GONE);
                    skinWeightLayout.setVisibility(View.VISIBLE);
                    grossWeightLayout.setVisibility(View.VISIBLE);
                    reduceWeightLayout.setVisibility(View.VISIBLE);
                    // The count is read from the field, not from the record, so switching mode
                    // after editing the count uses the edited value.
                    String numberText=numberEdit.getText().toString();//件数输入框件数
                    int number=0;//计算出的件数
                    if(numberText==null||numberText.equals("")){}
                    else {
                        number=Integer.parseInt(numberText);
                    }
                    // Default reduce weight per piece times the piece count, in the base unit. For
                    // example, 4 pieces with a default of 0.5 give 2, shown as 2 in kg mode and as
                    // 4 in jin mode.
                    double reduceWeight= ArithUtil.mul((double)number,wholesaleVegetable.getDefaultReduceWeight(),2);
                    if (weightMode==0){
                        if(reduceWeight!=0){
                            // Once the watchers are attached, setting this text fires
                            // weightTextWatcher, which then recomputes net weight, average weight
                            // and weigh fee from the refreshed reduce value.
                            reduceWeightEdit.setText(ArithUtil.subZeroAndDot(""+reduceWeight));
                        }else {
                            reduceWeightEdit.setText("");
                        }
                        unitPriceLableView.setText(R.string.wholesale_unit_price_info_label_kg);//设置蔬菜单价单元标签
                    }else {
                        if(reduceWeight!=0){
                            reduceWeightEdit.setText(ArithUtil.subZeroAndDot(""+ ArithUtil.mul(reduceWeight,2.0,2)));
                        }else {
                            reduceWeightEdit.setText("");
                        }
                        unitPriceLableView.setText(R.string.wholesale_unit_price_info_label_jin);//设置蔬菜单价单元标签
                    }
                }else if (checkedId== R.id.number_model){//选择按件数入单
                    wholesaleVegetable.setMode(1);
                    standardWeightLayout.setVisibility(View.VISIBLE);
                    skinWeightLayout.setVisibility(View.GONE);
                    grossWeightLayout.setVisibility(View.GONE);
                    reduceWeightLayout.setVisibility(View.GONE);
                    unitPriceLableView.setText(String.format(getResources().getString(R.string.money_unit),wholesaleVegetable.getVegetablesUnit()));//设置蔬菜单价单元标签
                    // Piece mode has no watcher on the standard weight, so the net weight, average
                    // and fee are computed here at switch time from the current count and standard
                    // weight.
                    String numberText=numberEdit.getText().toString();//件数输入框件数
                    int number=0;//计算出的件数
                    if(numberText==null||numberText.equals("")){}
                    else {
                        number=Integer.parseInt(numberText);
                    }
                    double standardWeight=0.0;//计算出的标准重量
                    String standardWeightText=standardWeightEdit.getText().toString();//标准重量输入框标准重量
                    // A lone "." is skipped because Double.parseDouble rejects it. An empty field
                    // and "." both leave the weight at 0.
                    if(standardWeightText==null||standardWeightText.equals("")||standardWeightText.equals(".")){}else{
                        standardWeight=Double.parseDouble(standardWeightText);
                        if(weightMode==1){
                            // Jin input is halved to the base unit before any arithmetic. For
                            // example, a typed 12 becomes 6.
                            standardWeight= ArithUtil.div(standardWeight,2.0,2);
                        }
                    }
                    // In piece mode the net weight is the standard weight per piece times the
                    // count. For example, 6 × 5 = 30 in the base unit.
                    double netWeight= ArithUtil.mul(standardWeight,(double)number,2);//计算净重
                    if (weightMode==0){//按公斤
                        netWeightEdit.setText(ArithUtil.subZeroAndDot(""+netWeight));
                        // The average divides by the count only when the count is non-zero.
                        // Otherwise it shows 0, so an empty count never reaches the division.
                        if (number!=0)
                        {
                            averageWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(netWeight,(double)number,2)));
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                        }
                        else {
                            averageWeightEdit.setText("0");
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));

                        }
                    }else {//按斤
                        // Jin mode shows the base-unit net weight doubled: 30 becomes 60, and the
                        // average becomes 60 / 5 = 12 per piece.
                        netWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(netWeight,2.0,2)));
                        if (number!=0){
                            averageWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(ArithUtil.mul(netWeight,2.0,2),(double)number,2)));
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                        }else{
                            averageWeightEdit.setText("0");
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                        }
                    }
                    // The fee is the default weigh money per hundred base units of net weight. The
                    // net weight is divided by 100 with scale argument 4, multiplied by the
                    // default, and the product is taken with scale argument 0. For example, a net
                    // weight of 300 with a default of 2 gives 3 × 2 = 6.
                    double weighMoney= ArithUtil.mul(ArithUtil.div(netWeight,100.0,4),wholesaleVegetable.getDefaultWeighMoney(),0);//计算称重费
                    // A zero fee shows an empty field rather than "0", matching how initData
                    // presents zero amounts.
                    if(weighMoney!=0){
                        weighMoneyEdit.setText(ArithUtil.subZeroAndDot(""+weighMoney));
                    }else {
                        weighMoneyEdit.setText("");
                    }
                }
            }
        });
        //自定义单选按钮样式，添加radio图标
        Drawable drawableWeight = getResources().getDrawable(R.drawable.radio);
        // setCompoundDrawables draws with the bounds already set on the drawable, so each icon is
        // sized to 25dp converted to pixels before being attached.
        drawableWeight.setBounds(0, 0,DistanceUtil.dip2px(this,25),DistanceUtil.dip2px(this,25));
        Drawable drawableNumber = getResources().getDrawable(R.drawable.radio);
        drawableNumber.setBounds(0, 0,DistanceUtil.dip2px(this,25),DistanceUtil.dip2px(this,25));
        weightRadio.setCompoundDrawables(drawableWeight,null,null,null);
        numberRadio.setCompoundDrawables(drawableNumber,null,null,null);
        // Checking a button here runs the listener above, when the check changes, before initData
        // fills the fields. The listener's figures are therefore computed from an empty count, and
        // initData then overwrites them with the stored values.
        if(wholesaleVegetable.getMode()==0){
            weightRadio.setChecked(true);
        }else {
            numberRadio.setChecked(true);
        }

        TextView textView=(TextView)findViewById(R.id.title_text);//标题
        // The record's vegetable name is used as the screen title.
        textView.setText(wholesaleVegetable.getVegetablesName());

        initData();//初始化重量和费用数据
        initUnitData();//初始化蔬菜单价单位和数据
        // The watchers are attached only after initData and initUnitData. If they were attached
        // earlier, filling the count field would fire numberTextWatcher and replace the stored
        // package fees and reduce weight with per-piece defaults.
        numberEdit.addTextChangedListener(numberTextWatcher);
        // All three weight fields share one watcher, which rereads every field rather than using
        // the text passed to it.
        skinWeightEdit.addTextChangedListener(weightTextWatcher);
        grossWeightEdit.addTextChangedListener(weightTextWatcher);
        reduceWeightEdit.addTextChangedListener(weightTextWatcher);
    }

    /**
     * Copies the record into the fields. In kg mode weights are shown as stored, and otherwise
     * each weight is doubled. Zero values become empty fields, except the net weight, which is
     * always shown, and the average, which shows 0 when the count is 0.
     */
    private void initData() {
        if (weightMode==0){
            standardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));
            skinWeightUnit.setText(R.string.kg_text);
            grossWeightUnit.setText(R.string.kg_text);
            reduceWeightUnit.setText(R.string.kg_text);
            netWeightUnit.setText(R.string.kg_text);
            if (wholesaleVegetable.getStandardWeight()!=0){
                standardWeightEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getStandardWeight()));
            }else {
                standardWeightEdit.setText("");
            }
            if(wholesaleVegetable.getSkinWeight()!=0){
                skinWeightEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getSkinWeight()));
            }else {
                skinWeightEdit.setText("");
            }
            if (wholesaleVegetable.getGrossWeight()!=0){
                grossWeightEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getGrossWeight()));
            }else {
                grossWeightEdit.setText("");
            }
            if (wholesaleVegetable.getReduceWeight()!=0){
                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getReduceWeight()));
            }else {
                reduceWeightEdit.setText("");
            }
            netWeightEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getNetWeight()));
            if(wholesaleVegetable.getNumber()!=0){
                // The average is computed from the stored net weight and count rather than stored
                // on the record. For example, a net weight of 30 with 5 pieces shows 6.
                averageWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(wholesaleVegetable.getNetWeight(),(double)wholesaleVegetable.getNumber(),2)));
                averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));
            }else {
                averageWeightEdit.setText("0");
                averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));
            }
        }else {
            standardWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            skinWeightUnit.setText(R.string.jin_text);
            grossWeightUnit.setText(R.string.jin_text);
            reduceWeightUnit.setText(R.string.jin_text);
            netWeightUnit.setText(R.string.jin_text);
            if(wholesaleVegetable.getStandardWeight()!=0){
                // A stored 6 appears as 12 in jin mode. confirm and the watchers halve it back
                // when reading.
                standardWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(wholesaleVegetable.getStandardWeight(),2.0,2)));
            }else {
                standardWeightEdit.setText("");
            }
            if(wholesaleVegetable.getSkinWeight()!=0){
                skinWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(wholesaleVegetable.getSkinWeight(),2.0,2)));
            }else {
                skinWeightEdit.setText("");
            }
            if (wholesaleVegetable.getGrossWeight()!=0){
                grossWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(wholesaleVegetable.getGrossWeight(),2.0,2)));
            }else {
                grossWeightEdit.setText("");
            }
            if (wholesaleVegetable.getReduceWeight()!=0){
                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(wholesaleVegetable.getReduceWeight(),2.0,2)));
            }else {
                reduceWeightEdit.setText("");
            }
            // The net weight is always shown, even when 0, while the editable weights above become
            // empty for 0.
            netWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(wholesaleVegetable.getNetWeight(),2.0,2)));
            if(wholesaleVegetable.getNumber()!=0){
                averageWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(ArithUtil.mul(wholesaleVegetable.getNetWeight(),2.0,2),(double)wholesaleVegetable.getNumber(),2)));
                averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit),wholesaleVegetable.getVegetablesUnit()));
            }else {
                averageWeightEdit.setText("0");
                averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit),wholesaleVegetable.getVegetablesUnit()));
            }
        }
        // The count and the three fees have no unit conversion and appear exactly as stored in
        // both weight modes.
        if(wholesaleVegetable.getNumber()!=0){
            numberEdit.setText(""+wholesaleVegetable.getNumber());
        }else {
            numberEdit.setText("");
        }
        if (wholesaleVegetable.getWeighMoney()!=0){
            weighMoneyEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getWeighMoney()));
        }else {
            weighMoneyEdit.setText("");
        }
        if (wholesaleVegetable.getStallsPackageMoney()!=0){
            stallsWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getStallsPackageMoney()));
        }else {
            stallsWeighMoneyEdit.setText("");
        }
        if (wholesaleVegetable.getOwnerPackageMoney()!=0){
            ownerWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getOwnerPackageMoney()));
        }else {
            ownerWeighMoneyEdit.setText("");
        }
    }

    /**
     * Fills the price field for the record's current mode. Weight mode scales the stored
     * per-base-unit price up to a hundred-unit figure, and piece mode shows numPrice unchanged.
     * confirmUnit applies the reverse division.
     */
    private void initUnitData() {
        if(wholesaleVegetable.getMode()==0){//按重量入单
            if (weightMode==0){//如果按公斤称重
                unitPriceLableView.setText(R.string.wholesale_unit_price_info_label_kg);//设置蔬菜单价单元标签
                if(wholesaleVegetable.getUnitPrice()!=0){//如果单价不等于零，显示单价
                    // Stored price × 100 gives the shown price per hundred kilograms, at scale 2.
                    // Example: 0.08 is shown as 8.
                    unitPriceView.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(wholesaleVegetable.getUnitPrice(),100.0,2)));//计算显示每份菜的价格
                }else{//否则显示空
                    unitPriceView.setText("");
                }
            }else {//如果按斤称重
                unitPriceLableView.setText(R.string.wholesale_unit_price_info_label_jin);//设置蔬菜单价单元标签
                if(wholesaleVegetable.getUnitPrice()!=0){//如果单价不等于零，显示单价
                    // Jin mode multiplies by 50 instead of 100. One base unit displays as two jin,
                    // so 50 base units match 100 displayed jin. For example, a stored 0.08 shows
                    // 4.
                    unitPriceView.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(wholesaleVegetable.getUnitPrice(),50.0,2)));//计算显示每份菜的价格
                }else{//否则显示空
                    unitPriceView.setText("");
                }
            }
        }else {//按件数入单
            unitPriceLableView.setText(String.format(getResources().getString(R.string.money_unit),wholesaleVegetable.getVegetablesUnit()));//设置蔬菜单价单元标签
            if(wholesaleVegetable.getNumPrice()!=0) {//如果单价不等于零，显示单价
                unitPriceView.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getNumPrice()));
            }else{
                unitPriceView.setText("");
            }
        }
    }
    /**
     * Runs on every count edit. It refills both package fees from the per-piece defaults. In
     * weight mode it then refills the reduce weight, which in turn fires weightTextWatcher. In
     * piece mode it recomputes net weight, average and weigh fee directly, since nothing else
     * reacts to the count there.
     */
    private TextWatcher numberTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int number=0;//计算出的件数
            // Empty text counts as 0 pieces, which clears both fee fields and the reduce weight
            // field.
            if(s.toString()==null||s.toString().equals("")){}
            else {
                number=Integer.parseInt(s.toString());
            }
            // For example, 3 pieces with a default of 2 give 6. Any fee typed by hand is replaced
            // on each count change.
            double stallsMoney= ArithUtil.mul((double)number,wholesaleVegetable.getDefaultStallsPackageMoney(),0);//计算摊主包装费
            double ownerMoney=ArithUtil.mul((double)number,wholesaleVegetable.getDefaultOwnerPackageMoney(),0);//计算货主包装费
            if(stallsMoney!=0){
                stallsWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(""+stallsMoney));
            }else {
                stallsWeighMoneyEdit.setText("");
            }
            if (ownerMoney!=0){
                ownerWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(""+ownerMoney));
            }else{
                ownerWeighMoneyEdit.setText("");
            }
            // The mode comes from the record, set by the radio listener, so the branch always
            // follows the currently checked button.
            if (wholesaleVegetable.getMode()==0){//如果是按重量称重
                double reduceWeight= ArithUtil.mul((double)number,wholesaleVegetable.getDefaultReduceWeight(),2);
                if (weightMode==0){//按公斤
                    if(reduceWeight!=0){
                        reduceWeightEdit.setText(ArithUtil.subZeroAndDot(""+reduceWeight));
                    }else {
                        reduceWeightEdit.setText("");
                    }
                }else {//按斤
                    if(reduceWeight!=0){
                        reduceWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(reduceWeight,2.0,2)));
                    }else {
                        reduceWeightEdit.setText("");
                    }
                }
            }else {//按件数计价
                double standardWeight=0.0;//计算出的标准重量
                String standardWeightText=standardWeightEdit.getText().toString();//标准重量输入框标准重量
                if(standardWeightText==null||standardWeightText.equals("")||standardWeightText.equals(".")){}else{
                    standardWeight=Double.parseDouble(standardWeightText);
                    if(weightMode==1){
                        standardWeight= ArithUtil.div(standardWeight,2.0,2);
                    }
                }
                // Same formula as the radio listener: standard weight in the base unit times the
                // count. For example, 6 × 5 = 30, shown as 60 in jin mode.
                double netWeight= ArithUtil.mul(standardWeight,(double)number,2);//计算净重
                if (weightMode==0){//按公斤
                    netWeightEdit.setText(ArithUtil.subZeroAndDot(""+netWeight));
                    if (number!=0)
                    {
                        averageWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(netWeight,(double)number,2)));
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                    }
                    else {
                        averageWeightEdit.setText("0");
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                    }
                }else {//按斤
                    netWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(netWeight,2.0,2)));
                    if (number!=0){
                        averageWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(ArithUtil.mul(netWeight,2.0,2),(double)number,2)));
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                    }else{
                        averageWeightEdit.setText("0");
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                    }
                }
                // Uses the same fee formula as the radio listener and weightTextWatcher, so all
                // three paths agree on the weigh fee for a given net weight.
                double weighMoney= ArithUtil.mul(ArithUtil.div(netWeight,100.0,4),wholesaleVegetable.getDefaultWeighMoney(),0);//计算称重费
                if(weighMoney!=0){
                    weighMoneyEdit.setText(ArithUtil.subZeroAndDot(""+weighMoney));
                }else {
                    weighMoneyEdit.setText("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Recomputes the net weight, average and weigh fee whenever skin, gross or reduce weight
     * changes, including when numberTextWatcher or the radio listener rewrites the reduce field.
     */
    private TextWatcher weightTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String skinWeightText=skinWeightEdit.getText().toString();//皮重输入框内容
            String grossWeightText=grossWeightEdit.getText().toString();//毛重输入框内容
            String reduceWeightText=reduceWeightEdit.getText().toString();//定减输入框内容
            // The count is read only for the average. The net weight itself does not depend on it
            // in weight mode.
            String numberText=numberEdit.getText().toString();//件数输入框件数
            int number=0;//计算出的件数
            if(numberText==null||numberText.equals("")){}
            else {
                number=Integer.parseInt(numberText);
            }
            double skinWeight=0.0;//计算出的皮重
            double grossWeight=0.0;//计算出的毛重
            double reduceWeight=0.0;//计算出的定减
            if(skinWeightText==null||skinWeightText.equals("")||skinWeightText.equals(".")){}else{
                skinWeight=Double.parseDouble(skinWeightText);
                if(weightMode==1){
                    skinWeight=ArithUtil.div(skinWeight,2.0,2);
                }
            }
            if(grossWeightText==null||grossWeightText.equals("")||grossWeightText.equals(".")){}else{
                grossWeight=Double.parseDouble(grossWeightText);
                if(weightMode==1){
                    grossWeight=ArithUtil.div(grossWeight,2.0,2);
                }
            }
            if(reduceWeightText==null||reduceWeightText.equals("")||reduceWeightText.equals(".")){}else{
                reduceWeight=Double.parseDouble(reduceWeightText);
                if(weightMode==1){
                    reduceWeight=ArithUtil.div(reduceWeight,2.0,2);
                }
            }
            // Net weight is gross minus the sum of skin and reduce, in the base unit. For example,
            // jin inputs of 100, 10 and 4 become 50, 5 and 2, giving 43, which is shown as 86. A
            // negative result is shown as computed.
            double netWeight= ArithUtil.sub(grossWeight,ArithUtil.add(skinWeight,reduceWeight,2),2);//计算净重
            if (weightMode==0){//按公斤
                netWeightEdit.setText(ArithUtil.subZeroAndDot(""+netWeight));
                if (number!=0)
                {
                    averageWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(netWeight,(double)number,2)));
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                }
                else {
                    averageWeightEdit.setText("0");
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                }
            }else {//按斤
                netWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(netWeight,2.0,2)));
                if (number!=0){
                    // The displayed average uses the doubled net weight. For example, 86 over 2
                    // pieces shows 43 per piece.
                    averageWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(ArithUtil.mul(netWeight,2.0,2),(double)number,2)));
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                }else{
                    averageWeightEdit.setText("0");
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit),wholesaleVegetable.getVegetablesUnit()));
                }
            }
            // The fee is based on the base-unit net weight, so the same weighing gives the same
            // fee in either display mode.
            double weighMoney= ArithUtil.mul(ArithUtil.div(netWeight,100.0,4),wholesaleVegetable.getDefaultWeighMoney(),0);//计算称重费
            if(weighMoney!=0){
                weighMoneyEdit.setText(ArithUtil.subZeroAndDot(""+weighMoney));
            }else {
                weighMoneyEdit.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Back and cancel both finish without calling setResult, so the caller receives no record.
     * Only confirm returns data.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_bn://顶部返回按钮
                finish();
                break;
            case R.id.cancel_bn://底部取消按钮
                finish();
                break;
            case R.id.confirm_bn://底部确定按钮
                confirm();
                break;
        }
    }

    /**
     * Writes the fields back into the record according to its mode, then calls confirmUnit. That
     * call must come after the writes, because it reads the net weight and count stored here. The
     * money each branch computes uses the previously stored price and is then replaced by
     * confirmUnit.
     */
    private void confirm() {
        if (wholesaleVegetable.getMode()==0){
            String numberText=numberEdit.getText().toString();//页面输入的件数
            int number=0;//最终得到的件数
            if(numberText==null||numberText.equals("")){}
            else {
                number=Integer.parseInt(numberText);
            }
            String skinWeightText=skinWeightEdit.getText().toString();//页面输入的皮重
            String grossWeightText=grossWeightEdit.getText().toString();//页面输入的毛重
            String reduceWeightText=reduceWeightEdit.getText().toString();//页面输入的定减
            double skinWeight=0.0;//最终得到的皮重
            double grossWeight=0.0;//最终得到的毛重
            double reduceWeight=0.0;//最终得到的定减
            if(skinWeightText==null||skinWeightText.equals("")||skinWeightText.equals(".")){}else{
                skinWeight=Double.parseDouble(skinWeightText);
                if(weightMode==1){
                    skinWeight=ArithUtil.div(skinWeight,2.0,2);
                }
            }
            if(grossWeightText==null||grossWeightText.equals("")||grossWeightText.equals(".")){}else{
                grossWeight=Double.parseDouble(grossWeightText);
                if(weightMode==1){
                    grossWeight=ArithUtil.div(grossWeight,2.0,2);
                }
            }
            if(reduceWeightText==null||reduceWeightText.equals("")||reduceWeightText.equals(".")){}else{
                reduceWeight=Double.parseDouble(reduceWeightText);
                if(weightMode==1){
                    reduceWeight=ArithUtil.div(reduceWeight,2.0,2);
                }
            }
            // The net weight is recomputed from the inputs rather than read from the net weight
            // view, using the same formula as weightTextWatcher. The saved value is therefore
            // correct even if the view was never refreshed.
            double netWeight= ArithUtil.sub(grossWeight,ArithUtil.add(skinWeight,reduceWeight,2),2);//计算出的净重
            String weighMoneyText=weighMoneyEdit.getText().toString();//页面输入的称重费
            String stallsMoneyText=stallsWeighMoneyEdit.getText().toString();//页面输入的摊主包装费
            String ownerMoneyText=ownerWeighMoneyEdit.getText().toString();//页面输入的货主包装费
            double weighMoney=0.0;//最终得到的称重费
            double stallsMoney=0.0;//最终得到的摊主包装费
            double ownerMoney=0.0;//最终得到的货主包装费
            // Fees are taken as typed, with no unit conversion. An empty field or a lone "."
            // stores 0.
            if(weighMoneyText!=null&&!weighMoneyText.equals("")&&!weighMoneyText.equals(".")){
                weighMoney=Double.parseDouble(weighMoneyText);
            }
            if(stallsMoneyText!=null&&!stallsMoneyText.equals("")&&!stallsMoneyText.equals(".")){
                stallsMoney=Double.parseDouble(stallsMoneyText);
            }
            if(ownerMoneyText!=null&&!ownerMoneyText.equals("")&&!ownerMoneyText.equals(".")){
                ownerMoney=Double.parseDouble(ownerMoneyText);
            }
            // Weight mode leaves the record's stored standard weight as it was, so switching back
            // to piece mode later still finds it.
            wholesaleVegetable.setNumber(number);//件数
            wholesaleVegetable.setSkinWeight(skinWeight);//皮重
            wholesaleVegetable.setGrossWeight(grossWeight);//毛重
            wholesaleVegetable.setReduceWeight(reduceWeight);//定减
            wholesaleVegetable.setNetWeight(netWeight);//净重
            wholesaleVegetable.setWeighMoney(weighMoney);//称重费
            wholesaleVegetable.setStallsPackageMoney(stallsMoney);//摊主包装费
            wholesaleVegetable.setOwnerPackageMoney(ownerMoney);//货主包装费
            double money=ArithUtil.mul(netWeight,wholesaleVegetable.getUnitPrice(),0);//计算累计金额
            wholesaleVegetable.setMoney(money);//累计金额
        }else {
            String numberText=numberEdit.getText().toString();//页面输入的件数
            int number=0;//最终得到的件数
            if(numberText==null||numberText.equals("")){}
            else {
                number=Integer.parseInt(numberText);
            }
            double standardWeight=0.0;//最终得到的标准重量
            String standardWeightText=standardWeightEdit.getText().toString();//标准重量输入框标准重量
            if(standardWeightText==null||standardWeightText.equals("")||standardWeightText.equals(".")){}else{
                standardWeight=Double.parseDouble(standardWeightText);
                if(weightMode==1){
                    standardWeight=ArithUtil.div(standardWeight,2.0,2);
                }
            }
            // The standard weight is halved in jin mode above before multiplying, so the net
            // weight is stored in the base unit, like every other weight.
            double netWeight= ArithUtil.mul(standardWeight,(double)number,2);//计算出的净重
            String weighMoneyText=weighMoneyEdit.getText().toString();//页面输入的称重费
            String stallsMoneyText=stallsWeighMoneyEdit.getText().toString();//页面输入的摊主包装费
            String ownerMoneyText=ownerWeighMoneyEdit.getText().toString();//页面输入的货主包装费
            double weighMoney=0.0;//最终得到的称重费
            double stallsMoney=0.0;//最终得到的摊主包装费
            double ownerMoney=0.0;//最终得到的货主包装费
            if(weighMoneyText!=null&&!weighMoneyText.equals("")&&!weighMoneyText.equals(".")){
                weighMoney=Double.parseDouble(weighMoneyText);
            }
            if(stallsMoneyText!=null&&!stallsMoneyText.equals("")&&!stallsMoneyText.equals(".")){
                stallsMoney=Double.parseDouble(stallsMoneyText);
            }
            if(ownerMoneyText!=null&&!ownerMoneyText.equals("")&&!ownerMoneyText.equals(".")){
                ownerMoney=Double.parseDouble(ownerMoneyText);
            }
            wholesaleVegetable.setNumber(number);//件数
            wholesaleVegetable.setStandardWeight(standardWeight);//标准重量
            // Piece mode stores a gross weight equal to the net weight, with zero skin and reduce,
            // so the weight fields stay consistent. For example, 6 × 5 gives 30 for both gross and
            // net.
            wholesaleVegetable.setSkinWeight(0.0);//皮重
            wholesaleVegetable.setGrossWeight(netWeight);//毛重
            wholesaleVegetable.setReduceWeight(0.0);//定减
            wholesaleVegetable.setNetWeight(netWeight);//净重
            wholesaleVegetable.setWeighMoney(weighMoney);//称重费
            wholesaleVegetable.setStallsPackageMoney(stallsMoney);//摊主包装费
            wholesaleVegetable.setOwnerPackageMoney(ownerMoney);//货主包装费
            // Piece money is the count times numPrice. For example, 5 × 12 = 60. It is recomputed
            // with the newly typed price in confirmUnit.
            double money=ArithUtil.mul((double)number,wholesaleVegetable.getNumPrice(),0);//计算累计金额
            wholesaleVegetable.setMoney(money);//累计金额
        }
        confirmUnit();
        Intent intent=new Intent();
        // The record is returned under the same extra key it arrived with, along with the index
        // exactly as received.
        intent.putExtra("wholesaleVegetable",wholesaleVegetable);
        intent.putExtra("index",index);
        // The caller has to check for result code 2 to pick up the edited record.
        setResult(2,intent);
        finish();
    }

    /**
     * Parses the price field according to the record's mode, stores it as unitPrice or numPrice,
     * and recomputes money from the values confirm has just stored.
     */
    private void confirmUnit() {
        if (wholesaleVegetable.getMode()==0){
            String unitPriceText=unitPriceView.getText().toString();//页面输入单价内容
            double unitPrice=0.0;//得到的单价
            if(unitPriceText==null||unitPriceText.equals("")||unitPriceText.equals(".")){}else {
                if (weightMode==0){//如果按公斤计价
                    // This is the inverse of initUnitData. A typed 8 in kg mode and a typed 4 in
                    // jin mode both store 0.08. Money is then the net weight times the price, for
                    // example 50 × 0.08 = 4.
                    unitPrice=ArithUtil.div(Double.parseDouble(unitPriceText),100.0,2);
                }else//如果按斤计价
                {
                    unitPrice=ArithUtil.div(Double.parseDouble(unitPriceText),50.0,2);
                }
            }
            wholesaleVegetable.setUnitPrice(unitPrice);//单价
            // Money here overwrites the value set in confirm, so this price is the one that
            // counts.
            double money=ArithUtil.mul(wholesaleVegetable.getNetWeight(),unitPrice,0);//计算累计金额
            wholesaleVegetable.setMoney(money);//累计金额
        }else{
            String unitPriceText=unitPriceView.getText().toString();//页面输入单价内容
            double unitPrice=0.0;//得到的单价
            if(unitPriceText==null||unitPriceText.equals("")||unitPriceText.equals(".")){}else {
                // The piece price is stored exactly as typed. Money is the count times the price,
                // for example 5 × 12 = 60.
                unitPrice=Double.parseDouble(unitPriceText);
            }
            wholesaleVegetable.setNumPrice(unitPrice);//单价
            double money=ArithUtil.mul((double)wholesaleVegetable.getNumber(),unitPrice,0);//计算累计金额
            wholesaleVegetable.setMoney(money);//累计金额
        }
    }
}
