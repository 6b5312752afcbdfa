/*
 * Builds the ZPL command string that prints a list of customer debts, optionally headed by one
 * stall owner's nickname. printDebt and printDebt2 run the same steps. They drop customers whose
 * money is zero and size the label from the number of rows. They then emit a setup block, a second
 * block with the centred title, the optional owner line, a rule, the customer rows, a
 * right-aligned total, and finally return the text. printDebt puts three customers on each row
 * with two vertical dividers. printDebt2 puts two on each row with one divider. Both are static
 * and share no state.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StallsOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * 欠款打印机
 */

public class CloudPrintDebtUI {

    /**
     * 添加打印欠款
     * @param context 安卓的Context
     * @param stallsOwner 摊主
     * @param stallsCustomers 要打印的客户列表
     * @return 打印指令
     */
    public static String printDebt(Context context, StallsOwner stallsOwner, List<StallsCustomer> stallsCustomers){

        // Only customers with nonzero money are copied here, and the row count, the dividers and
        // the total all use this filtered list, so zero balances never print while negative ones
        // do.
        List<StallsCustomer> customers = new ArrayList<>();

        double sum = 0;

        // A null or empty input leaves customers empty; the label still prints the title, the rule
        // and a total of 0.
        if (stallsCustomers != null&& stallsCustomers.size() > 0){
            for (int m=0; m< stallsCustomers.size(); m++){
                StallsCustomer customer = stallsCustomers.get(m);
                if (customer.getMoney() != 0){
                    customers.add(stallsCustomers.get(m));
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        // The base height of 216 is the fixed part of the label, and 43 more is reserved when the
        // owner line is printed.
        int height = 216;
        if (stallsOwner != null){
            height += 43;
        }

        //每行三个客户，累加各行高度
        int linesHeight = 0;
        if (customers.size() >0){
            // Each started group of three customers adds one 43-dot row: 7 customers give j = 0,
            // 3, 6, so linesHeight is 129 and height is 216 + 129 = 345 without an owner.
            for (int j=0; j<customers.size(); j = j+3){
                int rowHeight = 30 + 10 + 3;
                linesHeight += rowHeight;
                height += rowHeight;
            }
        }

        // The label length never drops below 1150 dots; only longer content raises it, e.g. 22
        // rows without an owner give 216 + 946 = 1162.
        int realHeight = 1150;

        if (height >1150){
            realHeight = height;
        }

        // lineLeft is one third of the 730-dot print width (243.09); jg truncates it to 243 for
        // the text positions, while the dividers use the unrounded 243.09 and 486.18.
        double lineLeft = 730 * 0.333d;
        int jg = (int) lineLeft;

        // The first ^XA…^XZ block only configures the printer: ^PW730 sets the width, ^LL sets the
        // length to realHeight, ^CW binds the font letters used below, and ^CI28 selects UTF-8 so
        // the Chinese text prints; the content goes in the second block.
        sb.append("^XA");

        sb.append("^MCY^MTD^MD10^LT0^MMT^MNN^PW730^LL").append(realHeight).append("^PR3^PMN^POI^JMA^LH0,0^LRN" +
                "^CWA,E:MSUNG.FNT^CWB,E:MSUNG.FNT^CW1,E:SYHT.FNT" +
                "^CW2,E:SYHTBD.FNT^FS^CI28");
        sb.append("^XZ");
        sb.append("^XA");

        //打印布局
        //标题
        String title = context.getResources().getString(R.string.debt_customer_title);
        int strWidth = 45;
        // The getStrOffset result is used as the title's printed width at size 45, so left = (730
        // - width) / 2 centres it.
        int left = (730 - CloudBaseInfo.getStrOffset(title,strWidth))/2;
        sb.append("^FO").append(left).append(",").append(25).append("^A2,").append(45).append(",").append(45).append("^FD").append(title).append("^FS");

        // top is the running y position; every element below is placed at it and then advances it.
        int top = 83;

        if (stallsOwner != null){
            strWidth = 30;
            left = (730 - CloudBaseInfo.getStrOffset(stallsOwner.getNickName(), strWidth))/2;
            sb.append("^FO").append(left).append(",").append(top).append("^A2,").append(30).append(",").append(30).append("^FD").append(stallsOwner.getNickName()).append("^FS");

            top += 30;
        }

        sb.append("^FO").append(10).append(",").append(top).append("^GB").append(730).append(",").append(0).append(",").append(2).append("^FS");
        // The two dividers start 13 dots under the rule and are linesHeight tall, so they span
        // exactly the customer rows counted above.
        top += 13;
        sb.append("^FO").append(lineLeft).append(",").append(top).append("^GB").append(",").append(linesHeight).append(",").append(2).append("^FS");
        sb.append("^FO").append(lineLeft * 2.0).append(",").append(top).append("^GB").append(",").append(linesHeight).append(",").append(2).append("^FS");

        if (customers.size() >0){
            // Each pass prints one row: customer j goes in the left column, j+1 in the middle and
            // j+2 in the right. The guards below leave the last row partly empty when the count is
            // not a multiple of three. Each customer's money is added to sum exactly once, here.
            for (int j=0; j<customers.size(); j = j+3){
                //客户昵称
                StallsCustomer customer = customers.get(j);
                sum += customer.getMoney();

                sb.append("^FO").append(10).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(PtruncatedScreenUtil.strcut(customer.getNickName(), 4)).append("^FS");
                //客户金额
                int moneyLength = ArithUtil.subZeroAndDot(customer.getMoney()+"").length();
                double moneyWidth = moneyLength * 30/ 2d;
                double mLeft = jg + 10 - 15 - moneyWidth;
                sb.append("^FO").append(mLeft).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(ArithUtil.subZeroAndDot(customer.getMoney()+"")).append("^FS");


                if (j+1 < customers.size()){
                    StallsCustomer customer2 = customers.get(j+1);
                    sum += customer2.getMoney();

                    // width = 730 - 243 = 487 is the middle column's right edge; its amount ends
                    // 15 dots before it and its nickname starts at 487 - 243 + 15 = 259.
                    int width = 730 - jg;
                    //客户金额
                    int moneyLength2 = ArithUtil.subZeroAndDot(customer2.getMoney()+"").length();
                    double moneyWidth2 = moneyLength2 * 30/ 2d;
                    double mLeft2 = width - 15 - moneyWidth2;
                    sb.append("^FO").append(mLeft2).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(ArithUtil.subZeroAndDot(customer2.getMoney()+"")).append("^FS");

                    //客户昵称
                    sb.append("^FO").append(width - jg +15).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(PtruncatedScreenUtil.strcut(customer2.getNickName(), 4)).append("^FS");
                }

                if (j+2 < customers.size()){
                    StallsCustomer customer3 = customers.get(j+2);
                    sum += customer3.getMoney();

                    //客户金额
                    int width = 730;
                    int moneyLength3 = ArithUtil.subZeroAndDot(customer3.getMoney()+"").length();
                    double moneyWidth3 = moneyLength3 * 30/ 2d;
                    double mLeft3 = width - moneyWidth3;
                    sb.append("^FO").append(mLeft3).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(ArithUtil.subZeroAndDot(customer3.getMoney()+"")).append("^FS");

                    //客户昵称
                    sb.append("^FO").append(730 - jg +15).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(PtruncatedScreenUtil.strcut(customer3.getNickName(), 4)).append("^FS");

                }

                // The 30 + 13 step matches the 43-dot rowHeight used to size the label.
                top += 30;
                top += 13;
            }

        }

        //合计
        String total = "合计：" + ArithUtil.subZeroAndDot(sum+"");
        strWidth = 45;
        left = 730 - CloudBaseInfo.getStrOffset(String.format(total), strWidth) - 30;
        sb.append("^FO").append(left).append(",").append(top).append("^A2,").append(45).append(",").append(45).append("^FD").append(total).append("^FS");


        // ^PQ1 asks for a single label, and the final ^XZ closes the content block.
        sb.append("^PQ1,0,1,Y");

        sb.append("^XZ");

        return sb.toString();

    }

    /**
     * Same steps as printDebt, but with two customers on each row and a single divider at 365. jg
     * is 730 × 0.45 = 328.5, truncated to 328. Nicknames here are printed as given, without
     * passing through strcut.
     */
    public static String printDebt2(Context context, StallsOwner stallsOwner, List<StallsCustomer> stallsCustomers){

        List<StallsCustomer> customers = new ArrayList<>();

        double sum = 0;

        if (stallsCustomers != null&& stallsCustomers.size() > 0){
            for (int m=0; m< stallsCustomers.size(); m++){
                StallsCustomer customer = stallsCustomers.get(m);
                if (customer.getMoney() != 0){
                    customers.add(stallsCustomers.get(m));
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        int height = 216;
        if (stallsOwner != null){
            height += 43;
        }

        //每行两个客户，累加各行高度
        int linesHeight = 0;
        if (customers.size() >0){
            // 5 customers give j = 0, 2, 4, so three rows of 43 dots.
            for (int j=0; j<customers.size(); j = j+2){
                int rowHeight = 30 + 10 + 3;
                linesHeight += rowHeight;
                height += rowHeight;
            }
        }

        int realHeight = 1150;

        if (height >1150){
            realHeight = height;
        }

        int jg = (int)(730 * 0.45d);

        sb.append("^XA");

        sb.append("^MCY^MTD^MD10^LT0^MMT^MNN^PW730^LL").append(realHeight).append("^PR3^PMN^POI^JMA^LH0,0^LRN" +
                "^CWA,E:MSUNG.FNT^CWB,E:MSUNG.FNT^CW1,E:SYHT.FNT" +
                "^CW2,E:SYHTBD.FNT^FS^CI28");
        sb.append("^XZ");
        sb.append("^XA");

        //打印布局
        //标题
        String title = context.getResources().getString(R.string.debt_customer_title);
        int strWidth = 45;
        int left = (730 - CloudBaseInfo.getStrOffset(title,strWidth))/2;
        sb.append("^FO").append(left).append(",").append(25).append("^A2,").append(45).append(",").append(45).append("^FD").append(title).append("^FS");

        int top = 83;

        if (stallsOwner != null){
            strWidth = 30;
            left = (730 - CloudBaseInfo.getStrOffset(stallsOwner.getNickName(), strWidth))/2;
            sb.append("^FO").append(left).append(",").append(top).append("^A2,").append(30).append(",").append(30).append("^FD").append(stallsOwner.getNickName()).append("^FS");

            top += 30;
        }

        sb.append("^FO").append(10).append(",").append(top).append("^GB").append(730).append(",").append(0).append(",").append(2).append("^FS");
        top += 13;
        sb.append("^FO").append(730 * 0.5d).append(",").append(top).append("^GB").append(",").append(linesHeight).append(",").append(2).append("^FS");

        if (customers.size() >0){
            for (int j=0; j<customers.size(); j = j+2){
                //客户昵称
                StallsCustomer customer = customers.get(j);
                sum += customer.getMoney();

                sb.append("^FO").append(10).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(customer.getNickName()).append("^FS");
                //客户金额
                int moneyLength = ArithUtil.subZeroAndDot(customer.getMoney()+"").length();
                double moneyWidth = moneyLength * 30/ 2d;
                // The first amount ends near jg + 10 = 338: a 3-character amount is 45 dots wide,
                // so mLeft = 338 - 45 = 293.
                double mLeft = jg + 10 - moneyWidth;
                sb.append("^FO").append(mLeft).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(ArithUtil.subZeroAndDot(customer.getMoney()+"")).append("^FS");


                if (j+1 < customers.size()){
                    StallsCustomer customer2 = customers.get(j+1);
                    sum += customer2.getMoney();

                    int width = 730;
                    //客户金额
                    int moneyLength2 = ArithUtil.subZeroAndDot(customer2.getMoney()+"").length();
                    double moneyWidth2 = moneyLength2 * 30/ 2d;
                    // The second amount ends at the 730-dot edge, and its nickname starts at 730 -
                    // 328 = 402, to the right of the divider.
                    double mLeft2 = width - moneyWidth2;
                    sb.append("^FO").append(mLeft2).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(ArithUtil.subZeroAndDot(customer2.getMoney()+"")).append("^FS");

                    //客户昵称
                    sb.append("^FO").append(730 - jg).append(",").append(top).append("^AAN,").append(30).append(",").append(30).append("^FD").append(customer2.getNickName()).append("^FS");
                }


                top += 30;
                top += 13;
            }

        }

        //合计
        String total = "合计：" + ArithUtil.subZeroAndDot(sum+"");
        strWidth = 45;
        left = 730 - CloudBaseInfo.getStrOffset(String.format(total), strWidth) - 30;
        sb.append("^FO").append(left).append(",").append(top).append("^A2,").append(45).append(",").append(45).append("^FD").append(total).append("^FS");


        sb.append("^PQ1,0,1,Y");

        sb.append("^XZ");

        return sb.toString();

    }

}
