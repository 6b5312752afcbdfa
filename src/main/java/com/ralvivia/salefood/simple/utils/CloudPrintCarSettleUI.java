/*
 * Builds a ZPL label script for a train settlement summary on a page 730 dots wide.
 * printCarSummarize first collects the money lines to show, choosing them by
 * train.getSelfSupport(). It then estimates the page length from the number of vegetable rows,
 * money lines and owner expends. Next it emits a header, a table with one row per TrainVegetables
 * plus a totals row, the money lines two to a row, the owner expends two to a row and a closing
 * amount-due line. Each printed row moves startY down by 43 dots, the same step the length
 * estimate uses. The table weight mode from UserUtil changes how weights and average prices are
 * shown.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainVegetables;

import java.util.ArrayList;
import java.util.List;

/**
 * 云打印报表模板——车次结算——车次汇总
 *
 */
public class CloudPrintCarSettleUI {

    /**
     * Returns the whole label as one string: a setup block followed by a content block. The boss
     * user must have at least one stall, since the first one supplies the market and nick names.
     * train.getOwnerExpends() must be non-null, because its size is read without a check.
     * train.getTrainVegetables() may be null or empty; the label then has only the header and a
     * totals row of zeros.
     */
    public static String printCarSummarize(Context context, Train train) {
        StringBuilder ui = new StringBuilder();
        int width = 730;
        StallsUser stallsUser = (StallsUser) UserUtil.getBossUser(context).getStalls().get(0);
        List<TrainVegetables> trainVegetables = train.getTrainVegetables();

        // Money lines shown under the table, kept in insertion order. They print two to a row, so
        // the order in which they are added decides which two share a line.
        List<String> manageVegetablesInfos = new ArrayList<>();
        // For any non-zero self support value, the car money line is added first, before the total
        // line.
        if (train.getSelfSupport() != 0) {
            if (train.getCarMoney() != 0) {
                double money = train.getCarMoney();
                String showBoss = context.getText(R.string.finish_trian_info_car_money).toString();
                manageVegetablesInfos.add(String.format(showBoss, ArithUtil.subZeroAndDot("" + money)));
            }

            double income = ArithUtil.add(train.getOwnerPackageMoney(), train.getStallsPackageMoney(), 2);
        }
        // When selfSupport is 0, the bare total amount is listed. Any other value lists total plus
        // car money as one figure, e.g. 1000 + 200 = 1200, and skips the line when the sum is 0.
        if (train.getSelfSupport() == 0) {
            double basicDosage = train.getTotalAmount();
            basicDosage = ArithUtil.add(basicDosage, train.getCarMoney(), 2);
            basicDosage = ArithUtil.add(basicDosage, train.getWeighMoney(), 2);
            basicDosage = ArithUtil.add(basicDosage, train.getStallsPackageMoney(), 2);
            if (train.getTotalAmount() != 0) {
                String showBoss;
                showBoss = context.getText(R.string.finish_trian_info_total_amount).toString();
                manageVegetablesInfos.add(String.format(showBoss, ArithUtil.subZeroAndDot("" + train.getTotalAmount())));
            }
        } else {
            double basicDosage = train.getTotalAmount();
            basicDosage = ArithUtil.add(basicDosage, train.getCarMoney(), 2);
            if (basicDosage != 0) {
                String showBoss = context.getText(R.string.finish_trian_info_total_money).toString();
                manageVegetablesInfos.add(String.format(showBoss, ArithUtil.subZeroAndDot("" + basicDosage)));
            }
        }

        // Rebate and agent cost are only listed when selfSupport is 0, and self money only when it
        // is exactly 1; any other value adds neither.
        if (train.getSelfSupport() == 0) {
            if (train.getRebate() != 0) {
                String showBoss = context.getText(R.string.finish_trian_info_rebate).toString();
                manageVegetablesInfos.add(String.format(showBoss, ArithUtil.subZeroAndDot("" + train.getRebate())));
            }
            if (train.getAgentCost() != 0) {
                String showBoss = context.getText(R.string.finish_trian_info_agent_cost).toString();
                manageVegetablesInfos.add(String.format(showBoss, ArithUtil.subZeroAndDot("" + train.getAgentCost())));
            }
        } else if (train.getSelfSupport() == 1) {
            if (train.getSelfMoney() != 0) {
                String showBoss = context.getText(R.string.finish_trian_info_self_money).toString();
                manageVegetablesInfos.add(String.format(showBoss, ArithUtil.subZeroAndDot("" + train.getSelfMoney())));
            }
        }

        // Back money is listed in every mode, last, whenever it is non-zero.
        if (train.getBackMoney() != 0) {
            String showBoss = context.getText(R.string.finish_trian_info_back_vegetables).toString();
            manageVegetablesInfos.add(String.format(showBoss, ArithUtil.subZeroAndDot("" + train.getBackMoney())));
        }

        //前面头部信息
        int headHeight = 290;
        //表格内容
        if (trainVegetables != null && trainVegetables.size() > 0) {
            // Page length estimate: 290 dots for the header, then 43 dots (30 text + 13 gap) per
            // table row.
            for (int i = 0; i < trainVegetables.size(); i++) {
                headHeight += 30;
                headHeight += 13;
            }
        }
        //列表信息
        if (manageVegetablesInfos.size() > 0) {
            // Money lines are counted per pair, so 5 lines add 3 rows (129 dots); owner expends
            // below are counted the same way.
            for (int i = 0; i < manageVegetablesInfos.size(); i = i + 2) {
                headHeight += 30;
                headHeight += 13;
            }
        }
        //列表信息
        if (train.getOwnerExpends().size() > 0) {
            for (int i = 0; i < train.getOwnerExpends().size(); i = i + 2) {
                headHeight += 30;
                headHeight += 13;
            }
        }
        // Fixed additions of 104 dots plus a 100-dot margin, with 1150 as the minimum. E.g. 16
        // vegetables and nothing else give 290 + 688 + 104 + 100 = 1182, while 15 give 1139 and
        // are raised to 1150.
        headHeight += 45;
        headHeight += 30;
        headHeight += 5;
        headHeight += 12;
        headHeight += 12;
        int height = headHeight + 100;
        if (height < 1150) {
            height = 1150;
        }
        // Column centres come from fractions of 730 with int truncation: col1X = 10 + 131 = 141,
        // col2X = 141 + 94 = 235, col6X = 730 − 94 = 636, col5X = 636 − 94 = 542, col3X = 235 +
        // 109 = 344, col4X = 344 + 109 = 453. col1X only serves to derive col2X.
        int tabInterval = 0;
        double tabXRat = 0.18;
        tabInterval = (int) (width * tabXRat);
        int col1X = 10 + tabInterval;
        tabXRat = 0.13;
        tabInterval = (int) (width * tabXRat);
        int col2X = col1X + tabInterval;
        int col6X = width - tabInterval;
        int col5X = col6X - tabInterval;
        tabXRat = 0.15;
        tabInterval = (int) (width * tabXRat);
        int col3X = col2X + tabInterval;
        int col4X = col3X + tabInterval;

        // The first ^XA…^XZ block holds only page setup: print width, label length from height,
        // font assignments and UTF-8 text via ^CI28. Every printable field goes into the second
        // block, opened next.
        ui.append("^XA");
        ui.append("^MCY^MTD^MD10^LT0^MMT^MNN^PW" + width + "^LL" + height + "^PR3^PMN^POI^JMA^LH0,0^LRN^CWA,E:MSUNG.FNT^CWB,E:MSUNG.FNT^CW1,E:SYHT.FNT^CW2,E:SYHTBD.FNT^FS^CI28");
        ui.append("^XZ");
        ui.append("^XA");
        int startX = 25;
        int startY = 25;
        String title = stallsUser.getMarketName();
        // Start x = (width − getStrOffset(title, 45)) / 2 centres the market name for its 45-dot
        // font; the earlier startX = 25 is overwritten.
        startX = (width - CloudBaseInfo.getStrOffset(title, 45)) / 2;
        ui.append("^FO" + startX + "," + startY + "^A2,45,45^FD" + title + "^FS");

        startY += 58;
        title = stallsUser.getNickName() + context.getResources().getString(R.string.car_sale_summarize);
        startX = (width - CloudBaseInfo.getStrOffset(title, 35)) / 2;
        ui.append("^FO" + startX + "," + startY + "^A2,35,35^FD" + title + "^FS");

        startX = 10;
        startY += 48;
        String owner = String.format(context.getResources().getString(R.string.owner_car),
                train.getStallsOwnerName(), train.getTrainNum());
        ui.append("^FO" + startX + "," + startY + "^AAN,30,30^FD" + owner + "^FS");

        title = context.getResources().getString(R.string.finishtime_lable) + train.getFinishTime();
        // The finish time is right-aligned: x is the page width minus the getStrOffset value for a
        // 30-dot font, on the same y as the owner line.
        startX = width - CloudBaseInfo.getStrOffset(title, 30);
        ui.append("^FO" + startX + "," + startY + "^AAN,30,30^FD" + title + "^FS");
        startX = 10;
        startY += 30;
        // ^GB with height 0 and thickness 2 draws a horizontal rule across the full width.
        ui.append("^FO" + startX + "," + startY + "^GB" + width + ",0,2^FS");
        startX = 10;
        startY += 13;
        //------------列标题---------------
        ui.append("^FO" + (startX) + "," + (startY) + "^AAN,30,30^FD品名^FS");
        ui.append("^FO" + (col2X - 60) + "," + (startY) + "^AAN,30,30^FD数量^FS");
        ui.append("^FO" + (col3X - 60) + "," + (startY) + "^AAN,30,30^FD总重^FS");
        ui.append("^FO" + (col4X - 60) + "," + (startY) + "^AAN,30,30^FD货款^FS");
        ui.append("^FO" + (col5X - 60) + "," + (startY) + "^AAN,30,30^FD其他^FS");
        ui.append("^FO" + (col6X - 90) + "," + (startY) + "^AAN,30,30^FD重均价^FS");
        ui.append("^FO" + (width - 90) + "," + (startY) + "^AAN,30,30^FD余数量^FS");
        startY += 30;
        ui.append("^FO" + (startX) + "," + (startY) + "^GB" + width + ",0,2^FS");
        startY += 13;
        int totalNumber = 0;
        double totalWeight = 0;
        double totalMoney = 0;
        double totalOwnerMoney = 0;
        int remainder = 0;
        // A null or empty list runs zero iterations, and every total then prints as 0.
        for (int j = 0; j < (trainVegetables != null && trainVegetables.size() > 0 ?
                trainVegetables.size() : 0); j++) {
            TrainVegetables vegetables = trainVegetables.get(j);
            // 重量模式为1时，按销售重量的两倍计算重均价
            double price = 0;
            // Zero sell weight gives price 0 instead of a division. Otherwise price is money /
            // weight to 2 places, e.g. 300 / 50 = 6, or 300 / (50 × 2) = 3 in mode 1.
            if (vegetables.getSellWeight() == 0) {
                price = 0;
            } else {
                price = ArithUtil.div(vegetables.getSellMoney(), vegetables.getSellWeight(), 2);
                if (UserUtil.getTableWeightMode(context) == 1) {
                    price = ArithUtil.div(
                            Double.valueOf(vegetables.getSellMoney()),
                            ArithUtil.mul(
                                    Double.valueOf(vegetables.getSellWeight()),
                                    Double.valueOf(2),
                                    2
                            ),
                            2
                    ).doubleValue();
                }
            }
            String priceStr = ArithUtil.subZeroAndDot("" + price);

            //销售价
            double sellPriceValue = vegetables.getSellNumber() == 0 ?
                    0 : ArithUtil.div(Double.valueOf(vegetables.getSellMoney()),
                    Double.valueOf(vegetables.getSellNumber()), 2).doubleValue();
            String sellPrice = ArithUtil.subZeroAndDot("" + sellPriceValue);
            //余量
            String remainderStr = ArithUtil.subZeroAndDot(
                    "" + ArithUtil.sub(vegetables.getNumber(),
                            vegetables.getSellNumber(),
                            0));
            //销售重量
            String weigh = ArithUtil.subZeroAndDot("" + vegetables.getSellWeight());
            // In mode 1 the row shows the sell weight doubled, e.g. 50 → 100, matching the price
            // rule above.
            if (UserUtil.getTableWeightMode(context) == 1) {
                weigh = ArithUtil.subZeroAndDot(
                        "" + ArithUtil.mul(vegetables.getSellWeight(), 2, 2));
            }
            // The "other" column is owner package money alone when selfSupport is 0. Otherwise it
            // is owner package + stalls package + weigh money, e.g. 10 + 5 + 3 = 18.
            double otherValue = 0;
            if (train.getSelfSupport() == 0) {
                otherValue = vegetables.getSellOwnerPackageMoney();
            } else {
                otherValue = ArithUtil.add(
                        vegetables.getSellOwnerPackageMoney(),
                        vegetables.getSellStallsPackageMoney(),
                        2
                );
                otherValue = ArithUtil.add(
                        otherValue,
                        vegetables.getSellWeighMoney(),
                        2
                );
            }
            ui.append(
                    "^FO" + (startX) + "," + (startY) + "^AAN,30,30^FD" +
                            PtruncatedScreenUtil.strcut(vegetables.getVegetablesName(), 4) + "^FS");
            // Each value's x is its column centre minus half its width at 30 dots per character.
            // E.g. a weight of "12.5" at col3X 344 starts at 344 − 60 = 284.
            ui.append("^FO" + (col2X - ("" + vegetables.getSellNumber()).length() * 30 / 2) +
                    "," + (startY) + "^AAN,30,30^FD" + vegetables.getSellNumber() + "^FS");
            ui.append("^FO" + (col3X - (weigh).length() * 30 / 2) + "," + (startY) + "^AAN,30,30^FD" + weigh + "^FS");
            ui.append("^FO" + (col4X - (ArithUtil.subZeroAndDot("" + vegetables.getSellMoney()).length()) * 30 / 2) +
                    "," + (startY) + "^AAN,30,30^FD" +
                    ArithUtil.subZeroAndDot("" + vegetables.getSellMoney()) + "^FS");
            ui.append("^FO" + (col5X - (ArithUtil.subZeroAndDot("" + otherValue).length() * 30 / 2)) +
                    "," + (startY) + "^AAN,30,30^FD" + ArithUtil.subZeroAndDot("" + otherValue) + "^FS");
            ui.append("^FO" + (col6X - ("" + priceStr).length() * 30 / 2) +
                    "," + (startY) + "^AAN,30,30^FD" + priceStr + "^FS");
            // The remaining quantity is number − sellNumber at scale 0, e.g. 20 loaded and 15 sold
            // → 5. It uses the same half-width rule around x = width.
            ui.append("^FO" + (width - ("" + remainderStr).length() * 30 / 2) +
                    "," + (startY) + "^AAN,30,30^FD" + remainderStr + "^FS");
            startY += 30;
            startY += 13;
            // Totals add up raw values. totalWeight stays undoubled and is only doubled when
            // printed.
            totalNumber += vegetables.getSellNumber();
            totalWeight += vegetables.getSellWeight();
            totalMoney += vegetables.getSellMoney();
            totalOwnerMoney += otherValue;
            remainder += ArithUtil.sub(vegetables.getNumber(),
                    vegetables.getSellNumber(),
                    0);
        }
        // A 30-dot gap precedes the totals row, which leaves the average price column empty.
        startY += 30;
        ui.append("^FO" + (startX) + "," + (startY) + "^A2,30,30^FD" + context.getResources().getString(R.string.total) + "^FS");
        ui.append("^FO" + (col2X - ("" + totalNumber).length() * 30 / 2) + "," + (startY) + "^A2,30,30^FD" + totalNumber + "^FS");
        // Mode 0 prints the summed weight as is; every other mode prints it doubled.
        if (UserUtil.getTableWeightMode(context) == 0) {
            ui.append("^FO" + (col3X - ArithUtil.subZeroAndDot("" + totalWeight).length() * 30 / 2) +
                    "," + (startY) + "^A0,30,30^FD" + ArithUtil.subZeroAndDot("" + totalWeight) + "^FS");
        } else {
            ui.append("^FO" + (col3X - ArithUtil.subZeroAndDot("" + ArithUtil.mul(Double.valueOf(totalWeight), Double.valueOf(2), 2)).length() * 30 / 2) +
                    "," + (startY) + "^A0,30,30^FD" + ArithUtil.subZeroAndDot("" + ArithUtil.mul(Double.valueOf(totalWeight), Double.valueOf(2), 2)) + "^FS");
        }
        ui.append("^FO" + (col4X - ArithUtil.subZeroAndDot("" + totalMoney).length() * 30 / 2) +
                "," + (startY) + "^A0,30,30^FD" + ArithUtil.subZeroAndDot("" + totalMoney) + "^FS");
        ui.append("^FO" + (col5X - ArithUtil.subZeroAndDot("" + totalOwnerMoney).length() * 30 / 2) +
                "," + (startY) + "^A0,30,30^FD" + ArithUtil.subZeroAndDot("" + totalOwnerMoney) + "^FS");
        ui.append("^FO" + (width - ("" + remainder).length() * 30 / 2) +
                "," + (startY) + "^A0,30,30^FD" + remainder + "^FS");

        startX = 10;
        startY += 30;
        ui.append("^FO" + (startX) + "," + (startY) + "^GB" + width + ",0,2^FS");
        startY += 13;
        // Money lines print in pairs: item k at the left margin and item k+1 right-aligned on the
        // same y. An odd count leaves the last row with only a left item, e.g. 5 lines fill rows
        // (0,1), (2,3), (4).
        for (int k = 0; k < (manageVegetablesInfos.size() > 0 ? manageVegetablesInfos.size() : 0); k = k + 2) {
            String info = manageVegetablesInfos.get(k);
            startX = 10;
            ui.append("^FO" + (startX) + "," + (startY) + "^AAN,30,30^FD" + info + "^FS");
            String info1 = "";
            if (k + 1 < manageVegetablesInfos.size()) {
                info1 = manageVegetablesInfos.get(k + 1);
                startX = width - CloudBaseInfo.getStrOffset(info1, 30);
                ui.append("^FO" + startX + "," + (startY) + "^AAN,30,30^FD" + info1 + "^FS");
            }
            startY += 30;
            startY += 13;
        }
        //车主代收
        for (int m = 0; m < (train.getOwnerExpends().size() > 0 ? train.getOwnerExpends().size() : 0);
             m = m + 2) {
            // Owner expends use the same pairing, each formatted from its type name and money.
            OwnerExpend ownerExpend = (OwnerExpend) train.getOwnerExpends().get(m);
            String info = String.format(
                    context.getResources().getString(R.string.finish_trian_info_owner_expend),
                    ownerExpend.getTypeName(), ArithUtil.subZeroAndDot("" + ownerExpend.getMoney()));
            startX = 10;
            ui.append("^FO" + (startX) + "," + (startY) + "^AAN,30,30^FD" + info + "^FS");
            String info1 = "";
            if (m + 1 < train.getOwnerExpends().size()) {
                OwnerExpend ownerExpend1 = (OwnerExpend) train.getOwnerExpends().get(m + 1);
                info1 = String.format(
                        context.getResources().getString(R.string.finish_trian_info_owner_expend),
                        ownerExpend1.getTypeName(), ArithUtil.subZeroAndDot("" + ownerExpend1.getMoney()));
                startX = width - CloudBaseInfo.getStrOffset(info1, 30);
                ui.append("^FO" + startX + "," + (startY) + "^AAN,30,30^FD" + info1 + "^FS");
            }
            startY += 30;
            startY += 13;

        }
        // The closing amount due shows train.getShouldPayment() in a 45-dot font, right-aligned 30
        // dots in from the edge. Only the label text differs between selfSupport 0 and other
        // values.
        if (train.getSelfSupport() == 0) {
            String info = String.format(context.getResources().getString(R.string.owner_remaining),
                    ArithUtil.subZeroAndDot("" + train.getShouldPayment()));
            startX = width - CloudBaseInfo.getStrOffset(info, 45) - 30;
            ui.append("^FO" + startX + "," + (startY) + "^A2,45,45^FD" + info + "^FS");
        } else {
            String info = String.format(context.getResources().getString(R.string.finish_trian_info_self_should_payment),
                    ArithUtil.subZeroAndDot("" + train.getShouldPayment()));
            startX = width - CloudBaseInfo.getStrOffset(info, 45) - 30;
            ui.append("^FO" + startX + "," + (startY) + "^A2,45,45^FD" + info + "^FS");
        }
        // ^PQ1 asks for a single copy before ^XZ closes the content block.
        ui.append("^PQ1,0,1,Y");
        ui.append("^XZ");
        return ui.toString();
    }
}
