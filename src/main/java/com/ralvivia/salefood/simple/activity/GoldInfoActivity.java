/*
 * Shows one stall's daily cash statement for a chosen date. It sends the date to the settle
 * endpoint, turns the JSON reply into lists of settlements, capital accounts, receipts and
 * payments, and fills the layout with rows, section totals and a closing balance. The first date
 * comes from the stall's settle period, and each later date comes from a date picker and triggers
 * a new request. The fields filled by a reply with code 200 are the state shared with the print
 * button, which passes them to Request.printDateCheckout, and with saveImage, which redraws the
 * same figures onto a bitmap, saves it and reports the outcome through a Handler. HTTP progress
 * and failure arrive through the HttpTask callbacks.
 */
package com.ralvivia.salefood.simple.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.BorrowMoney;
import com.ralvivia.salefood.simple.model.BorrowRepayment;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.FundsTransfer;
import com.ralvivia.salefood.simple.model.LendMoney;
import com.ralvivia.salefood.simple.model.LendRepayment;
import com.ralvivia.salefood.simple.model.OtherPayment;
import com.ralvivia.salefood.simple.model.OtherReceivables;
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.model.Settle;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.SupplierPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is both the click listener and the HTTP callback, so the title-bar buttons and
 * every HttpTask report back into this instance. The list fields and startBalance stay null or
 * zero until the first reply with code 200 is parsed. Each later successful reply replaces them
 * with the figures for the newly requested date.
 */
