/*
 * Builds the ZPL command string for a dated table of received goods, one entry per
 * PurchaseOrderSettle. The label length comes from the number of entries. After the setup block
 * come the title filled with dateStr, a header of seven captions and one two-line entry per
 * settle, with the name above the supplier. Numbers are centred on fixed column anchors, and
 * average prices are right-aligned. A totals row and a closing rule end the label. Weight, money,
 * package and weighing totals are summed with ArithUtil.add at scale 2, while the quantity total
 * is an int.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.PurchaseOrderSettle;

import java.util.List;

/**
 * 收货统计
 */

public class CloudPrintPurchaseStatisticsUI {
    /**
     * A null or empty settles list still yields the title, the header and a totals row of zeros.
     */
    public static String printPurchaseStatistics(Context context, String dateStr, List<PurchaseOrderSettle> settles){
        StringBuilder sb = new StringBuilder();

        int height = 244;

        if (settles != null && settles.size() > 0){
            for (int j=0; j<settles.size(); j++){
                // Each entry takes 69 dots (name 27, gap 7, supplier 20, gap 15), the same step
                // the loop below adds to top; 10 entries give 244 + 690 = 934, so the 1150 minimum
                // stays.
                int rowHeight = 27 + 7 + 20 + 15;
                height += rowHeight;
            }
        }

        int realHeight = 1150;
        if (height >1150){
            realHeight = height;
        }

        //品名宽度
        int spWidth = (int) (730 * 0.18);
        //数量宽度
        int numWidth = (int) (730 * 0.13);
        //重量、货款列宽度
        int sNameWidth = (int) (730 * 0.14);
        //包装
        int bzWidth = (int) (730 * 0.10);

        // The first ^XA…^XZ block holds only the printer setup (width, the length realHeight,
        // fonts, UTF-8); the table goes in the second block.
        sb.append("^XA");

        sb.append("^MCY^MTD^MD10^LT0^MMT^MNN^PW730^LL").append(realHeight).append("^PR3^PMN^POI^JMA^LH0,0^LRN" +
                "^CWA,E:MSUNG.FNT^CWB,E:MSUNG.FNT^CW1,E:SYHT.FNT" +
                "^CW2,E:SYHTBD.FNT^FS^CI28");
        sb.append("^XZ");
        sb.append("^XA");

        //打印布局
        //标题
        String title = String.format(context.getText(R.string.date_purchase_statistics).toString(), dateStr);
        int strWidth = 45;
        int left = (730 - CloudBaseInfo.getStrOffset(title,strWidth))/2;
        sb.append("^FO").append(left).append(",").append(25).append("^A2,").append(45).append(",").append(45).append("^FD").append(title).append("^FS");

        int top = 70;
        sb.append("^FO").append(10).append(",").append(top).append("^GB").append(730).append(",").append(0).append(",").append(2).append("^FS");

        //表头
        int numberWidthNum = 27;
        top = 85;
        sb.append("^FO").append(10).append(",").append(top).append("^AAN,").append(27).append(",").append(27).append("^FD").append("品名供应商").append("^FS");
        // Each column has an anchor x, and its two-character caption starts 54 dots (two 27-dot
        // characters) before the anchor. With spWidth 131 and numWidth 94, the quantity anchor is
        // 235 and its caption starts at 181.
        left = 10 + spWidth + numWidth - 54;
        sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(numberWidthNum).append(",").append(numberWidthNum).append("^FD").append("数量").append("^FS");

        int weightWidthNum = 27;
        left = 10 + spWidth + numWidth + sNameWidth - 54;
        sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(weightWidthNum).append(",").append(weightWidthNum).append("^FD").append("重量").append("^FS");

        int wMoneyWidthNum = 27;
        left = 10 + spWidth + numWidth + sNameWidth + sNameWidth - 54;
        sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(wMoneyWidthNum).append(",").append(wMoneyWidthNum).append("^FD").append("货款").append("^FS");

        int bzWidthNum = 27;
        // The package, weighing and average-price anchors are measured from the right edge: 730 -
        // 131 - 73 = 526, 730 - 131 = 599 and 730.
        sb.append("^FO").append(730-spWidth-bzWidth-54).append(",").append(top).append("^AAN,").append(27).append(",").append(27).append("^FD").append("包装").append("^FS");
        sb.append("^FO").append(730-spWidth-54).append(",").append(top).append("^AAN,").append(bzWidthNum).append(",").append(bzWidthNum).append("^FD").append("过磅").append("^FS");

        sb.append("^FO").append(730-54).append(",").append(top).append("^AAN,").append(numberWidthNum).append(",").append(numberWidthNum).append("^FD").append("均价").append("^FS");

        // A second rule closes the header; data rows start 15 dots below it, at 127.
        top = 112;
        sb.append("^FO").append(10).append(",").append(top).append("^GB").append(730).append(",").append(0).append(",").append(2).append("^FS");

        double hjMoney = 0d;
        double wjMoney = 0d;
        double njMoney = 0d;
        double rjMoney = 0d;

        int hjNum = 0;

        int startTop = 127;
        top = startTop;

        if (settles != null && settles.size() > 0){
            for (int j=0; j<settles.size(); j++){
                PurchaseOrderSettle settle = settles.get(j);
                //品名
                int nameWidthNum = 27;
                sb.append("^FO").append(10).append(",").append(top).append("^A2,").append(nameWidthNum).append(",").append(nameWidthNum).append("^FD")
                        .append(PtruncatedScreenUtil.strcut(settle.getVegetablesName(), 5)).append("^FS");

                // The supplier line sits 34 dots under the name, and top is then moved back so the
                // number columns line up with the name line.
                top = top + nameWidthNum;
                top = top + 7;

                //供应商
                int sNameWidthNum = 20;
                sb.append("^FO").append(10).append(",").append(top).append("^AAN,").append(sNameWidthNum).append(",").append(sNameWidthNum).append("^FD").append(settle.getSupplierName()).append("^FS");

                top = top - (nameWidthNum + 7);

                //数量
                int numberTop = top;
                String nString = "" + settle.getNumber();
                // Values are centred on their anchor by estimating width as characters × 27: a
                // quantity of 120 is 81 dots wide, so left = 235 - 40 = 195.
                int numberNameWidthYYU = nString.length() * numberWidthNum;
                left = 10 + spWidth + numWidth - numberNameWidthYYU/2;
                sb.append("^FO").append(left).append(",").append(numberTop).append("^AAN,").append(numberWidthNum).append(",").append(numberWidthNum).append("^FD").append(settle.getNumber()).append("^FS");

                int weightTop = top;
                String wString = "" + ArithUtil.subZeroAndDot(settle.getWeight()+"");
                int weightWidthXXU = 27;
                int weightNameWidthYYUu = wString.length() * weightWidthXXU;
                left = 10 + spWidth + numWidth + sNameWidth - weightNameWidthYYUu/2;
                sb.append("^FO").append(left).append(",").append(weightTop).append("^AAN,").append(weightWidthNum).append(",").append(weightWidthNum).append("^FD").append(ArithUtil.subZeroAndDot(settle.getWeight()+"")).append("^FS");

                int moneyTop = top;
                String mString = "" + ArithUtil.subZeroAndDot(settle.getMoney()+"");
                int moneyNameWidth = mString.length() * wMoneyWidthNum;
                left = 10 + spWidth + numWidth + sNameWidth + sNameWidth - moneyNameWidth/2;
                sb.append("^FO").append(left).append(",").append(moneyTop).append("^AAN,").append(numberWidthNum).append(",").append(numberWidthNum).append("^FD").append(ArithUtil.subZeroAndDot(settle.getMoney()+"")).append("^FS");


                //包装

                int bzTop = top;

                String packageString = "" + ArithUtil.subZeroAndDot(settle.getPackageMoney()+"");
                int packageWidth = 27;
                int packageWidthNAME = packageString.length() * packageWidth;
                left = 730 - spWidth - bzWidth - packageWidthNAME/2;

                sb.append("^FO").append(left).append(",").append(bzTop).append("^AAN,").append(27).append(",").append(27).append("^FD").append(ArithUtil.subZeroAndDot(settle.getPackageMoney()+"")).append("^FS");
                //过磅
                String HHW = "" + ArithUtil.subZeroAndDot(settle.getWeighMoney()+"");
                int HHWWW = 27;
                int HHWW = HHW.length() * HHWWW;
                int HHWWWUY = 730 - spWidth - HHWW/2;
                sb.append("^FO").append(HHWWWUY).append(",").append(bzTop).append("^AAN,").append(numberWidthNum).append(",").append(numberWidthNum).append("^FD").append(ArithUtil.subZeroAndDot(settle.getWeighMoney()+"")).append("^FS");

                // rowHeight is how far the per-unit price is pushed down: 25 when a per-weight
                // price is printed above it (so it lands at bzTop + 28), otherwise 0 (bzTop + 3).
                int rowHeight = 0;
                int round = 2;
                //均价过磅
                if (settle.getWeight() != 0){//按过磅
                    rowHeight = 25;
                    double rjdouble = ArithUtil.div(settle.getMoney(), settle.getWeight(), round);
                    String RJKK = "" + ArithUtil.subZeroAndDot(rjdouble+"");
                    int RJj = 25;
                    int RJJ = CloudBaseInfo.getStrOffset(String.format(context.getText(R.string.kg_money_unit).toString(), RJKK),RJj);
                    // The price text is right-aligned by its getStrOffset width at size 25, then
                    // shifted 8 dots right.
                    int RJJJJJ = 730 - RJJ + 8;
                    sb.append("^FO").append(RJJJJJ).append(",").append(bzTop).append("^AAN,").append(RJj).append(",").append(RJj).append("^FD")
                            .append(String.format(context.getText(R.string.kg_money_unit).toString(), RJKK)).append("^FS");
                }

                //均价按个
                if (settle.getNumber() != 0){//按个
                    // The per-count average is money / number and is printed only for a nonzero
                    // number, formatted with the vegetable's unit.
                    double rjdoubleNUM = ArithUtil.div(settle.getMoney(), settle.getNumber(), round);
                    String RJKKNUM = "" + ArithUtil.subZeroAndDot(rjdoubleNUM+"");
                    int RJjNUM = 25;
                    int RJJNUM = CloudBaseInfo.getStrOffset(String.format(context.getText(R.string.num_money_unit).toString(), RJKKNUM, settle.getVegetablesUnit()),RJjNUM);
                    int RJJJJJNUM = 730 - RJJNUM + 8;
                    sb.append("^FO").append(RJJJJJNUM).append(",").append(bzTop + rowHeight + 3).append("^AAN,").append(RJjNUM).append(",").append(RJjNUM).append("^FD")
                            .append(String.format(context.getText(R.string.num_money_unit).toString(), RJKKNUM, settle.getVegetablesUnit())).append("^FS");

                }





                // These steps add 27 + 7 + 20 + 15 = 69, matching the per-row height used to size
                // the label.
                top += nameWidthNum + 7;

                top += sNameWidthNum;

                top += 15;

                //数量累加
                hjNum += settle.getNumber();

                //重量累加
                wjMoney = ArithUtil.add(wjMoney, settle.getWeight(), round);

                //货款累加
                hjMoney = ArithUtil.add(hjMoney, settle.getMoney(), round);

                //包装累加
                njMoney = ArithUtil.add(njMoney, settle.getPackageMoney(), round);

                //过磅累加
                rjMoney = ArithUtil.add(rjMoney, settle.getWeighMoney(), round);
            }
        }

        // The totals row sits 27 dots under the last entry and reuses each column's anchor with
        // the same centring; there is no total for average price.
        top += 27;
        sb.append("^FO").append(10).append(",").append(top).append("^A2,").append(27).append(",").append(27).append("^FD").append(context.getResources().getString(R.string.total)).append("^FS");

        int numYYY = 27;
        String numS = "" + ArithUtil.subZeroAndDot(hjNum+"");
        int numNum = numS.length() * numYYY;
        left = 10 + spWidth + numWidth - numNum/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(numYYY).append(",").append(numYYY).append("^FD").append(ArithUtil.subZeroAndDot(hjNum+"")).append("^FS");

        int weightYYY = 27;
        String weightS = "" + ArithUtil.subZeroAndDot(wjMoney+"");
        int weightNum = weightS.length() * weightYYY;

        left = 10 + spWidth + numWidth + sNameWidth  - weightNum/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(weightYYY).append(",").append(weightYYY).append("^FD").append(ArithUtil.subZeroAndDot(wjMoney+"")).append("^FS");

        int moneyYYY = 27;
        String moneyS = "" + ArithUtil.subZeroAndDot(hjMoney+"");
        int moneyNum = moneyS.length() * moneyYYY;
        left = 10 + spWidth + numWidth + sNameWidth + sNameWidth - moneyNum/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(moneyYYY).append(",").append(moneyYYY).append("^FD").append(ArithUtil.subZeroAndDot(hjMoney+"")).append("^FS");

        int bzS = 27;
        String bzM = "" + ArithUtil.subZeroAndDot(njMoney+"");
        int bzMo = bzM.length() * bzS;
        left = 730 - spWidth - bzWidth - bzMo/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(bzS).append(",").append(bzS).append("^FD").append(ArithUtil.subZeroAndDot(njMoney+"")).append("^FS");

        String lastSFSFC = "" + ArithUtil.subZeroAndDot(rjMoney+"");
        int last = lastSFSFC.length() * 27;

        left = 730 - spWidth - last/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(27).append(",").append(27).append("^FD").append(ArithUtil.subZeroAndDot(rjMoney+"")).append("^FS");


        // The closing rule lies 27 dots below the top of the totals row.
        sb.append("^FO").append(10).append(",").append(top+27).append("^GB").append(730).append(",").append(0).append(",").append(2).append("^FS");

        sb.append("^PQ1,0,1,Y");

        sb.append("^XZ");

        return sb.toString();

    }
}
