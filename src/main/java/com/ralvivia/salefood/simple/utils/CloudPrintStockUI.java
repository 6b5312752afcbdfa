/*
 * Builds the ZPL command string for a stock table with one line per StockVegetables. The title is
 * the first stall's nickname followed by the stock title. The label length is computed from the
 * row count, and the setup block is emitted. A header of six captions follows, then one line per
 * item with the name, the owner right-aligned and four centred counts. A totals row summing the
 * four counts and a closing rule end the label.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.StockVegetables;

import java.util.List;

public class CloudPrintStockUI {
    /**
     * 打印库存
     * @param context 安卓的Context
     * @param stockVegetables 库存列表
     * @return 打印指令
     */
    public static String printStock(Context context, List<StockVegetables> stockVegetables) {
        StringBuilder sb = new StringBuilder();

        // The title comes from the boss user's first stall, so getStalls() must hold at least one
        // entry or get(0) throws.
        List<StallsUser> stallsUsers = UserUtil.getBossUser(context).getStalls();
        StallsUser stallsUser = stallsUsers.get(0);


        int height = 244;

        if (stockVegetables != null && stockVegetables.size() > 0){
            for (int j=0; j<stockVegetables.size(); j++){
                // Each line takes 42 dots (text 27 plus a 15-dot gap), the same step the loop adds
                // to top; 20 lines give 244 + 840 = 1084, so the 1150 minimum stays.
                int rowHeight = 27  + 15;
                height += rowHeight;
            }
        }

        int realHeight = 1150;
        if (height >1150){
            realHeight = height;
        }

        //品名
        int spWidth = (int) (730 * 0.21);
        //货主
        int hzWidth = (int) (730 * 0.23);
        //上日余货
        int rcWidth = (int) (730 * 0.16);
        //新到
        int bzWidth = (int) (730 * 0.13);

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
        String title = stallsUser.getNickName() + context.getResources().getString(R.string.stock_title);
        int strWidth = 45;
        int left = (730 - CloudBaseInfo.getStrOffset(title,strWidth))/2;
        sb.append("^FO").append(left).append(",").append(25).append("^A2,").append(45).append(",").append(45).append("^FD").append(title).append("^FS");

        int top = 70;
        sb.append("^FO").append(10).append(",").append(top).append("^GB").append(730).append(",").append(0).append(",").append(2).append("^FS");

        //表头
        int numberWidthNum = 27;
        top = 85;
        sb.append("^FO").append(10).append(",").append(top).append("^AAN,").append(27).append(",").append(27).append("^FD").append("品名").append("^FS");
        // The column widths truncate to 153, 167, 116 and 94, so the owner column's right edge is
        // 10 + 153 + 167 = 330, and its caption starts 54 + 70 dots before it, at 206.
        left = 10 + spWidth + hzWidth - 54 - 70;
        sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(numberWidthNum).append(",").append(numberWidthNum).append("^FD").append("货主").append("^FS");

        // The four-character caption 上日余货 starts 108 dots before its anchor at 446, i.e. at 338.
        left = 10 + spWidth + hzWidth + rcWidth - 54 - 54;
        sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(27).append(",").append(27).append("^FD").append("上日余货").append("^FS");

        // x = 436 is the summed width of the first three columns; the new-arrival anchor is 10 +
        // 436 + 94 = 540.
        int x = spWidth + hzWidth + rcWidth;

        left = 10 + x + bzWidth - 54;
        sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(27).append(",").append(27).append("^FD").append("新到").append("^FS");

        // The sold and surplus anchors are 730 - 94 = 636 and the right edge at 730.
        sb.append("^FO").append(730-bzWidth-54).append(",").append(top).append("^AAN,").append(27).append(",").append(27).append("^FD").append("已售").append("^FS");

        int numberWidthNum2 = 27;
        sb.append("^FO").append(730-54).append(",").append(top).append("^AAN,").append(numberWidthNum2).append(",").append(numberWidthNum2).append("^FD").append("结余").append("^FS");

        top = 112;
        sb.append("^FO").append(10).append(",").append(top).append("^GB").append(730).append(",").append(0).append(",").append(2).append("^FS");

        int hjBeForcNum = 0;
        int hjRcNum = 0;
        int hjSellNum = 0;
        int hjJyNum = 0;

        int startTop = 127;
        top = startTop;

        if (stockVegetables != null && stockVegetables.size() > 0){
            for (int j=0; j<stockVegetables.size(); j++){
                StockVegetables stockVegetable = stockVegetables.get(j);
                //品名
                int nameWidthNum = 27;
                sb.append("^FO").append(10).append(",").append(top).append("^A2,").append(nameWidthNum).append(",").append(nameWidthNum).append("^FD").append(PtruncatedScreenUtil.strcut(stockVegetable.getVegetablesName(), 5)).append("^FS");

                //货主
                String hString = PtruncatedScreenUtil.strcut(stockVegetable.getStallsOwnerName(), 6);
                int sNameWidthNum = 27;
                // The owner name is right-aligned to x 330 using its getStrOffset width, not
                // centred like the counts.
                int hNameNameWidth = CloudBaseInfo.getStrOffset(hString,sNameWidthNum);
                left = 10 + spWidth + hzWidth - hNameNameWidth;
                sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(sNameWidthNum).append(",").append(sNameWidthNum).append("^FD").append(hString).append("^FS");


                //上日余货
                String beforeWidth  = "" + stockVegetable.getBeforeNumber();
                int rcWidthNum = 27;
                int bzWidthBZ = beforeWidth.length() * rcWidthNum;
                // Counts are centred on their anchor with 27 dots per character: a value of 12 is
                // 54 dots wide, so left = 446 - 27 = 419.
                left = 10 + spWidth + hzWidth + rcWidth - bzWidthBZ/2;
                sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(rcWidthNum).append(",").append(rcWidthNum).append("^FD").append(stockVegetable.getBeforeNumber()).append("^FS");

                //新到
                String newWidth  = "" + stockVegetable.getNewNumber();
                int newWidthNum = 27;
                int newWidthNumUY = newWidth.length() * newWidthNum;
                left = 10 + x + bzWidth - newWidthNumUY/2;
                sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(newWidthNum).append(",").append(newWidthNum).append("^FD").append(stockVegetable.getNewNumber()).append("^FS");

                //已售
                String sellWidth  = "" + stockVegetable.getSellNumber();
                int sellWidthNum = 27;
                int sellWidthNumUY = sellWidth.length() * sellWidthNum;
                left = 730 - bzWidth - sellWidthNumUY/2;
                sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(sellWidthNum).append(",").append(sellWidthNum).append("^FD").append(stockVegetable.getSellNumber()).append("^FS");

                //结余
                String jyWidth  = "" + stockVegetable.getSurplusNumber();
                int jyWidthNum = 27;
                int jyWidthNumUY = jyWidth.length() * jyWidthNum;
                left = 730 - jyWidthNumUY/2;
                sb.append("^FO").append(left).append(",").append(top).append("^AAN,").append(jyWidthNum).append(",").append(jyWidthNum).append("^FD").append(stockVegetable.getSurplusNumber()).append("^FS");

                // The 27 + 15 step matches the 42-dot rowHeight used to size the label.
                top += nameWidthNum;

                top += 15;

                //上日余货累加
                hjBeForcNum += stockVegetable.getBeforeNumber();

                //新到累加
                hjRcNum = hjRcNum + stockVegetable.getNewNumber();

                //已售累加
                hjSellNum = hjSellNum + stockVegetable.getSellNumber();

                //结余累加
                hjJyNum = hjJyNum + stockVegetable.getSurplusNumber();


            }
        }

        // The totals row sits 27 dots under the last line and centres each int sum on the same
        // anchors as the data rows.
        top += 27;
        sb.append("^FO").append(10).append(",").append(top).append("^A2,").append(27).append(",").append(27).append("^FD").append(context.getResources().getString(R.string.print_total)).append("^FS");

        int numYYY = 27;
        String numS = "" + hjBeForcNum;
        int numNum = numS.length() * numYYY;
        left = 10 + spWidth + hzWidth + rcWidth - numNum/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(numYYY).append(",").append(numYYY).append("^FD").append(hjBeForcNum).append("^FS");

        int weightYYY = 27;
        numS = "" + hjRcNum;
        numNum = numS.length() * weightYYY;

        left = 10 + spWidth + hzWidth + rcWidth + bzWidth  - numNum/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(weightYYY).append(",").append(weightYYY).append("^FD").append(hjRcNum).append("^FS");

        int moneyYYY = 27;
        numS = "" + hjSellNum;
        numNum = numS.length() * moneyYYY;
        left = 730 - bzWidth - numNum/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(moneyYYY).append(",").append(moneyYYY).append("^FD").append(hjSellNum).append("^FS");

        int bzS = 27;
        numS = "" + hjJyNum;
        numNum = numS.length() * bzS;
        left = 730 - numNum/2;
        sb.append("^FO").append(left).append(",").append(top).append("^A0,").append(bzS).append(",").append(bzS).append("^FD").append(hjJyNum).append("^FS");



        // The closing rule lies 27 dots below the top of the totals row.
        sb.append("^FO").append(10).append(",").append(top+27).append("^GB").append(730).append(",").append(0).append(",").append(2).append("^FS");

        sb.append("^PQ1,0,1,Y");

        sb.append("^XZ");

        return sb.toString();
    }
}