public class GoldInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    // 资金账户记录
    private List<CapitalAccount> capitalAccounts;
    // 摊位交易记录
    private List<Settle> settles;
    // 其它资金累计
    // 代收款项
    private List<LendRepayment> lendRepayments;
    // 代付款项
    private List<BorrowMoney> borrowMoneys;
    // 转账资金拨入
    private List<FundsTransfer> fundsTransfersGet;
    // 其他收款
    private List<OtherReceivables> otherReceivables;
    // 总共其它收入
    private double totalOtherMoney = 0d;
    // 期初资金余额
    private double startBalance;
    // 摊主费用支出
    private List<OwnerExpend> ownerExpends;
    // 其它支出
    private List<OtherPayment> otherPayments;
    // 摊位借款
    private List<LendMoney> lendMoneys;
    // 摊位还款
    private List<BorrowRepayment> borrowRepayments;
    // 摊主款项上交
    private List<FundsTransfer> fundsTransfersSet;
    // 供应商付款
    private List<SupplierPayment> supplierPayments;
    // 时间标签
    private TextView timeText;
    // 第一部分内容
    private LinearLayout itme1Layout;
    // info 顶部
    private LinearLayout infoTop;
    // info bottom
    private LinearLayout infoBottom;

    // --------------------------------------------------------打印------------------------------------------------------------------------------
    // 图片保存成功标记
    private int what_tag = 1;
    // 图片保存失败标记
    private int what_tags = 0;


    /**
     * 生成图片完成后，处理结果的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler()
    {
        // The no-argument Handler is bound to the Looper of the thread that created the activity.
        // A worker thread running saveImage can therefore post its result here, and the toast
        // still runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only a what equal to what_tag (1) counts as success. what_tags (0), or any other
            // value, falls through to the failure toast.
            if (msg.what == what_tag) {// 图片保存成功
                showOkToast(R.string.save_image_success_promt);
            } else {// 图片保存失败
                showToast(R.string.save_image_fail_promt);
            }
        }
    };
    // --------------------------------------------------------打印------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. timeText and the three containers
        // must also be found before initData runs, because initData writes the date label and the
        // reply handler fills the containers.
        setContentView(R.layout.activity_gold_info);

        // 返回按钮
        LinearLayout backButton = (LinearLayout) findViewById(R.id.back_bn);
        // The back area and both title buttons all use this activity as their listener. onClick
        // tells them apart only by view id.
        backButton.setOnClickListener(this);
        // 日期选择按钮
        Button selectDateButton = (Button) findViewById(R.id.right_bn_one);
        // The two generic right-hand header buttons are reused here: the first as the date picker
        // and the second as the print button.
        selectDateButton.setText(R.string.select_date);
        selectDateButton.setOnClickListener(this);
        // 打印按钮
        Button printButton = (Button) findViewById(R.id.right_bn_two);
        printButton.setText(R.string.wholesale_print_bn);
        printButton.setOnClickListener(this);
        // 标题文本
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getText(R.string.gold_info_title));
        // 时间标签
        timeText = (TextView) findViewById(R.id.time_text);
        // 摊主、数额部分
        itme1Layout = (LinearLayout) findViewById(R.id.item1_layout);
        // 中部分部信息
        infoTop = (LinearLayout) findViewById(R.id.info_top);
        // 底部部分信息
        infoBottom = (LinearLayout) findViewById(R.id.info_bottom);

        // 加载结算日期的数据
        StallsUser stallsUser = UserUtil.getBossUser(this).getStalls().get(0);
        // The first date comes from the settle time of the first stall of the boss user. get(0)
        // needs that stall list to have at least one entry; an empty list throws
        // IndexOutOfBoundsException before anything loads. The string TimeUtil returns is used
        // unchanged for both the label and the request.
        int period = stallsUser.getSettleTime();
        String selectDate = TimeUtil.getSelectDate(period);
        initData(selectDate);
    }

    /**
     * 初始化数据
     * @param selectDate 日期
     */
    private void initData(String selectDate) {
        // 日期
        timeText.setText(selectDate);
        // 请求信息
        Map<String, String> params = new HashMap<>();
        // The date is sent as the "time" parameter exactly as it is shown. The server therefore
        // receives TimeUtil's format on start and the unpadded picker format after a manual
        // choice.
        params.put("time", selectDate);
        // 创建异步对象
        HttpTask httpTask = new HttpTask(this);
        // Each request builds a new HttpTask. This activity receives taskStart, taskSuccessful and
        // taskFailed, and the stored user token and the "simple" role are attached before execute
        // sends the parameters to SETTLE_URL.
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.SETTLE_URL, params);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three handled here are ignored, because the switch has no default
        // branch.
        switch (view.getId()) {
            // 返回
            case R.id.back_bn:
                finish();
                break;
            // 选择日期
            case R.id.right_bn_one:
                // The picker opens on the device's current day from Calendar, not on the date
                // currently shown in timeText.
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // DatePicker reports a zero-based month, so i1 is increased by one. No
                        // zero padding is added: choosing the third day of the first month yields
                        // the year followed by "-1-3". initData then reloads everything for that
                        // string.
                        String selectDate = i + "-" + (i1 + 1) + "-" + i2;
                        // 执行
                        initData(selectDate);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            // 打印
            case R.id.right_bn_two:
                try {
                    // Printing passes the label text, every list last parsed by taskSuccessful,
                    // and startBalance. Before any successful reply these lists are still null. An
                    // InterruptedException from the call is only logged, so the user sees no
                    // message for it.
                    Request.printDateCheckout(this, timeText.getText().toString(), settles, capitalAccounts, lendRepayments, borrowMoneys, fundsTransfersGet,
                            otherReceivables, startBalance, ownerExpends, otherPayments, lendMoneys, borrowRepayments, fundsTransfersSet, supplierPayments);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 生成图片结算进行保存
     */
    private void saveImage() {
        // The bitmap height must be fixed before drawing starts. The method therefore begins with
        // 780 pixels for the fixed headers, bands and summary lines, then adds 35 pixels per
        // expected text row of each variable section.
        int heghtBase = 780;
        // 区分boss与摊主的费用
        List<CapitalAccount> bossAccounts = new ArrayList<>();
        List<CapitalAccount> stallsAccounts = new ArrayList<>();
        // Accounts are split by accountAscription: 0 goes to the boss list and 1 to the stall
        // list. Any other value goes into neither list, although the totals computed further down
        // still count it.
        for (int i = 0; i < capitalAccounts.size(); i++) {
            CapitalAccount capitalAccount = capitalAccounts.get(i);
            if (capitalAccount.getAccountAscription() == 0) {
                bossAccounts.add(capitalAccount);
            } else if (capitalAccount.getAccountAscription() == 1) {
                stallsAccounts.add(capitalAccount);
            }
        }
        // 当前摊主
        StallsUser stallsUser = UserUtil.getBossUser(this).getStalls().get(0);
        // 计算需要的高度
        heghtBase += 35 * settles.size();
        // Settlements use one 35-pixel row per record. The four receipt sections below print three
        // items per row, so each adds 35 times the int value of div(count, 3). With 4 settlements,
        // settlement rows alone add 140.
        heghtBase += 35 * PtruncatedScreenUtil.div(otherReceivables.size(), 3).intValue();
        heghtBase += 35 * PtruncatedScreenUtil.div(lendRepayments.size(), 3).intValue();
        heghtBase += 35 * PtruncatedScreenUtil.div(borrowMoneys.size(), 3).intValue();
        heghtBase += 35 * PtruncatedScreenUtil.div(fundsTransfersGet.size(), 3).intValue();
        // boss按2计算，摊主按2计算，再加标签高度
        if (capitalAccounts.size() > 0) {
            // When any accounts exist, each owner group adds 35 times the int value of div(count,
            // 2), matching the two-per-row drawing. An empty group adds a single 35 for its label
            // line. With no accounts at all, both label lines together give the flat 70.
            if (bossAccounts.size() > 0) {
                heghtBase += (35 * PtruncatedScreenUtil.div(bossAccounts.size(), 2).intValue());
            } else {
                heghtBase += 35;
            }
            if (stallsAccounts.size() > 0) {
                heghtBase += (35 * PtruncatedScreenUtil.div(stallsAccounts.size(), 2).intValue());
            } else {
                heghtBase += 35;
            }
        } else {
            heghtBase += 70;
        }
        // 统计显示时，高度基数
        // 计算三个列表中数据数量，取最大的，乘上单行高度获得最大高度
        int max = PtruncatedScreenUtil.max3(ownerExpends.size(), otherPayments.size(), lendMoneys.size() + borrowRepayments.size());
        // The expense table draws three columns side by side, so only the tallest one sets the
        // extra height. The third column stacks loans and repayments, so it counts both. With 2
        // owner expenses, 5 other payments, and 1 loan plus 3 repayments, max3 gives 5 and adds
        // 175.
        heghtBase += 35 * max;
        // Transfers handed over are printed three per row near the bottom, so they add height the
        // same way as the receipt sections.
        heghtBase += 35 * PtruncatedScreenUtil.div(fundsTransfersSet.size(), 3).intValue();

        // 创建bitmap与其canvas对象
        int width = DistanceUtil.getScreenSize(this).get("width");
        // The bitmap is as wide as the screen, taken from the "width" entry of DistanceUtil's map.
        // Every column position below is a fraction of this width, so the picture's layout scales
        // with the device.
        Bitmap bitmap = PtruncatedScreenUtil.createBitmaps(this, width, heghtBase);
        Canvas canvas = PtruncatedScreenUtil.bitmapToCanvas(bitmap);
        // 画笔
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Bold black text is set once and kept for the whole picture. Only the colour changes
        // temporarily when the blue bands are painted, and the text size changes per section.
        paint.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));// 设置为粗体
        paint.setTextSize(15);
        // 标题
        int y = 50;
        paint.setTextSize(25);
        int lenStallsName = (int) paint.measureText(stallsUser.getNickName() + getResources().getString(R.string.daily_statistics));
        // The x position works out to width/2 - len/2, which centres the title. With a width of
        // 1080 and a measured title length of 300, the text starts at 390. The date below is
        // centred the same way at size 20.
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenStallsName / 2 - width / 2, y, stallsUser.getNickName() + getResources().getString(R.string.daily_statistics), paint);
        // 日期
        y += 25;
        paint.setTextSize(20);
        int lenDate = (int) paint.measureText(timeText.getText().toString());
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenDate / 2 - width / 2, y, timeText.getText().toString(), paint);
        // 摊位结算记录区域
        paint.setTextSize(15);
        // 当前摊位结算统计数据
        double wholesale1 = 0d;
        // Every settlement column is summed before anything is drawn, because the total row must
        // be positioned below the last record. All additions go through ArithUtil.add with a scale
        // argument of 2.
        double backVegetable = 0d;
        double before1 = 0d;
        double now1 = 0d;
        double discount = 0d;
        double arrears1 = 0d;
        for (int i = 0; i < settles.size(); i++) {
            wholesale1 = ArithUtil.add(settles.get(i).getWholesaleMoney(), wholesale1, 2);
            backVegetable = ArithUtil.add(settles.get(i).getBackVegetableMoney(), backVegetable, 2);
            before1 = ArithUtil.add(settles.get(i).getBeforeMoney(), before1, 2);
            now1 = ArithUtil.add(settles.get(i).getNowMoney(), now1, 2);
            discount = ArithUtil.add(settles.get(i).getDiscountMoney(), discount, 2);
            arrears1 = ArithUtil.add(settles.get(i).getArrears(), arrears1, 2);
        }
        // 以前与现金合计、销售与现金差额
        double beforeNow = ArithUtil.add(before1, now1, 2);
        double final2 = ArithUtil.sub(wholesale1, now1, 2);
        // ------------------------------------------------------------------------------------项目行------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------项目行------------------------------------------------------------------------------------------------------
        y = 70 + 15;// 上一部分的高度 + 本部分前面的空白
        paint.setColor(getResources().getColor(R.color.transparent_sky_blue));
        PtruncatedScreenUtil.backgroundToPicture(canvas, 0, y, width, y + 46, paint);
        // The colour is switched back to black right after the band is painted; otherwise the
        // labels would be drawn in the band's colour.
        paint.setColor(Color.BLACK);
        paint.setTextSize(17);
        paint.setTextSize(15);
        // 各项的基准数据
        int discountAreaBase = (int)(width * 0.1);
        int nowAreaBase = (int)(width * 0.1);
        int backAreaBase = (int)(width * 0.15);
        int beforeAreaBase = (int)(width * 0.15);
        int arrearsAreaBase = (int)(width * 0.15);
        // 各项文本自身的宽度
        int lenSellNowLabel = (int) paint.measureText(getResources().getString(R.string.sell_money));// 销售总额 宽度
        int lenBackVegetableLabel = (int) paint.measureText(getResources().getString(R.string.back_vegetable_money));// 回菜折算 宽度
        int lenDiscountLabel = (int) paint.measureText(getResources().getString(R.string.discount_day));// 输入折率 宽度
        int lenNowLabel = (int) paint.measureText(getResources().getString(R.string.now_money_title));// 其中现金总计 宽度
        int lenBeforeLabel = (int) paint.measureText(getResources().getString(R.string.old_money_title));// 以前总计 宽度
        int lenArrearsLabel = (int) paint.measureText(getResources().getString(R.string.gold_info_item_1_money));// 欠款总计 宽度
        PtruncatedScreenUtil.editToPicture(canvas, 10, y + 70, getResources().getString(R.string.role_owner), paint);
        // Each label is drawn at its column's right edge minus its own measured width, so labels
        // of different lengths end on the same edge. Only the owner label is anchored on the left,
        // at x = 10.
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - discountAreaBase - backAreaBase - lenSellNowLabel, y + 70, getResources().getString(R.string.sell_money), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - discountAreaBase - lenBackVegetableLabel, y + 70, getResources().getString(R.string.back_vegetable_money), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - lenDiscountLabel, y + 70, getResources().getString(R.string.discount_day), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - lenNowLabel, y + 70, getResources().getString(R.string.now_money_title), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - lenBeforeLabel, y + 70, getResources().getString(R.string.old_money_title), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenArrearsLabel - 10, y + 70, getResources().getString(R.string.gold_info_item_1_money), paint);
        PtruncatedScreenUtil.editToPictureLine(canvas, 0, y + 75, width, y + 75, paint);
        // ------------------------------------------------------------------------------------项目行------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------项目行------------------------------------------------------------------------------------------------------
        // 统计项目
        y += 105;// 上一部分的高度 + 本部分前面的空白
        for (int i = 0; i < settles.size(); i++) {
            Settle settle = settles.get(i);
            // Each cell measures the exact string it will draw. This lets every number end under
            // its column label whatever its length.
            int lenWholesale = (int) paint.measureText(ArithUtil.subZeroAndDot("" + settle.getWholesaleMoney()));// 销售总额 实际计算长度 宽度
            int lenBackVegetableS = (int) paint.measureText(ArithUtil.subZeroAndDot("" + settle.getBackVegetableMoney()));// 回菜折算 实际计算长度 宽度
            int lenBackDiscont = (int) paint.measureText(ArithUtil.subZeroAndDot("" + settle.getDiscountMoney()));// 输入折率 实际计算长度 宽度
            int lenBackNow = (int) paint.measureText(ArithUtil.subZeroAndDot("" + settle.getNowMoney()));// 其中现金总计 实际计算长度 宽度
            int lenBackBefore = (int) paint.measureText(ArithUtil.subZeroAndDot("" + settle.getBeforeMoney()));// 以前总计 实际计算长度 宽度
            int lenBackArrears = (int) paint.measureText(ArithUtil.subZeroAndDot("" + settle.getArrears()));// 欠款总计 实际计算长度 宽度
            // 摊主名称以及各项数值
            PtruncatedScreenUtil.editToPicture(canvas, 10, y, settle.getOwner(), paint);
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - discountAreaBase - backAreaBase - lenWholesale,
                    y, ArithUtil.subZeroAndDot("" + settle.getWholesaleMoney()), paint);
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - discountAreaBase - lenBackVegetableS,
                    y, ArithUtil.subZeroAndDot("" + settle.getBackVegetableMoney()), paint);
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - lenBackDiscont,
                    y, ArithUtil.subZeroAndDot("" + settle.getDiscountMoney()), paint);
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - lenBackNow,
                    y, ArithUtil.subZeroAndDot("" + settle.getNowMoney()), paint);
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - lenBackBefore, y, ArithUtil.subZeroAndDot("" + settle.getBeforeMoney()), paint);
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenBackArrears - 10, y, ArithUtil.subZeroAndDot("" + settle.getArrears()), paint);
            y = y + 35;
        }
        // 合计
        int lenTotal = (int) paint.measureText(ArithUtil.subZeroAndDot("" + wholesale1));// 合计 总算长度 宽度
        int lenToalBack = (int) paint.measureText(ArithUtil.subZeroAndDot("" + backVegetable));// 合计 总算长度 宽度
        int lenToalPay = (int) paint.measureText(ArithUtil.subZeroAndDot("" + discount));// 合计 总算长度 宽度
        int lenToalNow = (int) paint.measureText(ArithUtil.subZeroAndDot("" + now1));// 合计 总算长度 宽度
        int lenToalBefore = (int) paint.measureText(ArithUtil.subZeroAndDot("" + before1));// 合计 总算长度 宽度
        int lenToalArrears = (int) paint.measureText(ArithUtil.subZeroAndDot("" + arrears1));// 合计 总算长度 宽度
        PtruncatedScreenUtil.editToPicture(canvas, 10, y, getResources().getString(R.string.total), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - discountAreaBase - backAreaBase - lenTotal,
                y, ArithUtil.subZeroAndDot("" + wholesale1), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - discountAreaBase - lenToalBack,
                y, ArithUtil.subZeroAndDot("" + backVegetable), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - nowAreaBase - lenToalPay,
                y, ArithUtil.subZeroAndDot("" + discount), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - beforeAreaBase - lenToalNow,
                y, ArithUtil.subZeroAndDot(ArithUtil.subZeroAndDot("" + now1)), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - arrearsAreaBase - lenToalBefore, y, ArithUtil.subZeroAndDot(ArithUtil.subZeroAndDot("" + before1)), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenToalArrears - 10, y, ArithUtil.subZeroAndDot("" + arrears1), paint);
        // ------------------------------------------------------------------------------------其他收入------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------其他收入------------------------------------------------------------------------------------------------------
        y = y + 35;
        paint.setColor(getResources().getColor(R.color.transparent_sky_blue));
        PtruncatedScreenUtil.backgroundToPicture(canvas, 0, y + 46, width, y + 11, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(17);
        // The heading shows totalOtherMoney, which taskSuccessful set to the sum of the four
        // receipt lists. It is not recomputed here, so it reflects the last successful reply.
        PtruncatedScreenUtil.editToPicture(canvas, 10, y + 35, String.format(getResources().getString(R.string.other_collection), ArithUtil.subZeroAndDot("" + totalOtherMoney)), paint);
        // 恢复
        paint.setTextSize(15);
        // 每行3项
        int Xbase = (int) (width * 0.33);
        y += 70;
        // Each of the four receipt lists is drawn the same way. i steps by 3, and every row except
        // the first adds 35 before drawing. The second and third items are drawn only if they
        // exist, and one more 35 after the loop moves past the last row. With 7 items, rows start
        // at i = 0, 3 and 6, so y grows twice inside the loop and once after it. An empty list
        // adds nothing.
        if (otherReceivables.size() > 0) {
            for (int i = 0; i < otherReceivables.size(); i += 3) {
                // 换行
                if (i > 0) {
                    y += 35;
                }
                OtherReceivables otherReceivables1 = otherReceivables.get(i);
                // In this section the type name and amount are joined with no separator. The
                // following sections format their text through string resources instead.
                PtruncatedScreenUtil.editToPicture(canvas, 10, y, otherReceivables1.getTypeName() + ArithUtil.subZeroAndDot("" + otherReceivables1.getMoney()), paint);
                // 第二个
                if (i + 1 < otherReceivables.size()) {
                    OtherReceivables otherReceivables2 = otherReceivables.get(i + 1);
                    int len2 = (int) paint.measureText(otherReceivables2.getTypeName() + ArithUtil.subZeroAndDot("" + otherReceivables2.getMoney()));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + Xbase + Xbase - len2, y, otherReceivables2.getTypeName() + ArithUtil.subZeroAndDot("" + otherReceivables2.getMoney()), paint);
                }
                // 第三个
                if (i + 2 < otherReceivables.size()) {
                    OtherReceivables otherReceivables3 = otherReceivables.get(i + 2);
                    int len3 = (int) paint.measureText(otherReceivables3.getTypeName() + ArithUtil.subZeroAndDot("" + otherReceivables3.getMoney()));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + width - len3 - 10, y, otherReceivables3.getTypeName() + ArithUtil.subZeroAndDot("" + otherReceivables3.getMoney()), paint);
                }
            }
            y += 35;
        }
        // 代收款项
        if (lendRepayments.size() > 0) {
            for (int i = 0; i < lendRepayments.size(); i += 3) {
                // 换行
                if (i > 0) {
                    y += 35;
                }
                LendRepayment lendRepayment1 = lendRepayments.get(i);
                // The collection_arrears format gets the lend name and the amount. The same string
                // is built once for measuring and once for drawing, so the measured width matches
                // the text that is placed.
                PtruncatedScreenUtil.editToPicture(canvas, 10, y, String.format(getResources().getString(R.string.collection_arrears),
                        lendRepayment1.getLendName(), ArithUtil.subZeroAndDot("" + lendRepayment1.getMoney())), paint);
                // 第二个
                if (i + 1 < lendRepayments.size()) {
                    LendRepayment lendRepayment2 = lendRepayments.get(i + 1);
                    int len2 = (int) paint.measureText(String.format(getResources().getString(R.string.collection_arrears),
                            lendRepayment2.getLendName(), ArithUtil.subZeroAndDot("" + lendRepayment2.getMoney())));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + Xbase + Xbase - len2, y,
                            String.format(getResources().getString(R.string.collection_arrears),
                                    lendRepayment2.getLendName(), ArithUtil.subZeroAndDot("" + lendRepayment2.getMoney())), paint);
                }
                // 第三个
                if (i + 2 < lendRepayments.size()) {
                    LendRepayment lendRepayment3 = lendRepayments.get(i + 2);
                    int len3 = (int) paint.measureText(String.format(getResources().getString(R.string.collection_arrears),
                            lendRepayment3.getLendName(), ArithUtil.subZeroAndDot("" + lendRepayment3.getMoney())));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + width - len3 - 10, y,
                            String.format(getResources().getString(R.string.collection_arrears),
                                    lendRepayment3.getLendName(), ArithUtil.subZeroAndDot("" + lendRepayment3.getMoney())), paint);
                }
            }
            y += 35;
        }
        // Money collected on someone else's behalf uses the collection_borrow format with the
        // borrow name, in the same three-per-row pattern.
        if (borrowMoneys.size() > 0) {
            for (int i = 0; i < borrowMoneys.size(); i += 3) {
                // 换行
                if (i > 0) {
                    y += 35;
                }
                BorrowMoney borrowMoney1 = borrowMoneys.get(i);
                PtruncatedScreenUtil.editToPicture(canvas, 10, y, String.format(getResources().getString(R.string.collection_borrow),
                        borrowMoney1.getBorrowName(), ArithUtil.subZeroAndDot("" + borrowMoney1.getMoney())), paint);
                // 第二个
                if (i + 1 < borrowMoneys.size()) {
                    BorrowMoney borrowMoney2 = borrowMoneys.get(i + 1);
                    int len2 = (int) paint.measureText(String.format(getResources().getString(R.string.collection_borrow),
                            borrowMoney2.getBorrowName(), ArithUtil.subZeroAndDot("" + borrowMoney2.getMoney())));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + Xbase + Xbase - len2, y,
                            String.format(getResources().getString(R.string.collection_borrow),
                                    borrowMoney2.getBorrowName(), ArithUtil.subZeroAndDot("" + borrowMoney2.getMoney())), paint);
                }
                // 第三个
                if (i + 2 < borrowMoneys.size()) {
                    BorrowMoney borrowMoney3 = borrowMoneys.get(i + 2);
                    int len3 = (int) paint.measureText(String.format(getResources().getString(R.string.collection_borrow),
                            borrowMoney3.getBorrowName(), ArithUtil.subZeroAndDot("" + borrowMoney3.getMoney())));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + width - len3 - 10, y,
                            String.format(getResources().getString(R.string.collection_borrow),
                                    borrowMoney3.getBorrowName(), ArithUtil.subZeroAndDot("" + borrowMoney3.getMoney())), paint);
                }
            }
            y += 35;
        }
        // Incoming transfers use collection_transfer with the name of the receiving capital
        // account.
        if (fundsTransfersGet.size() > 0) {
            for (int i = 0; i < fundsTransfersGet.size(); i += 3) {
                // 换行
                if (i > 0) {
                    y += 35;
                }
                FundsTransfer fundsTransfers1 = fundsTransfersGet.get(i);
                PtruncatedScreenUtil.editToPicture(canvas, 10, y, String.format(getResources().getString(R.string.collection_transfer),
                        fundsTransfers1.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfers1.getMoney())), paint);
                // 第二个
                if (i + 1 < fundsTransfersGet.size()) {
                    FundsTransfer fundsTransfers2 = fundsTransfersGet.get(i + 1);
                    int len2 = (int) paint.measureText(String.format(getResources().getString(R.string.collection_transfer),
                            fundsTransfers2.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfers2.getMoney())));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + Xbase + Xbase - len2, y,
                            String.format(getResources().getString(R.string.collection_transfer),
                                    fundsTransfers2.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfers2.getMoney())), paint);
                }
                // 第三个
                if (i + 2 < fundsTransfersGet.size()) {
                    FundsTransfer fundsTransfers3 = fundsTransfersGet.get(i + 2);
                    int len3 = (int) paint.measureText(String.format(getResources().getString(R.string.collection_transfer),
                            fundsTransfers3.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfers3.getMoney())));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + width - len3 - 10, y,
                            String.format(getResources().getString(R.string.collection_transfer),
                                    fundsTransfers3.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfers3.getMoney())), paint);
                }
            }
            y += 35;
        }

        // ------------------------------------------------------------------------------------资金收入------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------资金收入------------------------------------------------------------------------------------------------------
        double totalMoney = 0d;
        // stallTotal takes accounts with ascription 1, and bossTotal takes every other account.
        // This includes values other than 0 that were left out of bossAccounts, so a boss total
        // can be positive while the boss list is empty.
        double bossTotal = 0d;
        double stallTotal = 0d;
        for (int i = 0; i < capitalAccounts.size(); i++) {
            totalMoney = ArithUtil.add(totalMoney, capitalAccounts.get(i).getMoney(), 2);
            if (capitalAccounts.get(i).getAccountAscription() == 1) {
                stallTotal = ArithUtil.add(stallTotal, capitalAccounts.get(i).getMoney(), 2);
            } else {
                bossTotal = ArithUtil.add(bossTotal, capitalAccounts.get(i).getMoney(), 2);
            }
        }
        paint.setColor(getResources().getColor(R.color.transparent_sky_blue));
        y = y + 35;
        PtruncatedScreenUtil.backgroundToPicture(canvas, 0, y, width, y + 46, paint);
        paint.setColor(Color.BLACK);
        // 恢复
        paint.setTextSize(17);
        paint.setTextSize(15);
        // In this section, detail entries start at 35% of the width. The first line sits 70 below
        // the band top, on the same baseline as the boss label, which occupies the left side.
        int fundsBase1 = (int) (width * 0.35);
        y += 70;
        // 老板收款总计
        PtruncatedScreenUtil.editToPicture(canvas, 10, y, String.format(getResources().getString(R.string.boss_collection), ArithUtil.subZeroAndDot("" + bossTotal)), paint);
        // 每行2项
        if (bossTotal > 0) {
            for (int i = 0; i < bossAccounts.size(); i += 2) {
                CapitalAccount capitalAccount = bossAccounts.get(i);
                PtruncatedScreenUtil.editToPicture(canvas, fundsBase1, y, String.format(getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount.getName(), ArithUtil.subZeroAndDot("" + capitalAccount.getMoney())), paint);
                // 第二个
                if (i + 1 < bossAccounts.size()) {
                    CapitalAccount capitalAccount2 = bossAccounts.get(i + 1);
                    int len2 = (int) paint.measureText(String.format(getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount2.getName(), ArithUtil.subZeroAndDot("" + capitalAccount2.getMoney())));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + width - len2 - 10, y, String.format(getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount2.getName(), ArithUtil.subZeroAndDot("" + capitalAccount2.getMoney())), paint);
                }
                y += 35;
            }
            y -= 35;
        }
        y += 35;
        PtruncatedScreenUtil.editToPicture(canvas, 10, y, String.format(getResources().getString(R.string.stalls_collection), ArithUtil.subZeroAndDot("" + stallTotal)), paint);
        // 每行2项
        if (stallTotal > 0) {
            for (int i = 0; i < stallsAccounts.size(); i += 2) {
                CapitalAccount capitalAccount = stallsAccounts.get(i);
                PtruncatedScreenUtil.editToPicture(canvas, fundsBase1, y, String.format(getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount.getName(), ArithUtil.subZeroAndDot("" + capitalAccount.getMoney())), paint);
                // 第二个
                if (i + 1 < stallsAccounts.size()) {
                    CapitalAccount capitalAccount2 = stallsAccounts.get(i + 1);
                    int len2 = (int) paint.measureText(String.format(getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount2.getName(), ArithUtil.subZeroAndDot("" + capitalAccount2.getMoney())));
                    PtruncatedScreenUtil.editToPicture(canvas, 0 + width - len2 - 10, y, String.format(getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount2.getName(), ArithUtil.subZeroAndDot("" + capitalAccount2.getMoney())), paint);
                }
                y += 35;
            }
            y -= 35;
        }
        // ------------------------------------------------------------------------------------资金收入------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------资金收入------------------------------------------------------------------------------------------------------

        // ------------------------------------------------------------------------------------资金支出------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------资金支出------------------------------------------------------------------------------------------------------
        // 计算今日上交金额
        double totalOwner = 0d;
        // Outflows are summed step by step: owner expenses, then other payments, loans,
        // repayments, and finally transfers handed over. totalSet is the sum of all five. Supplier
        // payments are not part of this total, whereas taskSuccessful includes them in its
        // on-screen balance.
        for (int i = 0; i < ownerExpends.size(); i++) {
            totalOwner = ArithUtil.add(totalOwner, ownerExpends.get(i).getMoney(), 2);
        }
        double total1 = ArithUtil.add(0d, totalOwner, 2);// 子项1
        double totalOther = 0d;
        for (int i = 0; i < otherPayments.size(); i++) {
            totalOther = ArithUtil.add(totalOther, otherPayments.get(i).getMoney(), 2);
        }
        double total2 = ArithUtil.add(total1, totalOther, 2);// 子项2
        double totalLend = 0d;
        for (int i = 0; i < lendMoneys.size(); i++) {
            totalLend = ArithUtil.add(totalLend, lendMoneys.get(i).getMoney(), 2);
        }
        double total3 = ArithUtil.add(total2, totalLend, 2);
        double totalBorro = 0d;
        for (int i = 0; i < borrowRepayments.size(); i++) {
            totalBorro = ArithUtil.add(totalBorro, borrowRepayments.get(i).getMoney(), 2);
        }
        double total4 = ArithUtil.add(total3, totalBorro, 2);
        double totalSetFunds = 0d;
        for (int i = 0; i < fundsTransfersSet.size(); i++) {
            totalSetFunds = ArithUtil.add(totalSetFunds, fundsTransfersSet.get(i).getMoney(), 2);
        }
        // 今日上交总额
        double totalSet = ArithUtil.add(total4, totalSetFunds, 2);
        y = y + 35;
        paint.setColor(getResources().getColor(R.color.transparent_sky_blue));
        PtruncatedScreenUtil.backgroundToPicture(canvas, 0, y, width, y + 46, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(17);
        // The band heading shows totalSet at size 17. The size goes back to 15 straight after, so
        // the column labels that follow are measured and drawn at 15.
        PtruncatedScreenUtil.editToPicture(canvas, 10, y + 35, String.format(getResources().getString(R.string.today_stall_perment), ArithUtil.subZeroAndDot("" + totalSet)), paint);

        // 恢复
        paint.setTextSize(15);
        y += 35;

        // The expense table has three anchors. The left column starts at 10, the middle column
        // ends at width minus 33% of the width, and the right column ends at width - 10.
        int Xstall = (int) (width * 0.33);
        // 项目标签
        int lenOther = (int) paint.measureText(getResources().getString(R.string.gold_info_other_payment));// 标签宽度
        int lenFunds = (int) paint.measureText(getResources().getString(R.string.other_expend));// 标签宽度
        // The right column is labelled with other_expend and holds loans followed by repayments.
        // The middle column holds other payments and the left column holds owner expenses.
        PtruncatedScreenUtil.editToPicture(canvas, 10, y + 35, getResources().getString(R.string.settle_owner_expend), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - Xstall - lenOther, y + 35, getResources().getString(R.string.gold_info_other_payment), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenFunds - 10, y + 35, getResources().getString(R.string.other_expend), paint);
        // 分割线
        y += 35;
        PtruncatedScreenUtil.editToPictureLine(canvas, 0, y + 5, width, y + 5, paint);// 线条2
        // 统计项目 摊主费用
        y += 35;
        // newY1 records the first data row, so all three columns restart from the same y.
        // ownerEndY and otherEndY keep where the first two columns ended, for placing the total
        // row later.
        int newY1 = y;
        for (int i = 0; i < ownerExpends.size(); i++) {
            // Each owner expense line joins the owner name, the type name and the amount with no
            // separators, left-aligned at 10.
            PtruncatedScreenUtil.editToPicture(canvas, 10, y, ownerExpends.get(i).getStallsOwnerName() + ownerExpends.get(i).getTypeName() + ArithUtil.subZeroAndDot("" + ownerExpends.get(i).getMoney()), paint);
            y += 35;
        }
        int ownerEndY = y;
        // 其他支出
        y = newY1;
        for (int i = 0; i < otherPayments.size(); i++) {
            int lenThis = (int) paint.measureText(otherPayments.get(i).getTypeName() + ArithUtil.subZeroAndDot("" + otherPayments.get(i).getMoney()));
            // Other payments are right-aligned to the middle anchor, using the width of the exact
            // string being drawn.
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - Xstall - lenThis, y, otherPayments.get(i).getTypeName() + ArithUtil.subZeroAndDot("" + otherPayments.get(i).getMoney()), paint);
            y += 35;
        }
        int otherEndY = y;
        // 统计项目
        y = newY1;
        // 借出款
        for (int i = 0; i < lendMoneys.size(); i++) {
            // Loans are drawn first and repayments continue below them in the same column. The
            // column's height is therefore their combined count, which is the third value given to
            // max3.
            int lenFundsLend = (int) paint.measureText(String.format(getResources().getString(R.string.loaned_out_money), lendMoneys.get(i).getLendName(), ArithUtil.subZeroAndDot("" + lendMoneys.get(i).getMoney())));
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenFundsLend - 10, y, String.format(getResources().getString(R.string.loaned_out_money), lendMoneys.get(i).getLendName(), ArithUtil.subZeroAndDot("" + lendMoneys.get(i).getMoney())), paint);
            y += 35;
        }
        // 摊位还款
        for (int i = 0; i < borrowRepayments.size(); i++) {
            int lenFundsBorrowout = (int) paint.measureText(String.format(getResources().getString(R.string.repayment_out_money), borrowRepayments.get(i).getBorrowName(), ArithUtil.subZeroAndDot("" + borrowRepayments.get(i).getMoney())));
            PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenFundsBorrowout - 10, y, String.format(getResources().getString(R.string.repayment_out_money), borrowRepayments.get(i).getBorrowName(), ArithUtil.subZeroAndDot("" + borrowRepayments.get(i).getMoney())), paint);
            y += 35;
        }
        // 取行数最多的一列的末尾作为合计行的位置
        if (max == ownerExpends.size()) {
            y = ownerEndY;
        } else if (max == otherPayments.size()) {
            y = otherEndY;
        } else if (max != lendMoneys.size() + borrowRepayments.size()) {
            y = 0;
        }
        // 合计宽度
        int lenOtherPaymentFront = (int) paint.measureText(ArithUtil.subZeroAndDot("" + totalOther));
        // The right-hand total is loans plus repayments, matching the two lists stacked in that
        // column. The left total is prefixed with the total label, and the middle total shows
        // totalOther.
        int lenFundsLendFront = (int) paint.measureText(ArithUtil.subZeroAndDot("" + ArithUtil.add(totalLend, totalBorro, 2)));
        // 费用支出总计与其他支出总计
        PtruncatedScreenUtil.editToPicture(canvas, 10, y, getResources().getString(R.string.total) + ArithUtil.subZeroAndDot("" + totalOwner), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - Xstall - lenOtherPaymentFront, y, ArithUtil.subZeroAndDot("" + totalOther), paint);
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenFundsLendFront - 10, y, ArithUtil.subZeroAndDot("" + ArithUtil.add(totalLend, totalBorro, 2)), paint);
        PtruncatedScreenUtil.editToPictureLine(canvas, 0, y + 11, width, y + 11, paint);// 线条4
        // 今日上交总额
        y += 35;
        // This line shows only totalSetFunds, the transfers handed over, and not totalSet, which
        // also includes expenses, payments, loans and repayments.
        PtruncatedScreenUtil.editToPicture(canvas, 10, y, getResources().getString(R.string.submit_money) + ArithUtil.subZeroAndDot("" + totalSetFunds), paint);
        PtruncatedScreenUtil.editToPictureLine(canvas, 0, y + 5, width, y + 5, paint);// 线条6
        // ------------------------------------------------------------------------------------今日上缴------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------今日上缴------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------今日上缴------------------------------------------------------------------------------------------------------
        // ------------------------------------------------------------------------------------今日上缴------------------------------------------------------------------------------------------------------
        y += 35;// 前面一部分长度
        for (int i = 0; i < fundsTransfersSet.size(); i += 3) {
            // 换行
            if (i > 0) {
                y += 35;
            }
            FundsTransfer fundsTransfer1 = fundsTransfersSet.get(i);
            PtruncatedScreenUtil.editToPicture(canvas, 10, y, String.format(getResources().getString(R.string.sumbit_out_money), fundsTransfer1.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfer1.getMoney())), paint);
            // 第二个
            if (i + 1 < fundsTransfersSet.size()) {
                FundsTransfer fundsTransfer2 = fundsTransfersSet.get(i + 1);
                int len2 = (int) paint.measureText(String.format(getResources().getString(R.string.sumbit_out_money), fundsTransfer2.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfer2.getMoney())));
                PtruncatedScreenUtil.editToPicture(canvas, 0 + width - Xstall - len2, y, String.format(getResources().getString(R.string.sumbit_out_money), fundsTransfer2.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfer2.getMoney())), paint);
            }
            // 第三个
            if (i + 2 < fundsTransfersSet.size()) {
                FundsTransfer fundsTransfer3 = fundsTransfersSet.get(i + 2);
                int len3 = (int) paint.measureText(String.format(getResources().getString(R.string.sumbit_out_money), fundsTransfer3.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfer3.getMoney())));
                PtruncatedScreenUtil.editToPicture(canvas, 0 + width - len3 - 10, y, String.format(getResources().getString(R.string.sumbit_out_money), fundsTransfer3.getCapitalInAccountName(), ArithUtil.subZeroAndDot("" + fundsTransfer3.getMoney())), paint);
            }
        }
        // 统计
        y += 35;
        paint.setColor(getResources().getColor(R.color.transparent_sky_blue));
        PtruncatedScreenUtil.backgroundToPicture(canvas, 0, y, width, y + 46, paint);
        paint.setColor(Color.BLACK);
        // The summary line fills daily_statistics_model with the start balance, stall income,
        // totalSet and the balance. The balance is start + stallTotal - totalSet, for example 500
        // + 300 - 200 = 600. Boss income is not part of this balance.
        PtruncatedScreenUtil.editToPicture(canvas, 10, y + 35, String.format(getResources().getString(R.string.daily_statistics_model), ArithUtil.subZeroAndDot("" + startBalance), ArithUtil.subZeroAndDot("" + stallTotal), ArithUtil.subZeroAndDot("" + totalSet), ArithUtil.subZeroAndDot("" + ArithUtil.sub(ArithUtil.add(startBalance, stallTotal, 2), totalSet, 2))), paint);
        // 今日结余
        paint.setTextSize(25);
        // The balance is measured at size 25 before it is drawn at that size, so its right
        // alignment at width - 10 uses the correct width.
        int lenBottom = (int) paint.measureText(String.format(getResources().getString(R.string.today_stall_balance), ArithUtil.subZeroAndDot("" + ArithUtil.sub(ArithUtil.add(startBalance, stallTotal, 2), totalSet, 2))));
        PtruncatedScreenUtil.editToPicture(canvas, 0 + width - lenBottom - 10, y + 35, String.format(getResources().getString(R.string.today_stall_balance), ArithUtil.subZeroAndDot("" + ArithUtil.sub(ArithUtil.add(startBalance, stallTotal, 2), totalSet, 2))), paint);
        // 恢复
        paint.setTextSize(15);
        // The size goes back to 15 for the explanatory line below the summary. That line is drawn
        // 70 below the band top, inside the height budgeted by the 780-pixel base.
        PtruncatedScreenUtil.editToPicture(canvas, 10, y + 70, getResources().getString(R.string.daily_statistics_model_info), paint);
        // 保存到文件中
        boolean isSuccess = PtruncatedScreenUtil.save(this, bitmap);
        Message message = new Message();
        if (isSuccess) {
            message.what = what_tag;
            handler.sendMessage(message);
        } else {
            message.what = what_tags;
            handler.sendMessage(message);
        }
    }

    /**
     * 保存图片的任务
     */
    class SaveImageThread implements Runnable {
        @Override
        public void run() {
            // The Runnable only calls saveImage, which reads the activity's list fields. A
            // successful reply must therefore have filled them before it runs.
            saveImage();
        }
    }

    /**
     * The loading dialog opens when the request starts. Both taskSuccessful and taskFailed hide it
     * first, so it closes whichever way the request ends.
     */
    @Override
    public void taskStart(int postCode) {
        // 加载提示
        showLoadingDialog(R.string.loading);
    }

    @Override
    public void taskSuccessful(String response, int postCode) {
        // 关闭加载提示
        hideLoadingDialog();
        // 解析响应
        JsonParser jsonParser = new JsonParser();
        // The reply must parse as a JSON object with an integer "code". 200 rebuilds the page, 201
        // sends the user back to login, and any other code leaves the previous content and fields
        // in place.
        JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
        Integer code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            LayoutInflater inflater = getLayoutInflater();
            // 清空数据
            itme1Layout.removeAllViews();
            infoTop.removeAllViews();
            infoBottom.removeAllViews();
            // 解析数据
            Gson gson = new Gson();
            JsonObject object = jsonObject.get("data").getAsJsonObject();

            // 上部分项目
            // 资金账户
            capitalAccounts = gson.fromJson(object.get("capitalAccounts").getAsJsonArray(), new TypeToken<List<CapitalAccount>>(){}.getType());
            // 资金收入项目
            // 区分boss与摊主的费用
            List<CapitalAccount> bossAccounts = new ArrayList<>();
            List<CapitalAccount> stallsAccounts = new ArrayList<>();
            // 计算
            double totalMoney = 0d;
            double stallTotal = 0d;
            for (int i = 0; i < capitalAccounts.size(); i++) {
                totalMoney = ArithUtil.add(totalMoney, capitalAccounts.get(i).getMoney(), 2);
                // As in saveImage, an account with an ascription other than 0 or 1 counts in
                // totalMoney but joins neither list. The boss figure shown later is totalMoney -
                // stallTotal, so such amounts appear under boss.
                if (capitalAccounts.get(i).getAccountAscription() == 1) {
                    stallTotal = ArithUtil.add(stallTotal, capitalAccounts.get(i).getMoney(), 2);
                    stallsAccounts.add(capitalAccounts.get(i));
                } else if (capitalAccounts.get(i).getAccountAscription() == 0) {
                    bossAccounts.add(capitalAccounts.get(i));
                }
            }

            // 摊位交易记录
            // 第一部分项目
            settles = gson.fromJson(object.get("settles").getAsJsonArray(), new TypeToken<List<Settle>>(){}.getType());
            double wholesale = 0d;
            double before = 0d;
            double now = 0d;
            double backVegetable = 0d;
            double newMoeny = 0d;
            double arrears = 0d;
            for (int i = 0; i < settles.size(); i++) {
                // One row view is inflated per settlement with no parent, filled, and then
                // appended to itme1Layout. The number of rows shown equals the number of
                // settlements.
                View view = inflater.inflate(R.layout.gold_info_item1_item, null);
                TextView owenrText = (TextView) view.findViewById(R.id.owner);
                TextView wholesaleText = (TextView) view.findViewById(R.id.wholesale_money);
                TextView beforeText = (TextView) view.findViewById(R.id.before_money);
                TextView nowText = (TextView) view.findViewById(R.id.now_money);
                TextView backVegetableText = (TextView) view.findViewById(R.id.back_vegetable_money);
                TextView newMoneyText = (TextView) view.findViewById(R.id.new_money);
                TextView moneyText = (TextView) view.findViewById(R.id.money);

                // 填充view
                owenrText.setText(PtruncatedScreenUtil.strcut(settles.get(i).getOwner(), 11));
                wholesaleText.setText(ArithUtil.subZeroAndDot("" + settles.get(i).getWholesaleMoney()));
                beforeText.setText(ArithUtil.subZeroAndDot("" + settles.get(i).getBeforeMoney()));
                nowText.setText(ArithUtil.subZeroAndDot("" + settles.get(i).getNowMoney()));
                backVegetableText.setText(ArithUtil.subZeroAndDot("" + settles.get(i).getBackVegetableMoney()));
                // The new-money column is wholesale minus cash for that record; for example, 120
                // in sales with 80 in cash gives 40. The column total is summed from the same
                // per-record differences.
                newMoneyText.setText(ArithUtil.subZeroAndDot("" + ArithUtil.sub(settles.get(i).getWholesaleMoney(), settles.get(i).getNowMoney(), 2)));
                moneyText.setText(ArithUtil.subZeroAndDot("" + settles.get(i).getArrears()));
                // 计算合计
                wholesale = ArithUtil.add(wholesale, settles.get(i).getWholesaleMoney(), 2);
                before = ArithUtil.add(before, settles.get(i).getBeforeMoney(), 2);
                now = ArithUtil.add(now, settles.get(i).getNowMoney(), 2);
                backVegetable = ArithUtil.add(backVegetable, settles.get(i).getBackVegetableMoney(), 2);
                newMoeny = ArithUtil.add(newMoeny, ArithUtil.sub(settles.get(i).getWholesaleMoney(), settles.get(i).getNowMoney(), 2), 2);
                arrears = ArithUtil.add(arrears, settles.get(i).getArrears(), 2);

                itme1Layout.addView(view);
            }
            // The total views are found in the activity layout, outside the cleared containers.
            // They are overwritten on each load rather than duplicated.
            TextView item1BottomWholesaleMoneyText = (TextView) findViewById(R.id.item_1_bottom_wholesale_money);
            TextView item1BottomBeforeMoneyText = (TextView) findViewById(R.id.item_1_bottom_before_money);
            TextView item1BottomNowMoneyText = (TextView) findViewById(R.id.item_1_bottom_now_money);
            TextView itme1BottomBackVegetablesText = (TextView) findViewById(R.id.item_1_bottom_back_vegetables_money);
            TextView item1BottomNewMoneyText = (TextView) findViewById(R.id.item_1_bottom_new_money);
            TextView item1BottomMoneyText = (TextView) findViewById(R.id.item_1_bottom_money);

            // 填充合计数据
            item1BottomWholesaleMoneyText.setText(ArithUtil.subZeroAndDot("" + wholesale));
            item1BottomBeforeMoneyText.setText(ArithUtil.subZeroAndDot("" + before));
            item1BottomNowMoneyText.setText(ArithUtil.subZeroAndDot("" + now));
            itme1BottomBackVegetablesText.setText(ArithUtil.subZeroAndDot("" + backVegetable));
            item1BottomNewMoneyText.setText(ArithUtil.subZeroAndDot("" + newMoeny));
            item1BottomMoneyText.setText(ArithUtil.subZeroAndDot("" + arrears));

            // 其它资金累计
            // 代收款项
            lendRepayments = gson.fromJson(object.get("lendRepayments").getAsJsonArray(), new TypeToken<List<LendRepayment>>(){}.getType());
            View view2 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText = (TextView) view2.findViewById(R.id.label);
            TextView money2Text = (TextView) view2.findViewById(R.id.money);
            TextView info2Text = (TextView) view2.findViewById(R.id.info);
            double lendRepayment = 0d;
            String info = "";
            for (int i = 0; i < lendRepayments.size(); i++) {
                lendRepayment = ArithUtil.add(lendRepayment, lendRepayments.get(i).getMoney(), 2);
                // Each line formats settle_lend_repayment_info with the lend name, then appends a
                // space and the amount.
                info += String.format(getText(R.string.settle_lend_repayment_info).toString(), lendRepayments.get(i).getLendName()) + " " + ArithUtil.subZeroAndDot("" + lendRepayments.get(i).getMoney());
                if (i != lendRepayments.size() - 1) {
                    info += "\n";
                }
            }
            labelText.setText(R.string.gold_info_lend_repayment);
            money2Text.setText(ArithUtil.subZeroAndDot("" + lendRepayment));
            info2Text.setText(info);
            infoTop.addView(view2);

            // 代付款项
            borrowMoneys = gson.fromJson(object.get("borrowMoneys").getAsJsonArray(), new TypeToken<List<BorrowMoney>>(){}.getType());
            View view3 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText3 = (TextView) view3.findViewById(R.id.label);
            TextView money3Text = (TextView) view3.findViewById(R.id.money);
            TextView info3Text = (TextView) view3.findViewById(R.id.info);
            double borrowMoney = 0d;
            String info3 = "";
            for (int i = 0; i < borrowMoneys.size(); i++) {
                borrowMoney = ArithUtil.add(borrowMoney, borrowMoneys.get(i).getMoney(), 2);
                info3 += String.format(getText(R.string.settle_borrow_money_info).toString(), borrowMoneys.get(i).getBorrowName()) + " " + ArithUtil.subZeroAndDot("" + borrowMoneys.get(i).getMoney());
                if (i != borrowMoneys.size() - 1) {
                    info3 += "\n";
                }
            }
            labelText3.setText(R.string.gold_info_borrow_money);
            money3Text.setText(ArithUtil.subZeroAndDot("" + borrowMoney));
            info3Text.setText(info3);
            infoTop.addView(view3);

            // 转账资金拨入
            fundsTransfersGet = gson.fromJson(object.get("fundsTransfersGet").getAsJsonArray(), new TypeToken<List<FundsTransfer>>(){}.getType());
            View view4 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText4 = (TextView) view4.findViewById(R.id.label);
            TextView money4Text = (TextView) view4.findViewById(R.id.money);
            TextView info4Text = (TextView) view4.findViewById(R.id.info);
            double fundsTransfer = 0d;
            String info4 = "";
            for (int i = 0; i < fundsTransfersGet.size(); i++) {
                fundsTransfer = ArithUtil.add(fundsTransfer, fundsTransfersGet.get(i).getMoney(), 2);
                // Incoming transfer lines show only the receiving account's name and the amount,
                // with no format string.
                info4 += fundsTransfersGet.get(i).getCapitalInAccountName() + " " + ArithUtil.subZeroAndDot("" + fundsTransfersGet.get(i).getMoney());
                if (i != fundsTransfersGet.size() - 1) {
                    info4 += "\n";
                }
            }
            labelText4.setText(R.string.gold_info_funds_transfers_get);
            money4Text.setText(ArithUtil.subZeroAndDot("" + fundsTransfer));
            info4Text.setText(info4);
            infoTop.addView(view4);

            // 其他收款
            otherReceivables = gson.fromJson(object.get("otherReceivables").getAsJsonArray(), new TypeToken<List<OtherReceivables>>(){}.getType());
            View view5 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText5 = (TextView) view5.findViewById(R.id.label);
            TextView money5Text = (TextView) view5.findViewById(R.id.money);
            TextView info5Text = (TextView) view5.findViewById(R.id.info);
            // This local double has the same name as the list field and shadows it. For that
            // reason, the list is reached through this.otherReceivables throughout this block.
            double otherReceivables = 0d;
            String info5 = "";
            for (int i = 0; i < this.otherReceivables.size(); i++) {
                otherReceivables = ArithUtil.add(otherReceivables, this.otherReceivables.get(i).getMoney(), 2);
                info5 += this.otherReceivables.get(i).getTypeName() + " " + ArithUtil.subZeroAndDot("" + this.otherReceivables.get(i).getMoney());
                if (i != this.otherReceivables.size() - 1) {
                    info5 += "\n";
                }
            }
            labelText5.setText(R.string.gold_info_other_receivable);
            money5Text.setText(ArithUtil.subZeroAndDot("" + otherReceivables));
            info5Text.setText(info5);
            // 总共其它收款
            totalOtherMoney = 0;
            totalOtherMoney = ArithUtil.add(totalOtherMoney, lendRepayment, 2);
            totalOtherMoney = ArithUtil.add(totalOtherMoney, borrowMoney, 2);
            totalOtherMoney = ArithUtil.add(totalOtherMoney, fundsTransfer, 2);
            totalOtherMoney = ArithUtil.add(totalOtherMoney, otherReceivables, 2);
            infoTop.addView(view5);

            // 资金收取记录
            View view6 = inflater.inflate(R.layout.gold_info_info_getmoney, null);
            TextView labelText6 = (TextView) view6.findViewById(R.id.label);
            TextView money6Text = (TextView) view6.findViewById(R.id.money);
            TextView infoBoss = (TextView) view6.findViewById(R.id.info_boss);
            TextView infoBossBase = (TextView) view6.findViewById(R.id.info_boss_base);
            TextView infoStalls = (TextView) view6.findViewById(R.id.info_stalls);
            TextView infoStallsBase = (TextView) view6.findViewById(R.id.info_stalls_base);
            labelText6.setText(R.string.settle_total_get_money);
            money6Text.setText(ArithUtil.subZeroAndDot("" + totalMoney));
            // 关联数据
            String bossBase = "";
            String stallsBase = "";
            // 填充数据
            if (bossAccounts.size() == 0) {
                infoBossBase.setVisibility(View.GONE);
            } else {
                infoBossBase.setVisibility(View.VISIBLE);
                for (int i = 0; i < bossAccounts.size(); i++) {
                    bossBase += bossAccounts.get(i).getName() + ArithUtil.subZeroAndDot("" + bossAccounts.get(i).getMoney()) + "    ";
                }
            }
            if (stallsAccounts.size() == 0) {
                infoStallsBase.setVisibility(View.GONE);
            } else {
                infoStallsBase.setVisibility(View.VISIBLE);
                for (int i = 0; i < stallsAccounts.size(); i++) {
                    stallsBase += stallsAccounts.get(i).getName() + ArithUtil.subZeroAndDot("" + stallsAccounts.get(i).getMoney()) + "    ";
                }
            }
            // The boss figure is total received minus the stall total rather than a sum of
            // bossAccounts. It therefore also covers accounts outside both lists.
            infoBoss.setText(String.format(getText(R.string.key_value).toString(), getResources().getString(R.string.account_ascription_boss), ArithUtil.subZeroAndDot("" + ArithUtil.sub(totalMoney, stallTotal, 2))));
            infoBossBase.setText(String.format(getText(R.string.settle_total_get_money_base).toString(), bossBase));
            infoStalls.setText(String.format(getText(R.string.key_value).toString(), getResources().getString(R.string.account_ascription_stalls), ArithUtil.subZeroAndDot("" + stallTotal)));
            infoStallsBase.setText(String.format(getText(R.string.settle_total_get_money_base).toString(), stallsBase));
            infoTop.addView(view6);

            // 期初资金余额
            startBalance = object.get("beforeBalance").getAsDouble();
            View view7 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText7 = (TextView) view7.findViewById(R.id.label);
            TextView money7Text = (TextView) view7.findViewById(R.id.money);
            labelText7.setText(R.string.settle_start_balance);
            money7Text.setText(ArithUtil.subZeroAndDot("" + startBalance));
            infoTop.addView(view7);


            // 底部项目
            // 摊主费用支出
            ownerExpends = gson.fromJson(object.get("ownerExpends").getAsJsonArray(), new TypeToken<List<OwnerExpend>>(){}.getType());
            View view8 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText8 = (TextView) view8.findViewById(R.id.label);
            TextView money8Text = (TextView) view8.findViewById(R.id.money);
            TextView info8Text = (TextView) view8.findViewById(R.id.info);
            double ownerExpend = 0d;
            String info8 = "";
            for (int i = 0; i < ownerExpends.size(); i++) {
                ownerExpend = ArithUtil.add(ownerExpend, ownerExpends.get(i).getMoney(), 2);
                // Owner expense lines join the owner name and type name directly, then a space and
                // the amount, the same order the image uses.
                info8 += ownerExpends.get(i).getStallsOwnerName() + ownerExpends.get(i).getTypeName() + " " + ArithUtil.subZeroAndDot("" + ownerExpends.get(i).getMoney());
                if (i != ownerExpends.size() - 1) {
                    info8 += "\n";
                }
            }
            labelText8.setText(R.string.settle_owner_expend);
            money8Text.setText(ArithUtil.subZeroAndDot("" + ownerExpend));
            info8Text.setText(info8);
            // summary1 to summary6 build the on-screen outflow in order: owner expenses, other
            // payments, supplier payments, loans, repayments, and transfers handed over.
            double summary1 = ArithUtil.add(0d, ownerExpend, 2);
            infoBottom.addView(view8);

            // 其它支出
            otherPayments = gson.fromJson(object.get("otherPayments").getAsJsonArray(), new TypeToken<List<OtherPayment>>(){}.getType());
            View view9 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText9 = (TextView) view9.findViewById(R.id.label);
            TextView money9Text = (TextView) view9.findViewById(R.id.money);
            TextView info9Text = (TextView) view9.findViewById(R.id.info);
            double otherPayment = 0d;
            String info9 = "";
            for (int i = 0; i < otherPayments.size(); i++) {
                otherPayment = ArithUtil.add(otherPayment, otherPayments.get(i).getMoney(), 2);
                info9 += otherPayments.get(i).getTypeName() + " " + ArithUtil.subZeroAndDot("" + otherPayments.get(i).getMoney());
                if (i != otherPayments.size() - 1) {
                    info9 += "\n";
                }
            }
            labelText9.setText(R.string.settle_other_payment);
            money9Text.setText(ArithUtil.subZeroAndDot("" + otherPayment));
            info9Text.setText(info9);
            double summary2 = ArithUtil.add(summary1, otherPayment, 2);
            infoBottom.addView(view9);

            // 供应商付款
            supplierPayments = gson.fromJson(object.get("supplierPayments").getAsJsonArray(), new TypeToken<List<SupplierPayment>>(){}.getType());
            View view10 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText10 = (TextView) view10.findViewById(R.id.label);
            TextView money10Text = (TextView) view10.findViewById(R.id.money);
            TextView info10Text = (TextView) view10.findViewById(R.id.info);
            double supplierPayment = 0d;
            String info10 = "";
            for (int i = 0; i < supplierPayments.size(); i++) {
                supplierPayment = ArithUtil.add(supplierPayment, supplierPayments.get(i).getMoney(), 2);
                // Supplier payments are listed by supplier name. They are stored in a field only
                // for printing, since saveImage does not draw them.
                info10 += supplierPayments.get(i).getSupplierName() + " " + ArithUtil.subZeroAndDot("" + supplierPayments.get(i).getMoney());
                if (i != supplierPayments.size() - 1) {
                    info10 += "\n";
                }
            }
            labelText10.setText(R.string.settle_supplier_payment);
            money10Text.setText(ArithUtil.subZeroAndDot("" + supplierPayment));
            info10Text.setText(info10);
            double summary3 = ArithUtil.add(summary2, supplierPayment, 2);
            infoBottom.addView(view10);

            // 摊位借款
            lendMoneys = gson.fromJson(object.get("lendMoneys").getAsJsonArray(), new TypeToken<List<LendMoney>>(){}.getType());
            View view11 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText11 = (TextView) view11.findViewById(R.id.label);
            TextView money11Text = (TextView) view11.findViewById(R.id.money);
            TextView info11Text = (TextView) view11.findViewById(R.id.info);
            double lendMoney = 0d;
            String info11 = "";
            for (int i = 0; i < lendMoneys.size(); i++) {
                lendMoney = ArithUtil.add(lendMoney, lendMoneys.get(i).getMoney(), 2);
                info11 += lendMoneys.get(i).getLendName() + " " + ArithUtil.subZeroAndDot("" + lendMoneys.get(i).getMoney());
                if (i != lendMoneys.size() - 1) {
                    info11 += "\n";
                }
            }
            labelText11.setText(R.string.settle_lend_money);
            money11Text.setText(ArithUtil.subZeroAndDot("" + lendMoney));
            info11Text.setText(info11);
            double summary4 = ArithUtil.add(summary3, lendMoney, 2);
            infoBottom.addView(view11);

            // 摊位还款
            borrowRepayments = gson.fromJson(object.get("borrowRepayments").getAsJsonArray(), new TypeToken<List<BorrowRepayment>>(){}.getType());
            View view12 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText12 = (TextView) view12.findViewById(R.id.label);
            TextView money12Text = (TextView) view12.findViewById(R.id.money);
            TextView info12Text = (TextView) view12.findViewById(R.id.info);
            double lendRepayment12 = 0d;
            String info12 = "";
            for (int i = 0; i < borrowRepayments.size(); i++) {
                lendRepayment12 = ArithUtil.add(lendRepayment12, borrowRepayments.get(i).getMoney(), 2);
                // Repayment lines format settle_borrow_repayment_info with the borrow name, then a
                // space and the amount.
                info12 += String.format(getText(R.string.settle_borrow_repayment_info).toString(), borrowRepayments.get(i).getBorrowName()) + " " + ArithUtil.subZeroAndDot("" + borrowRepayments.get(i).getMoney());
                if (i != borrowRepayments.size() - 1) {
                    info12 += "\n";
                }
            }
            labelText12.setText(R.string.settle_borrow_repayment);
            money12Text.setText(ArithUtil.subZeroAndDot("" + lendRepayment12));
            info12Text.setText(info12);
            double summary5 = ArithUtil.add(summary4, lendRepayment12, 2);
            infoBottom.addView(view12);

            // 摊主款项上交
            fundsTransfersSet = gson.fromJson(object.get("fundsTransfersSet").getAsJsonArray(), new TypeToken<List<FundsTransfer>>(){}.getType());
            View view13 = inflater.inflate(R.layout.gold_info_info, null);
            TextView labelText13 = (TextView) view13.findViewById(R.id.label);
            TextView money13Text = (TextView) view13.findViewById(R.id.money);
            TextView info13Text = (TextView) view13.findViewById(R.id.info);
            double fundsTransfer13 = 0d;
            String info13 = "";
            for (int i = 0; i < fundsTransfersSet.size(); i++) {
                fundsTransfer13 = ArithUtil.add(fundsTransfer13, fundsTransfersSet.get(i).getMoney(), 2);
                // Each handed-over transfer line starts with the funds_transfers_set_label text,
                // followed by the receiving account name and the amount.
                info13 += getText(R.string.funds_transfers_set_label).toString() + fundsTransfersSet.get(i).getCapitalInAccountName() + " " + ArithUtil.subZeroAndDot("" + fundsTransfersSet.get(i).getMoney());
                if (i != fundsTransfersSet.size() - 1) {
                    info13 += "\n";
                }
            }
            labelText13.setText(R.string.settle_funds_transfers_set);
            money13Text.setText(ArithUtil.subZeroAndDot("" + fundsTransfer13));
            info13Text.setText(info13);
            double summary6 = ArithUtil.add(summary5, fundsTransfer13, 2);
            infoBottom.addView(view13);

            // 计算结余
            double balance = ArithUtil.sub(ArithUtil.add(startBalance, stallTotal, 2), summary6, 2);
            // 显示结余
            TextView balanceText = (TextView) findViewById(R.id.balance);
            balanceText.setText(ArithUtil.subZeroAndDot("" + balance));
        } else if (code == 201) {
            // Code 201 sends the user back through login. The containers were not cleared on this
            // path, so the old figures remain until a later successful load.
            restartLogin();
        }
    }

    /**
     * On a network failure the dialog closes and the network error toast appears. The fields and
     * views keep whatever the last successful reply left.
     */
    @Override
    public void taskFailed(int postCode) {
        // 关闭加载提示
        hideLoadingDialog();
        // 提示
        showToast(R.string.net_err);
    }
}
