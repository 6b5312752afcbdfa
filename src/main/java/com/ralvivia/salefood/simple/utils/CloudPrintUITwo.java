/*
 * Builds the tagged text for a cloud-printed sales ticket from a Print order, using gpWord, gpBr,
 * gpQRCode and gpCut tags. printOrder first passes the order through nullsetting, which turns null
 * or empty text fields into "". It then appends, in order, a header, a 48-column item table,
 * totals, payment and arrears lines, a footer and a payment QR code. Columns are padded or cut by
 * CloudPrintUtil.getStrSpace, and nullUnit supplies the unit label for item counts. The finished
 * markup is returned as one string; nothing is sent from here.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;

import java.util.List;

/**
 * 云打印样式
 *
 */
public class CloudPrintUITwo {
    /**
     * Requires a non-null p, because nullsetting dereferences it at once and also changes it in
     * place. nullsetting has to run before the fields are read; otherwise a null title, time or
     * address would reach the ticket as "null".
     */
    public static String printOrder(Context context, Print p){
        p = nullsetting(p);
        String title = p.getTitle(); // 标题
        String market = p.getMarket(); // 市场
        String customer = context.getResources().getString(R.string.print_customer) + p.getStallsCustomerName();
        String serialNum = p.getSerialNum()+"";
        String date = p.getTime();
        String address = context.getResources().getString(R.string.print_address) + p.getStallsCustomerAddressInfo();
        // A document number of "empty" has already been blanked by nullsetting, so such a ticket
        // prints just "No.".
        String num = "No."+p.getDocumentNumber();

        List<WholesaleVegetables> lists = p.getWholesaleVegetables();

        StringBuilder title_ss = new StringBuilder();
        // 市场
        title_ss
                .append("<gpWord " + "Align=" + 1 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(market)
                .append("</gpWord>");
        // The market line uses plain size, while the title below sets Bold, Wsize and Hsize to 1.
        title_ss.append("<gpBr/>");
        // 标题
        title_ss
                .append("<gpWord " + "Align=" + 1 + " " + "Bold=" + 1 + " " + "Wsize=" + 1 + " "
                        + "Hsize=" + 1 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(title)
                .append("</gpWord>");
        // The customer is padded on the right to 48 minus the number's length, which pushes the
        // number to the right edge. For example, "No.123" (6 chars) leaves a 42-column field for
        // the customer. The address and time line below works the same way.
        title_ss.append("<gpBr/>");
        // 客户+单号
        title_ss
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 1 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(CloudPrintUtil.getStrSpace(customer,48-num.length() , 0,1))
                .append(num)
                .append("</gpWord>");
        // 地址+时间
        title_ss
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(CloudPrintUtil.getStrSpace(address,48-date.length() , 0,1))
                .append(date)
                .append("</gpWord>");

        // 表头
        title_ss
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(CloudPrintUtil.PRINT_LINE)
                .append("</gpWord>");
        // The four header widths 12 + 13 + 10 + 13 add up to 48. The item rows use the same widths
        // so the columns line up. The name is padded on its right (type_temp 1); the other three
        // are padded on their left.
        title_ss
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(CloudPrintUtil.getStrSpace(context.getResources().getString(R.string.print_vegetable_name), 12, 0,1))
                .append(CloudPrintUtil.getStrSpace(context.getResources().getString(R.string.print_vegetable_number_weight), 13, 0,0))
                .append(CloudPrintUtil.getStrSpace(context.getResources().getString(R.string.print_vegetable_unit), 10, 0,0))
                .append(CloudPrintUtil.getStrSpace(context.getResources().getString(R.string.print_vegetable_good_totaloneof), 13, 0,0))
                .append("</gpWord>");
        title_ss
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(CloudPrintUtil.PRINT_LINE)
                .append("</gpWord>");
        // 商品
        double totalNet = 0;   //净重
        // These totals take in every item, including those whose row is skipped because the mode
        // is not recognised.
        double allPackageMoney = 0;//包装费合计
        double totalMoney = 0;   //金额合计
        int totalNum = 0; //件数合计
        // A null or empty list gives no item rows, no blank-line padding and zero totals.
        if(lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                WholesaleVegetables v = lists.get(i);
                // The owner and stall package fees are combined into one figure. It is shown after
                // the slash in the amount column only when it is non-zero.
                double allPackage = ArithUtil.add(v.getOwnerPackageMoney(), v.getStallsPackageMoney(), 0);
                String sPackage = "";
                if (allPackage != 0) {
                    sPackage = "" + allPackage;
                    sPackage = ArithUtil.subZeroAndDot(sPackage);//包装费
                }
                // The money string is computed here, but the row prints money1 (the item money
                // alone) together with sPackage.
                String money = "" + ArithUtil.add(allPackage, v.getMoney(), 0);
                money = ArithUtil.subZeroAndDot(money);//总金额 = 金额 + 包装费
                String grossWeight = "";
                String skinWeight = "";
                String reduceWeight = "";
                String backNum = "";
                String unitStr = "";
                String netWeight = "";
                String weightNum = "";
                String price = "";
                String money1 = "";
                // Item mode 0 takes weights, and its layout depends on the order's weight mode.
                // Item mode 1 uses a count and numPrice. Any other item mode leaves every field
                // blank.
                if(v.getMode() == 0) {
                    // Weight mode 0 prints the stored values as they are, with the mode_kg_text
                    // suffix. The piece count appears only when it is non-zero, so a weighed item
                    // with no count shows "/12kg"-style text.
                    if (p.getWeightMode() == 0){
                        grossWeight = "" + v.getGrossWeight();
                        grossWeight = ArithUtil.subZeroAndDot(grossWeight);//毛重
                        skinWeight = "-" + ArithUtil.subZeroAndDot("" + v.getSkinWeight());//皮重
                        reduceWeight = "-" + ArithUtil.subZeroAndDot("" + v.getReduceWeight());//扣重

                        if(v.getNumber() != 0) {
                            backNum = "" + v.getNumber();
                            unitStr = nullUnit(context, v.getVegetablesUnit());
                            backNum = backNum + unitStr;
                        }

                        netWeight = "" + v.getNetWeight();
                        netWeight = ArithUtil.subZeroAndDot(netWeight) + context.getText(R.string.mode_kg_text).toString();//净重

                        weightNum = "" + grossWeight + skinWeight + reduceWeight;//毛重+皮重+扣重

                        price = "" + v.getUnitPrice();
                        price = ArithUtil.subZeroAndDot(price);//单价
                        money1 = "" + v.getMoney();
                        money1 = ArithUtil.subZeroAndDot(money1);//金额
                        totalNet = ArithUtil.add(totalNet, v.getNetWeight(), 2); //累加净重
                    }else if(p.getWeightMode() == 1){
                        // Weight mode 1 doubles each weight and halves the unit price, and uses
                        // the mode_jin_text suffix. For example, a stored net of 10.5 with price 8
                        // prints as 21 and 4. The count is shown even when it is 0. totalNet
                        // accumulates the doubled weight.
                        grossWeight = ArithUtil.subZeroAndDot("" + ArithUtil.mul(v.getGrossWeight(), 2.0, 2));//毛重
                        skinWeight = "-" + ArithUtil.subZeroAndDot("" + ArithUtil.mul(v.getSkinWeight(), 2.0, 2));//皮重
                        reduceWeight = "-" + ArithUtil.subZeroAndDot("" + ArithUtil.mul(v.getReduceWeight(), 2.0, 2));//扣重

                        backNum = "" + v.getNumber();
                        unitStr = nullUnit(context, v.getVegetablesUnit());
                        backNum = backNum + unitStr;

                        netWeight = ArithUtil.subZeroAndDot("" + ArithUtil.mul(v.getNetWeight(), 2.0, 2)) +  context.getText(R.string.mode_jin_text).toString();//净重

                        weightNum = "" + grossWeight + skinWeight + reduceWeight;//毛重+皮重+扣重

                        price = ArithUtil.subZeroAndDot("" + ArithUtil.div(v.getUnitPrice(), 2.0, 2));//单价
                        money1 = "" + v.getMoney();
                        money1 = ArithUtil.subZeroAndDot(money1);//金额
                        totalNet = ArithUtil.add(totalNet, ArithUtil.mul(v.getNetWeight(), 2, 2), 2); //累加净重
                    }
                }else if(v.getMode() == 1){
                    // No weight is set in mode 1, so netWeight stays "" and the cell reads like
                    // "5<unit>/".
                    backNum = "" + v.getNumber();
                    unitStr = nullUnit(context, v.getVegetablesUnit());
                    backNum = backNum + unitStr;

                    price = "" + v.getNumPrice();
                    price = ArithUtil.subZeroAndDot(price);//单价
                    money1 = "" + v.getMoney();
                    money1 = ArithUtil.subZeroAndDot(money1);//金额
                }
                // 只有识别的模式才打印商品行
                if ((v.getMode() == 0 && (p.getWeightMode() == 0 || p.getWeightMode() == 1)) || v.getMode() == 1) {
                    // One row is written per printable item: name, count/net, price, and
                    // money/package. Each cell goes through getStrSpace, which cuts over-long text
                    // to five characters plus ".".
                    title_ss
                            .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0
                                    + " " + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0
                                    + ">")
                            .append(CloudPrintUtil.getStrSpace(v.getVegetablesName(), 12, 0,1)) // 名称
                            .append(CloudPrintUtil.getStrSpace(backNum + "/" + netWeight, 13, 0,0)) // 件数/净重
                            .append(CloudPrintUtil.getStrSpace(price, 10, 0,0)) // 价格
                            .append(CloudPrintUtil.getStrSpace(money1 + "/" + sPackage,  13, 0,0)) // 金额/包装费
                            .append("</gpWord>");
                }
                // Package fee, money and count are summed outside the mode check, so every item
                // counts toward the totals.
                allPackageMoney = ArithUtil.add(allPackageMoney, allPackage, 0);
                totalMoney = ArithUtil.add(totalMoney, v.getMoney(), 0);
                totalNum += v.getNumber();
            }
            // 凑行数
            if(lists.size() < 10){
                for(int i = 0;i<10-lists.size();i++) {
                    title_ss.append("<gpBr/>");
                }
            }

        }
        // 合计
        double weight = p.getWeight();
        String tPackage = "";
        String tWeight = "";
        String tWeight1 = "";
        String tWeight2 = "";
        String tCarMoney = "";
        // tWeight2 formats the total count and net with a kg or jin-style resource. For any other
        // weight mode it stays "" and only the label prints.
        if(p.getWeightMode() == 0){
            tWeight = "" + totalNet;
            tWeight = ArithUtil.subZeroAndDot(tWeight);//总重量
            tWeight2 = String.format(context.getResources().getString(R.string.print_total_number_kg), ""+totalNum, tWeight);

        }else if(p.getWeightMode() == 1){
            tWeight = "" + totalNet;
            tWeight = ArithUtil.subZeroAndDot(tWeight);//总重量
            tWeight2 = String.format(context.getResources().getString(R.string.print_total_number_g), ""+totalNum, tWeight);
        }

        // From here on, tWeight holds the summed item money rather than a weight. It becomes the
        // left side of the "money/package" text on the total line.
        tWeight = "" + totalMoney;
        tWeight = ArithUtil.subZeroAndDot(tWeight);//总金额

        String tWeight3 = "" + p.getMoney();
        tWeight3 = ArithUtil.subZeroAndDot(tWeight3);//实收

        tPackage = "" + allPackageMoney;
        tPackage = ArithUtil.subZeroAndDot(tPackage);//包装费合计
        // A zero package total prints as blank, so the total line ends in "money/".
        if(allPackageMoney == 0){
            tPackage = "";
        }

        // Each fee fragment ends in five spaces that separate it from the next one. A zero fee is
        // blanked, and the whole line is skipped unless the weight or the car money is positive.
        tWeight1 = context.getResources().getString(R.string.print_weigh)+ ArithUtil.subZeroAndDot("" + weight) + "     ";
        tCarMoney = context.getResources().getString(R.string.print_car) + ArithUtil.subZeroAndDot("" + p.getCarMoney()) + "     ";
        if(weight == 0){
            tWeight1 = "";
        }
        if(p.getCarMoney() == 0){
            tCarMoney = "";
        }
        // The footer address is built from getStallsAddressInfo, using the print_address label.
        String stalls = context.getResources().getString(R.string.print_stalls) + p.getStallsName();
        String phone = context.getResources().getString(R.string.print_phone) + p.getStallsPhone();
        String stallsCustomerAddress = context.getResources().getString(R.string.print_address) + p.getStallsAddressInfo();

        String carNum = context.getResources().getString(R.string.print_remarks) + p.getCarNum();
        String money_s = "";
        List<CollectionInfo> collectionInfoList = p.getCollectionInfos();

        // inMoney and dis total the collected money and the discount of the entries counted below.
        // The previous-arrears figure is newArrears − money + (inMoney + dis). For example, 500 −
        // 200 + (150 + 10) = 460.
        double dis = 0;
        double inMoney = 0;
        if(collectionInfoList != null && collectionInfoList.size() > 0) {
            // Only the first entry's account type is checked. If it is -2, no payment text is
            // produced and both sums stay 0.
            if(collectionInfoList.get(0).getCapitalAccountType() != -2) {
                money_s = money_s + "收款:";
                for (int i = 0; i < collectionInfoList.size(); i++) {
                    CollectionInfo v = collectionInfoList.get(i);
                    // Entries whose collection plus discount is not positive are skipped. Types
                    // outside 0–3 still add to the sums but print no label.
                    if (ArithUtil.add(v.getCollectionMoney(), v.getDiscountMoney(), 2) > 0.0) {
                        inMoney = ArithUtil.add(inMoney, v.getCollectionMoney(), 2);
                        dis = ArithUtil.add(dis, v.getDiscountMoney(), 2);
                        String strInMoney = ""+ArithUtil.add(v.getCollectionMoney(), 0.0, 0);
                        String strDis = "" + ArithUtil.add(v.getDiscountMoney(), 0.0, 0);
                        if (v.getCapitalAccountType() == 0) {
                            money_s = money_s + " 现金" + ArithUtil.subZeroAndDot(strInMoney);
                        } else if (v.getCapitalAccountType() == 1) {
                            money_s = money_s + " 银行卡" + ArithUtil.subZeroAndDot(strInMoney);
                        } else if (v.getCapitalAccountType() == 2) {
                            money_s = money_s + " 微信" + ArithUtil.subZeroAndDot(strInMoney);
                        } else if (v.getCapitalAccountType() == 3) {
                            money_s = money_s + " 支付宝" + ArithUtil.subZeroAndDot(strInMoney);
                        }
                    }
                }
                // The discount total is appended even when it is 0.
                money_s = money_s + " 折让" + ArithUtil.subZeroAndDot("" + dis);
            }
        }

        // 欠款
        String old_arrears = context.getResources().getString(R.string.print_before_arrears) + ArithUtil.subZeroAndDot(""+ArithUtil.add(ArithUtil.sub(p.getNewArrears(), p.getMoney(), 0), ArithUtil.add(inMoney, dis, 0), 0));
        String new_arrears = context.getResources().getString(R.string.print_total_arrears) + ArithUtil.subZeroAndDot(""+p.getNewArrears());
        // Customer type 1 hides both arrears figures; the line still prints, holding only two
        // spaces.
        if(p.getStallsCustomerType()== 1) {
            old_arrears = "";
            new_arrears = "";
        }
        title_ss.append("<gpBr/>");
        // The label and count/net are padded to 48 minus the length of "money/package" minus 1,
        // with a floor of 0. For example, "350/12" (6 chars) gives a width of 41.
        title_ss //总件数、净重
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(CloudPrintUtil.getStrSpace(context.getResources().getString(R.string.print_total) + tWeight2, 48-(tWeight+"/"+tPackage).length()-1>0?48-(tWeight+"/"+tPackage).length()-1:0, 0,1))
                .append(tWeight+"/"+tPackage)
                .append("</gpWord>");

        if((p.getWeight() > 0.0 || p.getCarMoney() > 0.0)) {
            title_ss //称重费金额
                    .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                            + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                    .append(tWeight1 + tCarMoney)
                    .append("</gpWord>");
        }

        // The received amount, p.getMoney(), is printed with Align=2, bold and enlarged. This is
        // separate from the summed item money shown above.
        title_ss //合计金额
                .append("<gpWord " + "Align=" + 2 + " " + "Bold=" + 1 + " " + "Wsize=" + 1 + " "
                        + "Hsize=" + 1 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(context.getResources().getString(R.string.print_total_money_title) + tWeight3)
                .append("</gpWord>");
        title_ss.append("<gpBr/>");
        title_ss //收款及折让
                .append("<gpWord " + "Align=" + 2 + " " + "Bold=" + 1 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(money_s)
                .append("</gpWord>");
        title_ss //本欠和总欠
                .append("<gpWord " + "Align=" + 2 + " " + "Bold=" + 1 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(old_arrears + "  " + new_arrears)
                .append("</gpWord>");

        //表页脚
        title_ss
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(CloudPrintUtil.PRINT_LINE)
                .append("</gpWord>");
        title_ss //档口及电话
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(stalls+phone)
                .append("</gpWord>");
        title_ss //档口地址
                .append("<gpWord " + "Align=" + 0 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(stallsCustomerAddress)
                .append("</gpWord>");
        // The QR payload appends the order id as b, the order mode as a and the stall id as c to
        // UrlUtil.QRCODE_SXFAGG_URL.
        String payUrl = UrlUtil.QRCODE_SXFAGG_URL + "?b=" + p.getId() + "&a=" + p.getMode() + "&c=" + p.getStallsId();
        title_ss
                .append("<gpWord " + "Align=" + 1 + " " + "Bold=" + 0 + " " + "Wsize=" + 0 + " "
                        + "Hsize=" + 0 + " " + "Reverse=" + 0 + " " + "Underline=" + 0 + ">")
                .append(context.getResources().getString(R.string.print_qrcode_payment))
                .append("</gpWord>");
        title_ss
                .append("<gpQRCode " + "Align=" + 1 + " " + "Size=" + 7 + " " + "Error=" + "L"
                        + ">")
                .append(payUrl)
                .append("</gpQRCode>");
        // gpCut is the last tag of the ticket.
        title_ss.append("<gpCut/>");
        return title_ss.toString();

    }

    /**
     * Changes p in place and returns the same object. Null becomes "" for each listed field, and a
     * document number of "empty" also becomes "". Getters not listed here, such as market or the
     * customer name, are left as they are.
     */
    public static Print nullsetting(Print p){

        String title = p.getTitle();//标题
        title = (title == null ||title.equals(""))?"":title;
        p.setTitle(title);

        String carNumber = p.getCarNum();//标牌号
        carNumber = (carNumber == null ||carNumber.equals(""))?"":carNumber;
        p.setCarNum(carNumber);

        String time = p.getTime();//时间
        time = (time == null ||time.equals(""))?"":time;
        p.setTime(time);

        String documentNumber = p.getDocumentNumber();//单据编号
        documentNumber = (documentNumber == null ||documentNumber.equals("")||documentNumber.equals("empty"))?"":documentNumber;
        p.setDocumentNumber(documentNumber);

        String stallsAddressStr = p.getStallsAddressStr();//注册地址
        stallsAddressStr = (stallsAddressStr == null ||stallsAddressStr.equals(""))?"":stallsAddressStr;
        p.setStallsAddressStr(stallsAddressStr);

        String stallsAddressInfo = p.getStallsAddressInfo();//档口地址
        stallsAddressInfo = (stallsAddressInfo == null ||stallsAddressInfo.equals(""))?"":stallsAddressInfo;
        p.setStallsAddressInfo(stallsAddressInfo);

        String stallsName = p.getStallsName();//档口名称
        stallsName = (stallsName == null ||stallsName.equals(""))?"":stallsName;
        p.setStallsName(stallsName);

        String stallsPhone = p.getStallsPhone();//档口电话
        stallsPhone = (stallsPhone == null ||stallsPhone.equals(""))?"":stallsPhone;
        p.setStallsPhone(stallsPhone);

        String stallsCustomerPhone = p.getStallsCustomerPhone();//联系人电话
        stallsCustomerPhone = (stallsCustomerPhone == null ||stallsCustomerPhone.equals(""))?"":stallsCustomerPhone;
        p.setStallsCustomerPhone(stallsCustomerPhone);

        String stallsCustomerAddressStr = p.getStallsCustomerAddressStr();//注册地址
        stallsCustomerAddressStr = (stallsCustomerAddressStr == null ||stallsCustomerAddressStr.equals(""))?"":stallsCustomerAddressStr;
        p.setStallsCustomerAddressStr(stallsCustomerAddressStr);

        String stallsCustomerAddressInfo = p.getStallsCustomerAddressInfo();//客户地址
        stallsCustomerAddressInfo = (stallsCustomerAddressInfo == null ||stallsCustomerAddressInfo.equals(""))?"":stallsCustomerAddressInfo;
        p.setStallsCustomerAddressInfo(stallsCustomerAddressInfo);

        return p;
    }

    /**
     * Returns the R.string.jian text when s is null or empty; otherwise it returns s unchanged.
     */
    public static String nullUnit(Context context,String s){
        String nullStr;
        if (s == null || s.equals("")) {
            nullStr = context.getResources().getString(R.string.jian);
        }else{
            nullStr = s;
        }
        return nullStr;
    }
}
