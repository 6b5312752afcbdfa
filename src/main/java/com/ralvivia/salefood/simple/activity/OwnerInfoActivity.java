/*
 * Shows one stalls owner handed in through the launching intent, fills the screen from that
 * object, then asks the server for the address name and arrears. Each editable row opens a dialog
 * whose confirm starts an HttpTask tagged with a request id. This activity is the handler for
 * every task, so taskStart, taskSuccessful and taskFailed switch on that id and route each reply
 * to a parser that reads its integer "code" field. On code 200 an edit updates both the view and
 * the in-memory stallsOwner, then broadcasts STALLS_OWNER_UPDATE; code 201 calls restartLogin.
 * Owners of type 1 get a reduced screen whose only extra action opens the self-support page.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.RegionChoiceAdapter;
import com.ralvivia.salefood.simple.model.Region;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PhoneNumUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both click listener and task handler, so one onClick switch serves every row and one set
 * of task callbacks serves every request this screen sends.
 */
public class OwnerInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler{

    private TextView ownerName;
    private ImageView ownerHeadImg;
    private ImageView ownerRealIcon;
    private TextView ownerPhone;
    private TextView ownerCardId;
    private TextView ownerAddress;
    private TextView ownerAddressInfo;
    private TextView ownerStartMoney;
    private TextView ownerMoney;

    private View ownerHeadLayout;
    private View ownerPhoneLayout;
    private View ownerCardIdLayout;
    private View ownerAddressLayout;
    private View ownerAddressInfoLayout;
    private View ownerStartMoneyLayout;
    private View ownerMoneyLayout;

    private TextView ownerArrears;
    private View ownerArrearsLayout;

    private View ownerCallLayout;

    /**
     * Deserialized from the "stallsOwner" intent extra. After a server success, the changed fields
     * are written back here, so later dialogs prefill with current values and the money and
     * arrears screens receive the edited object.
     */
    private StallsOwner stallsOwner;

    /**
     * Request ids tag each HttpTask and select the branch in taskStart, taskSuccessful and
     * taskFailed. They must stay distinct, because every callback switch keys on them.
     */
    private static final int UPDATE_START_MONEY = 0;
    private static final int UPDATE_NICK_NAME = 1;
    private static final int UPDATE_PHONE = 2;
    private static final int UPDATE_CARD_ID = 3;
    private static final int LOADING_REGION = 4;
    private static final int UPDATE_ADDRESS_INFO = 5;
    private static final int UPDATE_ADDRESS = 6;
    private static final int INIT_OWNER_INFO = 7;
    private static final int DELETE_OWNER = 9;

