/*
 * Builds one ZPL print job, returned as a string, that summarises a vehicle's sale settlement. The
 * job has a header with market, stall title, owner and finish time, then one block per vegetable
 * with a row for each sale, then totals, fee lines, owner expenses and the amount due. A first
 * pass adds up the page height from the same row counts the drawing pass uses later. That height
 * goes into a setup label (^XA…^XZ) sent before the content label. A `top` cursor carries the y
 * position from one drawn row to the next.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainInfo;
import com.ralvivia.salefood.simple.model.TrainVegetables;

import java.util.ArrayList;
import java.util.List;

public class CloudPrintCarSettleDetailsUI {

    /**
     * Needs a Context that can reach the boss user and string resources, and a Train with owner
     * expenses that are not null. `days` may be null or empty; both are skipped. Everything is
     * drawn for a 730-dot width.
     */
    public static String printCarSummarize(Context context ,Train train){
        StringBuilder sb = new StringBuilder();
        // Only the first stall of the boss user is used, and get(0) throws
        // IndexOutOfBoundsException if that list is empty.
        StallsUser stallsUser = UserUtil.getBossUser(context).getStalls().get(0);

        List<TrainVegetables> days = train.getTrainVegetables();
        // Running totals of number, weight and money for the totals row. They are filled only in
        // the drawing loop, from each day's sell getters rather than from the summed sale rows.
        int td = 0;
        double tw = 0;
        double tm = 0;
        double tom = 0;

        String marketText = stallsUser.getMarketName();
        String stallsTitle = stallsUser.getNickName();
        stallsTitle += context.getResources().getString(R.string.car_sale_summarize_details);

        String tradingTimeLable = context.getResources().getString(R.string.finishtime_lable);

        // Height of the fixed header: 180+35+35+5+30+5 = 290 dots.
        int pageHeight = 0;
        pageHeight += 180;
        pageHeight += 35;
        pageHeight += 35;
        pageHeight += 5;
        pageHeight += 30;
        pageHeight += 5;

        if (days != null && days.size() > 0) {

            for (int i = 0; i < days.size(); i++) {
                TrainVegetables vegetables = days.get(i);
                // Each vegetable takes a 40-dot header row, plus 40 dots for every sale row under
                // it. These steps match the `top += 30; top += 10` pairs in the drawing loop.
                pageHeight += 30;
                pageHeight += 10;
                if (vegetables.getTrainInfos().size() > 0) {
                    for (int j = 0; j < vegetables.getTrainInfos().size(); j++) {
                        pageHeight += 30;
                        pageHeight += 10;
                    }
                }
            }
        }

        // Collects the formatted fee lines before any drawing, so their count can go into the
        // height. Only nonzero amounts are added.
        List<String> costs = new ArrayList<>();
        // selfSupport 0 shows only the owner package money. Any other value shows car money, weigh
        // money, and the owner and stalls package money added as one line.
        if (train.getSelfSupport() == 0){
            if (train.getOwnerPackageMoney() != 0){
                costs.add(String.format(context.getText(R.string.finish_trian_info_owner_package_money).toString(), ArithUtil.subZeroAndDot(""  + train.getOwnerPackageMoney())));
            }
        }else {
            if (train.getCarMoney() != 0 ){
                costs.add(String.format(context.getText(R.string.finish_trian_info_car_money).toString(), ArithUtil.subZeroAndDot(""  + train.getCarMoney())));
            }
            if (train.getWeighMoney() != 0 ){
                costs.add(String.format(context.getText(R.string.finish_trian_info_weigh_money).toString(), ArithUtil.subZeroAndDot(""  + train.getWeighMoney())));
            }

            double packageMoney = ArithUtil.add(train.getOwnerPackageMoney(), train.getStallsPackageMoney(), 2);
            if (packageMoney != 0){
                costs.add(String.format(context.getText(R.string.finish_trian_info_package_money).toString(), ArithUtil.subZeroAndDot(""  + packageMoney)));
            }
        }

        // With selfSupport 0 the printed line is getTotalAmount itself. Otherwise it is total
        // amount plus car money, e.g. 1200 + 150 prints 1350.
        if (train.getSelfSupport() == 0){
            double totalMoney = train.getTotalAmount();
            totalMoney = ArithUtil.add(totalMoney, train.getCarMoney(), 2);
            totalMoney = ArithUtil.add(totalMoney, train.getWeighMoney(), 2);
            totalMoney = ArithUtil.add(totalMoney, train.getStallsPackageMoney(), 2);
            if (train.getTotalAmount() != 0){
                costs.add(String.format(context.getText(R.string.finish_trian_info_total_amount).toString(), ArithUtil.subZeroAndDot(""  + train.getTotalAmount())));
            }
        }else {
            double totalMoney = train.getTotalAmount();
            totalMoney = ArithUtil.add(totalMoney, train.getCarMoney(), 2);
            if (totalMoney != 0){
                costs.add(String.format(context.getText(R.string.finish_trian_info_total_money).toString(), ArithUtil.subZeroAndDot(""  + totalMoney)));
            }
        }

        double rebate = 0;
        double commission = 0;

        // Rebate and agent cost apply only when selfSupport is 0, and self money only when it is
        // exactly 1. Back money below is added for every value.
        if (train.getSelfSupport() == 0){
            rebate = train.getRebate();
            if (rebate != 0){
                costs.add(String.format(context.getText(R.string.finish_trian_info_rebate).toString(), ArithUtil.subZeroAndDot(""  + rebate)));
            }
            commission = train.getAgentCost();
            if (commission != 0){
                costs.add(String.format(context.getText(R.string.finish_trian_info_agent_cost).toString(), ArithUtil.subZeroAndDot(""  + commission)));
            }
        }else if (train.getSelfSupport() == 1){
            double selfMoney = train.getSelfMoney();
            if (selfMoney != 0){
                costs.add(String.format(context.getText(R.string.finish_trian_info_self_money).toString(), ArithUtil.subZeroAndDot(""  + selfMoney)));
            }
        }

        double back = train.getBackMoney();
        if (back != 0){
            costs.add(String.format(context.getText(R.string.finish_trian_info_back_vegetables).toString(), ArithUtil.subZeroAndDot(""  + back)));
        }

        // Fee lines print two per row, so n lines take ceil(n/2) rows: 5 lines give i = 0, 2, 4,
        // i.e. 3 rows of 40 dots.
        if (costs.size() > 0){
            for (int i = 0; i < costs.size(); i += 2) {
                pageHeight += 30;
                pageHeight += 10;
            }
        }

        // Owner expenses are also paired, two per row, the same way as the fee lines.
        if (train.getOwnerExpends().size() > 0){
            for (int i = 0; i < train.getOwnerExpends().size(); i += 2) {
                pageHeight += 30;
                pageHeight += 10;
            }
        }

        // 180 dots for the totals and amount-due footer. The result is never below 1150. E.g. 2
        // vegetables with 3 sales each and 5 fees: 290 + 2×160 + 120 + 180 = 910, which is raised
        // to 1150.
        pageHeight += 80;
        pageHeight += 100;
        if (pageHeight < 1150){
            pageHeight = 1150;
        }

        int customerWidth;
        int quantityWidth;
        int weightWidth;
        int priceWidth;

        // paper start
        sb.append(
                "^XA"
        ).append(
                "^MCY^MTD^MD10^LT0^MMT^MNN"
                + String.format("^PW%s^LL%s", 730, pageHeight)
                + "^PR3^PMN^POI^JMA^LH0,0^LRN"
                + "^CWA,E:MSUNG.FNT^CWB,E:MSUNG.FNT^CW1,E:SYHT.FNT^CW2,E:SYHTBD.FNT^FS^CI28"
        ).append(
                "^XZ"
        );
        // paper end
        int top = 0;
        // The content label starts here. The setup label above set the print width with ^PW and
        // the label length with ^LL from pageHeight. ^CI28 selects UTF-8, which the Chinese column
        // headings and resource text need.
        sb.append(
                "^XA"
        );
        // market name start
        int fontW = 45;
        int fontH = 45;
        top = 25;
        // Despite its name this is the text width returned for the market name. It is used to
        // centre the name: x = (730 − width) / 2, e.g. a width of 270 gives x = 230.
        int barcodeWidth = CloudBaseInfo.getStrOffset(marketText, fontW);
        int line1X = (730 - barcodeWidth) / 2;
        sb.append(
                "^FO" + (line1X) + "," + top
        ).append(
                "^A2," + fontW + "," + fontH
        ).append(
                "^FD" + marketText
        ).append(
                "^FS"
        );
        // market name end

        // car sale summary title start
        fontW = 35;
        fontH = 35;
        top = 80;
        // The stall title is centred the same way, 55 dots lower with a 35-dot font.
        int line2X = (730 - CloudBaseInfo.getStrOffset(stallsTitle, fontW)) / 2;
        sb.append(
                "^FO" + line2X + "," + top
        ).append(
                "^A2," + fontW + "," + fontH
        ).append(
                "^FD" + stallsTitle
        ).append(
                "^FS"
        );
        // car sale summary title end

        // car number start
        int fontW2 = 30;
        int fontH2 = 30;
        // The owner/car line sits at y 125. The owner text is left-aligned at x 10 and the finish
        // time is right-aligned at 730 minus its text width.
        top = 80 + 45;

        int tnw = CloudBaseInfo.getStrOffset(tradingTimeLable + train.getFinishTime(), fontW2);
        String ptnn = String.format(context.getResources().getString(R.string.owner_car), train.getStallsOwnerName(), train.getTrainNum());

        sb.append(
                "^FO" + 10 + "," + top
        ).append(
                "^AAN," + fontW2 + "," + fontH2
        ).append(
                "^FD" + ptnn
        ).append(
                "^FS"
        );

        sb.append(
                "^FO" + (730 - tnw) + "," + top
        ).append(
                "^AAN," + fontW2 + "," + fontH2
        ).append(
                "^FD" + tradingTimeLable + train.getFinishTime()
        ).append(
                "^FS"
        );
        // car number end

        top += fontW2;

        // ^GB 730,0,2 draws a 2-dot horizontal rule across the page below the owner line.
        sb.append(
                "^FO" + 10 + "," + top
        ).append(
                "^GB" + 730 + ",0,2^FS"
        );

        top += 10;
        //------------------------------------------------------
        sb.append(
                "^FO" + 10 + "," + top
        ).append(
                "^AAN," + fontW2 + "," + fontH2
        ).append(
                "^FD" + "客户" + "^FS"
        );

        // Column anchors for right-aligned values. Customer/number anchor = 219 + 10 + 73 = 302,
        // quantityWidth = 730 − 109 = 621, weight anchor = 621 − 182 = 439, price anchor = 621,
        // amount anchor = 730. Each heading is drawn 60 dots left of its anchor.
        customerWidth = (int) (730 * 0.3) + 10 + (int) (730 * 0.1);
        sb.append(
                "^FO" + (customerWidth - 60) + "," + top
        ).append(
                "^AAN," + fontW2 + "," + fontH2
        ).append(
                "^FD" + "数量" + "^FS"
        );

        // quantityWidth is only used as the base for weightWidth.
        quantityWidth = 730 - (int)(730 * 0.15);
        weightWidth = quantityWidth - (int) (730 * 0.25);
        sb.append(
                "^FO" + (weightWidth - 60) + "," + top
        ).append(
                "^AAN," + fontW2 + "," + fontH2
        ).append(
                "^FD" + "重量" + "^FS"
        );

        priceWidth = 730 - (int) (730 * 0.15);
        sb.append(
                "^FO" + (priceWidth - 60) + "," + top
        ).append(
                "^AAN," + fontW2 + "," + fontH2
        ).append(
                "^FD" + "单价" + "^FS"
        );

        sb.append(
                "^FO" + (730 - 60) + "," + top
        ).append(
                "^AAN," + fontW2 + "," + fontH2
        ).append(
                "^FD" + "金额" + "^FS"
        );

        top += 30;

        //-----------------------------------------------------------------------
        sb.append(
                "^FO" + 10 + "," + top
        ).append(
                "^GB" + 730 + ",0,2^FS"
        );

        top += 10;

        if (days != null && days.size() > 0) {

            // Each vegetable's header sums number, weight and money over its own sale rows. The
            // totals row uses the day's sell getters instead.
            for (int i = 0; i < days.size(); i++) {
                TrainVegetables today = days.get(i);
                fontW = 30;
                fontH = 30;

                int dnn = 0;
                double dnw = 0;
                double dnm = 0;

                if (today.getTrainInfos().size() > 0){
                    for (int j = 0; j < today.getTrainInfos().size(); j++) {
                        TrainInfo trainInfo = today.getTrainInfos().get(j);
                        dnn += trainInfo.getNumber();
                        dnw += trainInfo.getWeight();
                        dnm += trainInfo.getMoney();
                    }
                }

                td += today.getSellNumber();
                tw += today.getSellWeight();
                tm += today.getSellMoney();

                tom += today.getSellOwnerPackageMoney();

                double aw = dnn > 0 ? ArithUtil.div(dnw, (double) dnn, 2) : 0;

                // Table weight mode 0 shows weight with the kg label. Mode 1 doubles the weight
                // and uses the jin label. Any other mode draws no header text, but the cursor
                // still moves down 40.
                if (UserUtil.getTableWeightMode(context) == 0 ){
                    sb.append(
                            "^FO" + 10 + "," + top
                    ).append(
                            "^A2," + fontW + "," + fontH
                    ).append(
                            "^FD" + today.getVegetablesName() + "   "
                                    + String.format(context.getResources().getString(R.string.train_vegetables_sale_info), dnn + "", today.getVegetablesUnit(),
                                    ArithUtil.subZeroAndDot(dnw + ""),
                                    context.getText(R.string.kg_text).toString(), ArithUtil.subZeroAndDot(dnm + "")
                            ) + "^FS"
                    );
                }else if (UserUtil.getTableWeightMode(context) == 1 ){
                    sb.append(
                            "^FO" + 10 + "," + top
                    ).append(
                            "^A2," + fontW + "," + fontH
                    ).append(
                            "^FD" + today.getVegetablesName() + "   "
                                    + String.format(context.getResources().getString(R.string.train_vegetables_sale_info), dnn + "", today.getVegetablesUnit(),
                                    ArithUtil.subZeroAndDot(ArithUtil.mul(dnw,2.0,2) + ""),
                                    context.getText(R.string.jin_text).toString(), ArithUtil.subZeroAndDot(dnm + "")
                            ) + "^FS"
                    );
                }

                top += 30;

                top += 10;

                if (today.getTrainInfos().size() > 0){
                    for (int j = 0; j < today.getTrainInfos().size(); j++) {
                        TrainInfo trainInfo = today.getTrainInfos().get(j);
                        String paperPrice  = "";


                        // Price text: sale mode 0 is per kg, or half the unit price per jin in
                        // table mode 1 (8 becomes "4/" plus the jin text). Sale mode 1 is per the
                        // vegetable's unit. Any other mode leaves the price empty.
                        if (trainInfo.getMode() == 0){
                            paperPrice = ArithUtil.subZeroAndDot(trainInfo.getUnitPrice() + "") + "/" + context.getResources().getString(R.string.mode_kg_text);
                            if (UserUtil.getTableWeightMode(context) == 1){
                                paperPrice = ArithUtil.subZeroAndDot(ArithUtil.div(trainInfo.getUnitPrice(),2.0,2) + "") + "/" + context.getResources().getString(R.string.mode_jin_text);
                            }
                        }else if (trainInfo.getMode() == 1){
                            paperPrice = ArithUtil.subZeroAndDot(trainInfo.getUnitPrice() + "") + "/" + today.getVegetablesUnit();
                        }
                        String paperNumber  = trainInfo.getNumber() + "";
                        String paperWeight = ArithUtil.subZeroAndDot(trainInfo.getWeight() + "");
                        // In table mode 1 row weights are doubled, the same as the vegetable
                        // header.
                        if (UserUtil.getTableWeightMode(context) == 1){
                            paperWeight = ArithUtil.subZeroAndDot(ArithUtil.mul(trainInfo.getWeight(),2.0,2) + "");
                        }
                        String paperMoney  = ArithUtil.subZeroAndDot(trainInfo.getMoney() + "");

                        // The customer name is passed to strcut with a limit of 5. Number, weight
                        // and money use their string lengths to right-align.
                        int paperNameNumber = 0;
                        int paperNumberNumber = 0;
                        int paperWeightNumber = 0;
                        int paperMoneyNumber = 0;
                        paperNameNumber= 5;
                        paperNumberNumber = paperNumber.length();
                        paperWeightNumber = paperWeight.length();
                        paperMoneyNumber = paperMoney.length();

                        fontW = 30;
                        fontH = 30;
                        sb.append(
                                "^FO" + 10 + "," + top
                        ).append(
                                "^AAN," + fontW + "," + fontH
                        ).append(
                                "^FD" + PtruncatedScreenUtil.strcut(trainInfo.getCustomerName(), paperNameNumber) + "^FS"
                        );
                        // Right-aligns by moving left half the font width per character: a number
                        // "12" goes at 302 − 2×30/2 = 272.
                        sb.append(
                                "^FO" + (customerWidth - (paperNumberNumber * fontW / 2)) + "," + top
                        ).append(
                                "^AAN," + fontW + "," + fontH
                        ).append(
                                "^FD" + trainInfo.getNumber() + "^FS"
                        );
                        sb.append(
                                "^FO" + (weightWidth - (paperWeightNumber * fontW / 2)) + "," + top
                        ).append(
                                "^AAN," + fontW + "," + fontH
                        ).append(
                                "^FD" + paperWeight + "^FS"
                        );
                        // The price uses getStrOffset rather than character count, so it ends at
                        // the price anchor whatever its text is.
                        sb.append(
                                "^FO" + (priceWidth - CloudBaseInfo.getStrOffset(paperPrice, fontW)) + "," + top
                        ).append(
                                "^AAN," + fontW + "," + fontH
                        ).append(
                                "^FD" + paperPrice + "^FS"
                        );



                        sb.append(
                                "^FO" + (730 - (paperMoneyNumber * fontW / 2)) + "," + top
                        ).append(
                                "^AAN," + fontW + "," + fontH
                        ).append(
                                "^FD" + ArithUtil.subZeroAndDot(trainInfo.getMoney() + "") + "^FS"
                        );

                        top += 30;

                        top += 10;
                    }
                }

                // A separator goes between vegetable blocks but not after the last one. It is
                // drawn 10 dots up, inside the gap the last row left.
                if (i != days.size() - 1){
                    sb.append(
                            "^FO" + 10 + "," + (top - 10)
                    ).append(
                            "^GB" + 730 + ",0,2^FS"
                    );
                }
            }
        }

        fontW = 30;
        fontH = 30;

        // Leaves a 40-dot gap before the totals row.
        top += 30;

        top += 10;

        //------------------------------------------------------
        sb.append(
                "^FO" + 10 + "," + top
        ).append(
                "^A2," + fontW + "," + fontH
        ).append(
                "^FD" + context.getResources().getString(R.string.total) + "^FS"
        );

        // The total number is right-aligned at the customer/number anchor, the same way as the
        // per-row numbers.
        sb.append(
                "^FO" + (customerWidth - ((td + "").length() * fontW / 2)) + "," + top
        ).append(
                "^A2," + fontW + "," + fontH
        ).append(
                "^FD" + td + "^FS"
        );

        if (UserUtil.getTableWeightMode(context) == 0) {
            sb.append(
                    "^FO" + (weightWidth - ((ArithUtil.subZeroAndDot(tw + "").length()) * fontW / 2)) + "," + top
            ).append(
                    "^A2," + fontW + "," + fontH
            ).append(
                    "^FD" + ArithUtil.subZeroAndDot(tw + "") + "^FS"
            );
        }else if (UserUtil.getTableWeightMode(context) == 1) {
            // Table mode 1 prints the doubled total weight. Its x position is worked out from the
            // length of the undoubled value.
            sb.append(
                    "^FO" + (weightWidth - ((ArithUtil.subZeroAndDot(tw + "").length()) * fontW / 2)) + "," + top
            ).append(
                    "^A2," + fontW + "," + fontH
            ).append(
                    "^FD" + ArithUtil.subZeroAndDot(ArithUtil.mul(tw,2.0,2) + "") + "^FS"
            );
        }


        // The total money is right-aligned at the page edge, with 15 extra dots to the left.
        sb.append(
                "^FO" + (730 - ((ArithUtil.subZeroAndDot(tm + "").length()) * fontW / 2) - 15) + "," + top
        ).append(
                "^A2," + fontW + "," + fontH
        ).append(
                "^FD" + ArithUtil.subZeroAndDot(tm + "") + "^FS"
        );
        //-----------------------------------------------------------------------

        top += 30;

        // A rule separates the totals row from the fee section.
        sb.append(
                "^FO" + 10 + "," + top
        ).append(
                "^GB" + 730 + ",0,2^FS"
        );

        top += 10;

        // Fees are drawn two per row: even entries left-aligned at x 10, and the next entry, if
        // there is one, right-aligned at 730 minus its width.
        if (costs.size() > 0){
            for (int i = 0; i < costs.size(); i += 2) {
                sb.append(
                        "^FO" + 10 + "," + top
                ).append(
                        "^AAN," + fontW + "," + fontH
                ).append(
                        "^FD" + costs.get(i) + "^FS"
                );
                if ((i + 1) < costs.size()){
                    String paperRight = costs.get(i + 1);
                    sb.append(
                            "^FO" + (730 - CloudBaseInfo.getStrOffset(paperRight, fontW)) + "," + top
                    ).append(
                            "^AAN," + fontW + "," + fontH
                    ).append(
                            "^FD" + paperRight + "^FS"
                    );
                }

                top += 30;

                top += 10;
            }
        }

        // Owner expenses use the same two-per-row layout. Each entry is formatted from its type
        // name and money, and the right-hand text is formatted twice: once to measure its width
        // and once to print it.
        if (train.getOwnerExpends().size() > 0){
            for (int i = 0; i < train.getOwnerExpends().size(); i += 2) {
                OwnerExpend ownerExpend = train.getOwnerExpends().get(i);
                sb.append(
                        "^FO" + 10 + "," + top
                ).append(
                        "^AAN," + fontW + "," + fontH
                ).append(
                        "^FD" + String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend), ownerExpend.getTypeName(), ArithUtil.subZeroAndDot(ownerExpend.getMoney() + "")) + "^FS"
                );
                if ((i + 1) < train.getOwnerExpends().size()){
                    OwnerExpend paperRight = train.getOwnerExpends().get(i + 1);

                    sb.append(
                            "^FO" + (730 - CloudBaseInfo.getStrOffset(
                                String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend),
                                        paperRight.getTypeName(), ArithUtil.subZeroAndDot(paperRight.getMoney() + "")
                                ), fontW)) + "," + top
                    ).append(
                            "^AAN," + fontW + "," + fontH
                    ).append(
                            "^FD" + String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend),
                            paperRight.getTypeName(), ArithUtil.subZeroAndDot(paperRight.getMoney() + "")
                    ) + "^FS"
                    );
                }

                top += 30;

                top += 10;
            }
        }

        // The amount due uses the owner-remaining wording for selfSupport 0, and the
        // self-should-payment wording for any other value. Both format getShouldPayment.
        String strProfit = "";
        if (train.getSelfSupport() == 0){
            strProfit = String.format(context.getResources().getString(R.string.owner_remaining), (ArithUtil.subZeroAndDot(train.getShouldPayment() + "")));
        }else {
            strProfit =  String.format(context.getResources().getString(R.string.finish_trian_info_self_should_payment), (ArithUtil.subZeroAndDot(train.getShouldPayment() + "")));
        }

        // Drawn in the larger 45-dot font and right-aligned 30 dots in from the edge, at the
        // cursor left after the last fee or expense row.
        sb.append(
                "^FO" + (730 - CloudBaseInfo.getStrOffset(strProfit, 45)  - 30) + "," + top
        ).append(
                "^A2,45,45"
        ).append(
                "^FD" + strProfit
        ).append(
                "^FS"
        );

        // ^PQ1 asks for a single copy of the content label.
        sb.append(
                "^PQ1,0,1,Y"
        );

        sb.append(
                "^XZ"
        );

        // The setup and content labels come back as one string that the caller sends on as is.
        return sb.toString();
    }

}