    /**
     * Cached top-level region tree, null until the first successful region load. Once set, address
     * clicks reopen the picker from this list without another request.
     */
    private List<Region> regions;
    private View selfSupportLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_owner_info);

        // Precondition: the intent must carry a StallsOwner under "stallsOwner". Everything below
        // dereferences it without a null check.
        stallsOwner = (StallsOwner) getIntent().getSerializableExtra("stallsOwner");

        View backBn = (View)findViewById(R.id.back_bn);
        TextView titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(R.string.owner_info_title_text);
        Button rightBn = (Button)findViewById(R.id.right_bn);
        rightBn.setText(R.string.delete_noline);

        ownerHeadLayout = findViewById(R.id.owner_head_layout);
        ownerPhoneLayout = findViewById(R.id.owner_phone_layout);
        ownerCallLayout = findViewById(R.id.owner_call);
        ownerCardIdLayout = findViewById(R.id.owner_card_id_layout);
        ownerAddressLayout = findViewById(R.id.owner_address_layout);
        ownerAddressInfoLayout = findViewById(R.id.owner_address_info_layout);
        ownerStartMoneyLayout = findViewById(R.id.owner_start_money_layout);
        ownerMoneyLayout = findViewById(R.id.owner_money_layout);
        ownerArrearsLayout = findViewById(R.id.owner_arrears_layout);

        selfSupportLayout = findViewById(R.id.self_support_layout);

        ownerName = (TextView)findViewById(R.id.owner_name);
        ownerHeadImg = (ImageView)findViewById(R.id.owner_head_img);
        ownerRealIcon = (ImageView)findViewById(R.id.owner_real_icon);
        ownerPhone = (TextView)findViewById(R.id.owner_phone);
        ownerCardId = (TextView)findViewById(R.id.owner_card_id);
        ownerAddress = (TextView)findViewById(R.id.owner_address);
        ownerAddressInfo = (TextView)findViewById(R.id.owner_address_info);
        ownerStartMoney = (TextView)findViewById(R.id.owner_start_money);
        ownerMoney = (TextView)findViewById(R.id.owner_money);
        ownerArrears = (TextView)findViewById(R.id.owner_arrears);

        // Back, call and arrears are wired for every owner type. Which other rows respond is
        // decided by the type check below.
        backBn.setOnClickListener(this);
        ownerCallLayout.setOnClickListener(this);
        ownerArrearsLayout.setOnClickListener(this);

        ownerRealIcon.setVisibility(View.GONE);

        HttpImageLoadTask httpImageLoadTask = new HttpImageLoadTask(ownerHeadImg, R.drawable.default_head);
        httpImageLoadTask.execute(UrlUtil.IMG_SERVER_URL, "");

        ownerName.setText(stallsOwner.getNickName());
        ownerPhone.setText(stallsOwner.getPhone());
        ownerCardId.setText(stallsOwner.getCardId());
        // Amounts are concatenated into strings and passed through ArithUtil.subZeroAndDot. The
        // same path formats them in openStartMoney and after an update, so all three places
        // display amounts alike.
        ownerStartMoney.setText(ArithUtil.subZeroAndDot(""+stallsOwner.getStartMoney()));
        ownerMoney.setText(ArithUtil.subZeroAndDot(""+stallsOwner.getMoney()));
        ownerAddressInfo.setText(stallsOwner.getAddressInfo());

        // Type 1 hides the address, detail, start money, money, phone and card id rows and listens
        // only on the self-support row. Its delete button and head row get no listener, so tapping
        // them does nothing. Every other type wires all edit rows and the delete button and hides
        // the self-support row.
        if(stallsOwner.getType() == 1){
            ownerAddressLayout.setVisibility(View.GONE);
            ownerAddressInfoLayout.setVisibility(View.GONE);
            ownerStartMoneyLayout.setVisibility(View.GONE);
            ownerMoneyLayout.setVisibility(View.GONE);
            ownerPhoneLayout.setVisibility(View.GONE);
            ownerCardIdLayout.setVisibility(View.GONE);

            selfSupportLayout.setOnClickListener(this);
        }else{
            ownerAddressLayout.setOnClickListener(this);
            ownerAddressInfoLayout.setOnClickListener(this);
            ownerStartMoneyLayout.setOnClickListener(this);
            ownerMoneyLayout.setOnClickListener(this);
            rightBn.setOnClickListener(this);

            ownerHeadLayout.setOnClickListener(this);
            ownerPhoneLayout.setOnClickListener(this);
            ownerCardIdLayout.setOnClickListener(this);

            selfSupportLayout.setVisibility(View.GONE);
        }

        // Runs last, after every view is bound, because its success handler writes into
        // ownerAddress and ownerArrears.
        initOwnerInfo();
    }

    /**
     * 初始化商贩详情信息
     */
    private void initOwnerInfo(){
        // Sends the stored addressId and owner id. taskStart has no case for INIT_OWNER_INFO, so
        // no loading dialog appears. taskFailed also ignores it, so on failure the address and
        // arrears fields keep their layout defaults.
        Map<String, String> param = new HashMap<>();
        param.put("addressId", ""+stallsOwner.getAddressId());
        param.put("stallsOwnerId", ""+stallsOwner.getId());
        HttpTask task = new HttpTask(this, INIT_OWNER_INFO);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.INIT_OWNER_INFO_URL, param);
    }

    /**
     * 加载区域数据
     */
    private void loadRegion(){
        // Unlike the other requests, no client token or role is set here. The reply goes to
        // loadRegionSuccessful, which caches the list and opens the picker.
        HttpTask task = new HttpTask(this, LOADING_REGION);
        task.setTaskHandler(this);
        task.execute(UrlUtil.FIND_REGION_URL);
    }

    /**
     * 选择区域
     * @param list 区域数据列表
     */
    private void choiceRegion(final List<Region> list){
        // Each call shows one level of the region tree. Picking a region that has children reopens
        // this method on those children, and picking a leaf sends UPDATE_ADDRESS. So choosing a
        // path three levels deep shows three dialogs in turn.
        final CustomListDialog dialog = new CustomListDialog(this);
        dialog.setRightHide();
        dialog.searchHint(R.string.search_region);
        dialog.setAdapter(new RegionChoiceAdapter(this, list));
        dialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void searchChange(CustomListDialog dialog, String keyword) {
                // Filtering always starts from this level's full list, so deleting characters
                // brings matches back. The match uses case-sensitive String.contains, and an empty
                // keyword keeps every region. Example: with names "East Lake" and "West Hill", the
                // keyword "Lake" keeps only the first.
                List<Region> returnData = new ArrayList<>();
                for(int i = 0; i < list.size(); i++){
                    Region region = list.get(i);

                    if(region.getName().contains(keyword)){
                        returnData.add(list.get(i));
                    }
                }
                dialog.setAdapter(new RegionChoiceAdapter(OwnerInfoActivity.this, returnData));
            }

            @Override
            public void onRightClick(CustomListDialog dialog) {

            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object itemData) {
                Region region = (Region) itemData;

                // A null child list and an empty one are both treated as a leaf.
                if(region.getChildrenRegion() != null && region.getChildrenRegion().size() != 0){
                    choiceRegion(region.getChildrenRegion());
                }else{
                    // The id of the chosen leaf becomes the new addressId. stallsOwner itself is
                    // only updated once the server confirms in addressSuccessful.
                    Map<String, String> param = new HashMap<>();
                    param.put("addressId", ""+region.getId());
                    param.put("stallsOwnerId", ""+stallsOwner.getId());
                    HttpTask task = new HttpTask(OwnerInfoActivity.this, UPDATE_ADDRESS);
                    task.setTaskHandler(OwnerInfoActivity.this);
                    task.setClientToken(UserUtil.getToken(OwnerInfoActivity.this));
                    task.setClientRole("simple");
                    task.execute(UrlUtil.UPDATE_STALLS_OWNER_ADDRESS_URL, param);
                }

                // Dismisses this level in both branches. Any nested dialog for the children has
                // already been created and shown by the recursive call.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only ids whose views got a listener in onCreate can reach this switch, so the set of
        // live cases depends on the owner type.
        switch (v.getId()){
            case R.id.back_bn:{
                finish();
                break;
            }
            case R.id.owner_head_layout:{
                updateNickName();
                break;
            }
            case R.id.owner_address_layout:{
                // The first click triggers a load, and the picker opens from loadRegionSuccessful.
                // Later clicks reuse the cached tree.
                if(regions == null){
                    loadRegion();
                }else{
                    choiceRegion(regions);
                }
                break;
            }
            case R.id.owner_address_info_layout:{
                openAddressInfo();
                break;
            }
            case R.id.owner_phone_layout:{
                updatePhone();
                break;
            }
            case R.id.owner_card_id_layout:{
                updateCardId();
                break;
            }
            case R.id.owner_start_money_layout:{
                openStartMoney();
                break;
            }
            case R.id.owner_money_layout:{
                // The money and arrears screens both receive the current stallsOwner, including
                // any edits already confirmed on this screen.
                Intent moneyActivity = new Intent();
                moneyActivity.setClass(OwnerInfoActivity.this, OwnerMoneyInfoActivity.class);
                moneyActivity.putExtra("stallsOwner", stallsOwner);
                startActivity(moneyActivity);
                break;
            }
            case R.id.owner_arrears_layout:{
                Intent arrearsActivity = new Intent();
                arrearsActivity.setClass(OwnerInfoActivity.this, OwnerCustomerArrearsActivity.class);
                arrearsActivity.putExtra("stallsOwner", stallsOwner);
                startActivity(arrearsActivity);
                break;
            }
            case R.id.right_bn:{
                // Asks for confirmation first. Only confirm sends DELETE_OWNER with the owner id;
                // cancel just closes the dialog.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.owner_delete_prompt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {
                    @Override
                    public void confirm(CustomDialog dialog) {
                        Map<String, String> param = new HashMap<>();
                        param.put("id", ""+stallsOwner.getId());
                        HttpTask task = new HttpTask(OwnerInfoActivity.this, DELETE_OWNER);
                        task.setTaskHandler(OwnerInfoActivity.this);
                        task.setClientToken(UserUtil.getToken(OwnerInfoActivity.this));
                        task.setClientRole("simple");
                        task.execute(UrlUtil.REMOVE_STALLS_OWNER_URL, param);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                CustomDialog failDialog = builder.create();
                failDialog.show();
                break;
            }
            case R.id.owner_call:{
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+stallsOwner.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case R.id.self_support_layout:{
                Intent selfSupportActivity = new Intent();
                selfSupportActivity.setClass(OwnerInfoActivity.this, OwnerSelfSupportActivity.class);
                // Only the owner id is passed here, not the whole StallsOwner object.
                selfSupportActivity.putExtra("stallsOwnerId", stallsOwner.getId());
                startActivityForResult(selfSupportActivity, 0);
                break;
            }
        }
    }

    /**
     * 开启地址信息对话框
     */
    private void openAddressInfo(){
        // The dialog is prefilled with the current addressInfo. Whatever the user confirms,
        // including an empty string, is sent unchanged.
        CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
        builder.setTitle(R.string.update_address_info);
        builder.setPromptText(R.string.update_address_info_prompt);
        builder.setContentText(stallsOwner.getAddressInfo());
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomInputDialog.OnListener() {
            @Override
            public void confirm(CustomInputDialog dialog, String content) {
                Map<String, String> param = new HashMap<>();
                param.put("addressInfo", content);
                param.put("stallsOwnerId", ""+stallsOwner.getId());
                HttpTask task = new HttpTask(OwnerInfoActivity.this, UPDATE_ADDRESS_INFO);
                task.setTaskHandler(OwnerInfoActivity.this);
                task.setClientToken(UserUtil.getToken(OwnerInfoActivity.this));
                task.setClientRole("simple");
                task.execute(UrlUtil.UPDATE_STALLS_OWNER_ADDRESS_INFO_URL, param);
                dialog.dismiss();
            }

            @Override
            public void cancel(CustomInputDialog dialog) {
                dialog.dismiss();
            }
        });
        CustomInputDialog failDialog = builder.create();
        failDialog.show();
    }

    /**
     * 开启修改昵称对话框
     */
    private void updateNickName(){
        // The dialog is prefilled with the current nickname. The server may reject a duplicate
        // name with code 202, handled in nickNameSuccessful.
        CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
        builder.setTitle(R.string.update_friend_nick_name);
        builder.setPromptText(R.string.update_friend_nick_name_prompt);
        builder.setContentText(stallsOwner.getNickName());
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomInputDialog.OnListener() {
            @Override
            public void confirm(CustomInputDialog dialog, String content) {
                Map<String, String> param = new HashMap<>();
                param.put("nickName", content);
                param.put("stallsOwnerId", ""+stallsOwner.getId());
                HttpTask task = new HttpTask(OwnerInfoActivity.this, UPDATE_NICK_NAME);
                task.setTaskHandler(OwnerInfoActivity.this);
                task.setClientToken(UserUtil.getToken(OwnerInfoActivity.this));
                task.setClientRole("simple");
                task.execute(UrlUtil.UPDATE_STALLS_OWNER_NICK_NAME_URL, param);
                dialog.dismiss();
            }

            @Override
            public void cancel(CustomInputDialog dialog) {
                dialog.dismiss();
            }
        });
        CustomInputDialog failDialog = builder.create();
        failDialog.show();
    }

    /**
     * 开启修改电话对话框
     */
    private void updatePhone(){
        CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
        builder.setTitle(R.string.update_friend_phone);
        builder.setPromptText(R.string.update_friend_phone_prompt);
        builder.setContentText(stallsOwner.getPhone());
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomInputDialog.OnListener() {
            @Override
            public void confirm(CustomInputDialog dialog, String content) {
                // The number is checked locally with PhoneNumUtil before any request. Invalid
                // input shows phone_err and sends nothing. The dialog closes in both cases, so a
                // retry means tapping the row again.
                if(PhoneNumUtil.judgePhoneNums(content)){
                    Map<String, String> param = new HashMap<>();
                    param.put("phone", content);
                    param.put("stallsOwnerId", ""+stallsOwner.getId());
                    HttpTask task = new HttpTask(OwnerInfoActivity.this, UPDATE_PHONE);
                    task.setTaskHandler(OwnerInfoActivity.this);
                    task.setClientToken(UserUtil.getToken(OwnerInfoActivity.this));
                    task.setClientRole("simple");
                    task.execute(UrlUtil.UPDATE_STALLS_OWNER_PHONE_URL, param);
                }else{
                    showToast(R.string.phone_err);
                }
                dialog.dismiss();
            }

            @Override
            public void cancel(CustomInputDialog dialog) {
                dialog.dismiss();
            }
        });
        CustomInputDialog failDialog = builder.create();
        failDialog.show();
    }

    /**
     * 开启修改身份证对话框
     */
    private void updateCardId(){
        CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
        builder.setTitle(R.string.update_friend_card_id);
        builder.setPromptText(R.string.update_friend_card_id_prompt);
        builder.setContentText(stallsOwner.getCardId());
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomInputDialog.OnListener() {
            @Override
            public void confirm(CustomInputDialog dialog, String content) {
                // The card id is sent without any local format check.
                Map<String, String> param = new HashMap<>();
                param.put("cardId", content);
                param.put("stallsOwnerId", ""+stallsOwner.getId());
                HttpTask task = new HttpTask(OwnerInfoActivity.this, UPDATE_CARD_ID);
                task.setTaskHandler(OwnerInfoActivity.this);
                task.setClientToken(UserUtil.getToken(OwnerInfoActivity.this));
                task.setClientRole("simple");
                task.execute(UrlUtil.UPDATE_STALLS_OWNER_CARD_ID_URL, param);
                dialog.dismiss();
            }

            @Override
            public void cancel(CustomInputDialog dialog) {
                dialog.dismiss();
            }
        });
        CustomInputDialog failDialog = builder.create();
        failDialog.show();
    }

    /**
     * 开启修改期初金额对话框
     */
    private void openStartMoney(){
        CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
        builder.setTitle(R.string.update_owner_start_money);
        builder.setPromptText(R.string.update_owner_start_money_prompt);
        // A signed numeric keypad lets the user enter a leading minus, so a negative start amount
        // is possible.
        builder.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        builder.setContentText(ArithUtil.subZeroAndDot(""+stallsOwner.getStartMoney()));
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomInputDialog.OnListener() {
            @Override
            public void confirm(CustomInputDialog dialog, String content) {
                double startMoney;
                // Empty input, or a lone "-" that the signed keypad allows, becomes 0. Otherwise
                // the text is parsed. Example: "-150" parses to -150.0 and is sent as "-150.0",
                // because a double is concatenated into the parameter.
                if(content == null || content.equals("") || content.equals("-")){
                    startMoney = 0;
                }else{
                    startMoney = Double.parseDouble(content);
                }
                Map<String, String> param = new HashMap<>();
                param.put("startMoney", ""+startMoney);
                param.put("stallsOwnerId", ""+stallsOwner.getId());
                HttpTask task = new HttpTask(OwnerInfoActivity.this, UPDATE_START_MONEY);
                task.setTaskHandler(OwnerInfoActivity.this);
                task.setClientToken(UserUtil.getToken(OwnerInfoActivity.this));
                task.setClientRole("simple");
                task.execute(UrlUtil.UPDATE_OWNER_START_MONEY_URL, param);
                dialog.dismiss();
            }

            @Override
            public void cancel(CustomInputDialog dialog) {
                dialog.dismiss();
            }
        });
        CustomInputDialog failDialog = builder.create();
        failDialog.show();
    }

    @Override
    public void taskStart(int requestId) {
        // Every request except INIT_OWNER_INFO shows a loading dialog. The region load uses the
        // loading text, and each edit or delete uses the submit text.
        switch (requestId){
            case UPDATE_START_MONEY:{
                showLoadingDialog(R.string.submit_loading);
                break;
            }
            case UPDATE_NICK_NAME:{
                showLoadingDialog(R.string.submit_loading);
                break;
            }
            case UPDATE_PHONE:{
                showLoadingDialog(R.string.submit_loading);
                break;
            }
            case UPDATE_CARD_ID:{
                showLoadingDialog(R.string.submit_loading);
                break;
            }
            case LOADING_REGION:{
                showLoadingDialog(R.string.loading);
                break;
            }
            case UPDATE_ADDRESS_INFO:{
                showLoadingDialog(R.string.submit_loading);
                break;
            }
            case UPDATE_ADDRESS:{
                showLoadingDialog(R.string.submit_loading);
                break;
            }
            case DELETE_OWNER:{
                showLoadingDialog(R.string.submit_loading);
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void taskSuccessful(String data, int requestId) {
        // Each handler hides the loading dialog itself, except initOwnerInfoSuccessful, which
        // matches taskStart never showing one for that request.
        switch (requestId){
            case UPDATE_START_MONEY:{
                startMoneySuccessful(data);
                break;
            }
            case UPDATE_NICK_NAME:{
                nickNameSuccessful(data);
                break;
            }
            case UPDATE_PHONE:{
                phoneSuccessful(data);
                break;
            }
            case UPDATE_CARD_ID:{
                cardIdSuccessful(data);
                break;
            }
            case LOADING_REGION:{
                loadRegionSuccessful(data);
                break;
            }
            case UPDATE_ADDRESS_INFO:{
                addressInfoSuccessful(data);
                break;
            }
            case UPDATE_ADDRESS:{
                addressSuccessful(data);
                break;
            }
            case INIT_OWNER_INFO:{
                initOwnerInfoSuccessful(data);
                break;
            }
            case DELETE_OWNER:{
                deleteOwnerSuccessful(data);
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public void taskFailed(int requestId) {
        // Each shown request hides its loading dialog and shows net_err. INIT_OWNER_INFO falls to
        // default, so its failure produces no message.
        switch (requestId){
            case UPDATE_START_MONEY:{
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            }
            case UPDATE_NICK_NAME:{
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            }
            case UPDATE_PHONE:{
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            }
            case UPDATE_CARD_ID:{
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            }
            case LOADING_REGION:{
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            }
            case UPDATE_ADDRESS_INFO:{
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            }
            case UPDATE_ADDRESS:{
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            }
            case DELETE_OWNER:{
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * 删除商贩成功
     * @param data 返回数据
     */
    private void deleteOwnerSuccessful(String data){
        // On code 200 it broadcasts so owner lists can refresh, then closes this screen. Code 202
        // shows have_doing_remove_err. Any other code only hides the loading dialog.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
            sendBroadcast(intent);

            finish();
        }else if(code == 201){
            restartLogin();
        }else if(code == 202){
            showToast(R.string.have_doing_remove_err);
        }
    }

    /**
     * 初始化商贩详情信息成功
     * @param data 返回数据
     */
    private void initOwnerInfoSuccessful(String data){
        // No hideLoadingDialog call here, because none was shown for this request. The data object
        // must contain addressName and a numeric arrears field.
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            JsonObject dataJson = json.get("data").getAsJsonObject();
            ownerAddress.setText(dataJson.get("addressName").getAsString());
            ownerArrears.setText(ArithUtil.subZeroAndDot("" + dataJson.get("arrears").getAsDouble()));
        }else if(code == 201){
            restartLogin();
        }
    }

    /**
     * 加载完区域成功
     * @param data 返回数据
     */
    private void loadRegionSuccessful(String data){
        // Only code 200 is handled. The data array is mapped to a List<Region> through a
        // TypeToken, since a generic list type cannot be passed as a plain class. The result is
        // cached in regions before the picker opens.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            Gson gson = new Gson();
            regions = gson.fromJson(json.get("data").getAsJsonArray(),
                    new TypeToken<List<Region>>() {}.getType());

            choiceRegion(regions);
        }
    }

    /**
     * 修改地址成功
     * @param data 返回数据
     */
    private void addressSuccessful(String data){
        // The displayed address and the stored addressId both come from the server's reply, not
        // from the region picked locally. Code 211 shows data_err.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            showOkToast(R.string.submit_success);
            JsonObject dataJson = json.get("data").getAsJsonObject();
            ownerAddress.setText(dataJson.get("addressName").getAsString());
            stallsOwner.setAddressId(dataJson.get("addressId").getAsLong());

            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
            sendBroadcast(intent);
        }else if(code == 201){
            restartLogin();
        }else if(code == 211){
            showToast(R.string.data_err);
        }
    }

    /**
     * 修改昵称成功
     * @param data 返回数据
     */
    private void nickNameSuccessful(String data){
        // The server echoes the accepted nickname as a plain string in data, and that value is
        // what gets shown and stored. Code 202 means the name already exists.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            String newNickName = json.get("data").getAsString();
            ownerName.setText(newNickName);
            stallsOwner.setNickName(newNickName);

            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
            sendBroadcast(intent);
        }else if(code == 202){
            showToast(R.string.owner_nickname_exist);
        }else if(code == 201){
            restartLogin();
        }
    }

    /**
     * 修改电话成功
     * @param data 返回数据
     */
    private void phoneSuccessful(String data){
        // On code 202, data holds the conflicting phone number, which String.format inserts into
        // the owner_phone_exist_promt text.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            String newPhone = json.get("data").getAsString();
            ownerPhone.setText(newPhone);
            stallsOwner.setPhone(newPhone);

            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
            sendBroadcast(intent);
        }else if(code == 202){
            String tempPhone = json.get("data").getAsString();
            showToast(String.format(getText(R.string.owner_phone_exist_promt).toString(), tempPhone));
        }else if(code == 201){
            restartLogin();
        }
    }

    /**
     * 修改地址详情成功
     * @param data 返回数据
     */
    private void addressInfoSuccessful(String data){
        // As with the other edits, the detail text stored and shown is the one returned by the
        // server.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            String newAddressInfo = json.get("data").getAsString();
            ownerAddressInfo.setText(newAddressInfo);
            stallsOwner.setAddressInfo(newAddressInfo);
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
            sendBroadcast(intent);
        }else if(code == 201){
            restartLogin();
        }
    }

    /**
     * 修改身份证成功
     * @param data 返回数据
     */
    private void cardIdSuccessful(String data){
        // The card id shown and stored is the value the server returns in data.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            String newCardId = json.get("data").getAsString();
            ownerCardId.setText(newCardId);
            stallsOwner.setCardId(newCardId);

            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
            sendBroadcast(intent);
        }else if(code == 201){
            restartLogin();
        }
    }

    /**
     * 修改期初金额成功
     * @param data 返回数据
     */
    private void startMoneySuccessful(String data){
        // Here data is a full StallsOwner object. Only money and startMoney are copied from it, so
        // the balance row also reflects the returned money. All other fields in the reply are
        // ignored.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(data).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            Gson gson = new Gson();
            StallsOwner returnUser = gson.fromJson(json.get("data").getAsJsonObject(), StallsOwner.class);
            ownerStartMoney.setText(ArithUtil.subZeroAndDot(""+returnUser.getStartMoney()));
            ownerMoney.setText(ArithUtil.subZeroAndDot(""+returnUser.getMoney()));
            stallsOwner.setMoney(returnUser.getMoney());
            stallsOwner.setStartMoney(returnUser.getStartMoney());

            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
            sendBroadcast(intent);
        }else if(code == 201){
            restartLogin();
        }
    }
}
