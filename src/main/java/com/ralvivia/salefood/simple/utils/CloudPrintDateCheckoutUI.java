/*
 * Builds a ZPL label program that reports one day's checkout for the boss's first stall, and
 * returns it as a single string. The one static method first splits capital accounts by ascription
 * and estimates the label length from the sizes of the input lists. It then emits a setup format
 * followed by the label format. The label is drawn top to bottom with running y cursors:
 * settlement rows per owner with totals, other collections, capital account balances, expenses in
 * three side-by-side columns, submitted money, supplier payments and a closing balance. Every
 * money sum goes through ArithUtil at scale 2, and every printed amount goes through
 * subZeroAndDot.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; each call builds its output only from its arguments, the context's string
 * resources and the boss user looked up through UserUtil.
 */
public class CloudPrintDateCheckoutUI {

    /**
     * Every list argument is sized or iterated, so none may be null. fundsTransfersList and
     * submitMoneyList share the FundsTransfer type but feed different sections: the first goes to
     * other collections and the second to submitted money. cxStr is printed unchanged as the
     * subtitle, and stallsTotalMoney is used only in the closing balance.
     */
    public static String printDateCheckout(Context context, String cxStr, List<Settle> settleList, List<CapitalAccount> capitalAccountList,
            List<LendRepayment> lendRepaymentList, List<BorrowMoney> borrowMoneyList, List<FundsTransfer> fundsTransfersList,
            List<OtherReceivables> otherReceivablesList,
            double stallsTotalMoney, List<OwnerExpend> ownerExpendList, List<OtherPayment> otherPaymentList, List<LendMoney> lendMoneyList,
            List<BorrowRepayment> borrowRepaymentList, List<FundsTransfer> submitMoneyList, List<SupplierPayment> supplierPaymentList) {

        StringBuilder command = new StringBuilder();
        // Label width in dots. It becomes ^PW, and every column position below is a fraction of it
        // or an offset from it, so changing it moves all columns.
        int width = 730;
        // Field font size used for almost every field. The centring arithmetic below hard-codes 25
        // dots per character instead of reading this value, so the two go together.
        int defaultFont = 25;

        // Accounts are split by getAccountAscription: 0 goes to the owner list, 1 goes to the
        // stalls list, and any other value lands in neither list.
        List<CapitalAccount> ownerCapitalAccountList = new ArrayList<CapitalAccount>();
        List<CapitalAccount> stallsCapitalAccountList = new ArrayList<CapitalAccount>();
        for (int i = 0; i < capitalAccountList.size(); i++) {
            CapitalAccount capitalAccount = capitalAccountList.get(i);
            if (capitalAccount.getAccountAscription() == 0) {
                ownerCapitalAccountList.add(capitalAccount);
            } else if (capitalAccount.getAccountAscription() == 1) {
                stallsCapitalAccountList.add(capitalAccount);
            }
        }

        // Only the nickname is used, for the title. getStalls() must hold at least one element,
        // and that element must be a StallsUser or the cast fails.
        StallsUser user = (StallsUser)UserUtil.getBossUser(context).getStalls().get(0);

        // Estimated label length in dots; 38 is the row pitch used throughout. It adds one row per
        // settlement, plus rows for the three-per-row sections taken from div(size, 3) truncated
        // by intValue(). For example, five settlements add 5*38 = 190 to the 946 base.
        int totalHeight = 946 + settleList.size()*38
                + PtruncatedScreenUtil.div(otherReceivablesList.size(), 3).intValue()*38
                + PtruncatedScreenUtil.div(lendRepaymentList.size(), 3).intValue()*38
                + PtruncatedScreenUtil.div(borrowMoneyList.size(), 3).intValue()*38
                + PtruncatedScreenUtil.div(fundsTransfersList.size(), 3).intValue()*38;
        // An account group with entries adds rows from div(size, 2) because accounts print two per
        // row. An empty group still reserves one 38-dot row for its heading line, and no accounts
        // at all reserves two rows.
        if (capitalAccountList.size() > 0) {
            if (ownerCapitalAccountList.size() > 0) {
                totalHeight += PtruncatedScreenUtil.div(ownerCapitalAccountList.size(), 2).intValue()*38;
            } else {
                totalHeight += 38;
            }
            if (stallsCapitalAccountList.size() > 0) {
                totalHeight += PtruncatedScreenUtil.div(stallsCapitalAccountList.size(), 2).intValue()*38;
            } else {
                totalHeight += 38;
            }
        } else {
            totalHeight += 38*2;
        }
        // The three expense columns print side by side, so max3 is taken over their entry counts.
        // Lent money and borrow repayments stack in the same third column, so their sizes are
        // added together.
        int expendPaymentSize = PtruncatedScreenUtil.max3(ownerExpendList.size(), otherPaymentList.size(), lendMoneyList.size()+borrowRepaymentList.size());
        totalHeight += expendPaymentSize * 38;
        // Submitted money prints two items per row and supplier payments three per row, which is
        // why the divisors are 2 and 3 here.
        if (submitMoneyList.size() > 0) {
            totalHeight += PtruncatedScreenUtil.div(submitMoneyList.size(), 2).intValue() * 38;
        }
        if (supplierPaymentList.size() > 0) {
            totalHeight += PtruncatedScreenUtil.div(supplierPaymentList.size(), 3).intValue() * 38;
        }
        // Short reports are raised to a fixed minimum length; for example, an estimate of 1100
        // becomes 1150.
        if (totalHeight < 1150) {
            totalHeight = 1150;
        }

        // This first format only configures the printer: ^PW sets the width, ^LL the computed
        // length, ^POI inverts the print orientation, ^CW maps font aliases A, B, 1 and 2 to font
        // files on the E: drive, and ^CI28 selects UTF-8 so the Chinese text encodes. It is closed
        // with ^XZ before the label format opens.
        command.append("^XA");
        command.append("^MCY^MTD^MD10^LT0^MMT^MNN^PW"+width
                +"^LL"+totalHeight
                +"^PR3^PMN^POI^JMA^LH0,0^LRN^CWA,E:MSUNG.FNT^CWB,E:MSUNG.FNT^CW1,E:SYHT.FNT^CW2,E:SYHTBD.FNT^FS^CI28");
        command.append("^XZ");
        // The second format holds all the printed fields. It stays open until ^PQ and the final
        // ^XZ at the end.
        command.append("^XA");

        String deciderCloudStatus = context.getResources().getString(R.string.date_checkout_title);
        // The title is the boss's nickname with the title resource appended.
        deciderCloudStatus = user.getNickName() + deciderCloudStatus;

        // Centres the 40-dot title by halving the space that getStrOffset's width leaves. For
        // example, a measured width of 330 gives (730 - 330)/2 = 200.
        int offset = (width - CloudBaseInfo.getStrOffset(deciderCloudStatus, 40))/2;

        command.append("^FO"+offset+",25"+"^A2,40,40"+"^FD"+deciderCloudStatus+"^FS");
        // The subtitle is centred on the assumption of 12.5 dots per character: a 20-character
        // cxStr gives (730 - 20*25/2)/2 = (730 - 250)/2 = 240.
        offset = (width - (cxStr.length() * 25 /2))/2;
        command.append("^FO"+offset+",78"+"^A0,25,25"+"^FD"+cxStr+"^FS");

        // Anchors for the settlement table. The int casts truncate 138.7, 94.9 and 102.2, giving
        // offset 138, oneOffset 94 and secondOffset 102.
        offset = (int)(width*0.19);
        int oneOffset = (int)(width*0.13);
        int secondOffset = (int)(width*0.14);

        double wholesaleMoneyTotal = 0d;
        double beforeMoneyTotal = 0d;
        double nowProfitTotal = 0d;
        double backVegetableTotal = 0d;
        double profitTotal = 0d;
        double arrearsTotal = 0d;
        // A single pass sums six per-settlement amounts. Each ArithUtil.add keeps scale 2, so the
        // totals printed later match the per-row values.
        for (int i = 0; i < settleList.size(); i++) {
            wholesaleMoneyTotal = ArithUtil.add(settleList.get(i).getWholesaleMoney(), wholesaleMoneyTotal, 2);
            beforeMoneyTotal = ArithUtil.add(settleList.get(i).getBeforeMoney(), beforeMoneyTotal, 2);
            nowProfitTotal = ArithUtil.add(settleList.get(i).getNowMoney(), nowProfitTotal, 2);

            backVegetableTotal = ArithUtil.add(settleList.get(i).getBackVegetableMoney(), backVegetableTotal, 2);
            // profitTotal adds each row's wholesale minus now money, which is the value printed
            // per row under the new-arrears header. entrearsTotal below takes the same difference
            // from the column totals instead of row by row.
            profitTotal = ArithUtil.add(ArithUtil.sub(settleList.get(i).getWholesaleMoney(), settleList.get(i).getNowMoney(), 2), profitTotal, 2);
            arrearsTotal = ArithUtil.add(settleList.get(i).getArrears(), arrearsTotal, 2);
        }
        // moneyTotal is arrears collected plus cash collected; before 200 and now 320 give 520.
        double moneyTotal = ArithUtil.add(beforeMoneyTotal, nowProfitTotal, 2);
        // With wholesale 500 and now 320 this gives 180.
        double entrearsTotal = ArithUtil.sub(wholesaleMoneyTotal, nowProfitTotal, 2);

        // Both resources are format patterns. The first takes one amount. The second takes the new
        // arrears first and then the collected total, so the placeholder order in the resource
        // must follow these arguments.
        String todayTotalSQstr = context.getResources().getString(R.string.today_wholesale_money);
        todayTotalSQstr = String.format(todayTotalSQstr, ArithUtil.subZeroAndDot(""+wholesaleMoneyTotal));
        String entrearsStr = context.getResources().getString(R.string.today_arrears_collection_money);
        entrearsStr = String.format(entrearsStr, ArithUtil.subZeroAndDot(""+entrearsTotal), ArithUtil.subZeroAndDot(""+moneyTotal));

        // The two summary lines sit at fixed y 101 and 139, below the title at y 25 and the
        // subtitle at y 78.
        command.append("^FO"+10+",101^A2,"+25+","+25+"^FD"+todayTotalSQstr+"^FS");
        command.append("^FO"+10+",139^A2,"+25+","+25+"^FD"+entrearsStr+"^FS");

        // Table header row at y 177. The columns are 货主 (owner), then billed amount, collected
        // arrears, collected cash, refund, new arrears and accumulated arrears.
        command.append("^FO"+10+","+177+"^AAN,"+defaultFont+","+defaultFont+"^FD"+"货主"+"^FS");

        // centre of the first money column
        offset += 10 + oneOffset;
        // offset is now 138 + 10 + 94 = 242, the centre of the billed column. The next two centres
        // are 336 and 430. Each of these headers starts 75 dots left of its centre, so this one
        // starts at 242 - 75 = 167.
        command.append("^FO"+(offset-75)+","+177+"^AAN,"+defaultFont+","+defaultFont+"^FD"+"开单额"+"^FS");
        command.append("^FO"+(offset+oneOffset-75)+","+177+"^AAN,"+defaultFont+","+defaultFont+"^FD"+"收欠款"+"^FS");

        command.append("^FO"+(offset+oneOffset+oneOffset-75)+","+177+"^AAN,"+defaultFont+","+defaultFont+"^FD"+"收现款"+"^FS");
        // The refund header starts 50 dots left of its centre at 730 - 2*102 = 526. The
        // new-arrears header starts 75 left of 628, and the accumulated header sits at a fixed x
        // of 655.
        command.append("^FO"+(width-(secondOffset*2)-50)+","+177+"^AAN,"+defaultFont+","+defaultFont+"^FD"+"退款"+"^FS");
        command.append("^FO"+(width-secondOffset-75)+","+177+"^AAN,"+defaultFont+","+defaultFont+"^FD"+"新欠款"+"^FS");
        command.append("^FO"+(655)+","+177+"^AAN,"+defaultFont+","+defaultFont+"^FD"+"累欠款"+"^FS");

        // Row pitch of 25 + 13 = 38 dots, the same 38 per settlement that the height estimate
        // assumes.
        int startPage = defaultFont + (defaultFont - 12);
        // ^GB with height 0 and thickness 2 draws a 730-dot horizontal rule under the headers.
        command.append("^FO"+10+",202"+"^GB"+(width)+","+0+",2^FS");

        // The first data row is at y 215, just below the rule at y 202.
        int dCount = 190 + defaultFont;
        for (int j = 0; j < settleList.size(); j++) {
            Settle settle = settleList.get(j);
            // The owner name passes through strcut with a limit of 5 before it is printed at the
            // left margin.
            command.append("^FO"+10+","+dCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+PtruncatedScreenUtil.strcut(settle.getOwner(), 5)+"^FS");

            // Each amount is centred on its column by subtracting half of length*25, in integer
            // arithmetic. For example, '1250.5' has 6 characters, and 6*25/2 = 75, so it starts at
            // 242 - 75 = 167. A 5-character value backs off 125/2 = 62.
            command.append("^FO"+(offset-ArithUtil.subZeroAndDot(""+settle.getWholesaleMoney()).length()*25/2)+","+dCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+settle.getWholesaleMoney())+"^FS");
            command.append("^FO"+(offset+oneOffset-ArithUtil.subZeroAndDot(""+settle.getBeforeMoney()).length()*25/2)+","+dCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+settle.getBeforeMoney())+"^FS");
            command.append("^FO"+(offset+oneOffset+oneOffset-ArithUtil.subZeroAndDot(""+settle.getNowMoney()).length()*25/2)+","+dCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+settle.getNowMoney())+"^FS");
            command.append("^FO"+(width-(secondOffset*2)-ArithUtil.subZeroAndDot(""+settle.getBackVegetableMoney()).length()*25/2)+","+dCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+settle.getBackVegetableMoney())+"^FS");
            // New arrears are not read from the settlement but computed per row as wholesale minus
            // now money. For example, 500 - 320 prints 180, centred on 628.
            command.append("^FO"+(width-secondOffset-ArithUtil.subZeroAndDot(""+ArithUtil.sub(Double.valueOf(settleList.get(j).getWholesaleMoney()), Double.valueOf(settleList.get(j).getNowMoney()), 2)).length()*25/2)+","+dCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+ArithUtil.sub(Double.valueOf(settleList.get(j).getWholesaleMoney()), Double.valueOf(settleList.get(j).getNowMoney()), 2)) +"^FS");
            // Accumulated arrears use the width itself as the centre, so a 4-character value
            // starts at 730 - 50 = 680.
            command.append("^FO"+(width-ArithUtil.subZeroAndDot(""+settle.getArrears()).length()*25/2) +","+dCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+settle.getArrears())+"^FS");

            // After the loop, dCount points at the row after the last settlement, which is where
            // the totals row goes.
            dCount += startPage;
        }

        // The total label and the billed total use font alias 2. The remaining totals use built-in
        // font 0 at the same size.
        command.append("^FO"+10+","+dCount+"^A2,"+defaultFont+","+defaultFont+"^FD"+context.getResources().getString(R.string.total)+"^FS");

        command.append("^FO"+(offset-ArithUtil.subZeroAndDot(""+wholesaleMoneyTotal).length()*25/2)+","+dCount+"^A2,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+wholesaleMoneyTotal)+"^FS");

        command.append("^FO"+(offset+oneOffset - ArithUtil.subZeroAndDot(""+beforeMoneyTotal).length()*25/2)+","+dCount+"^A0,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+beforeMoneyTotal)+"^FS");
        command.append("^FO"+(offset+oneOffset+oneOffset - ArithUtil.subZeroAndDot(""+nowProfitTotal).length()*25/2)+","+dCount+"^A0,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+nowProfitTotal)+"^FS");

        // subZeroAndDot is applied twice to the refund and new-arrears totals, and the string
        // measured for centring is the same one that is printed.
        command.append("^FO"+(width-(secondOffset*2) - ArithUtil.subZeroAndDot(ArithUtil.subZeroAndDot(""+backVegetableTotal)).length()*25/2)+","+dCount+"^A0,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(ArithUtil.subZeroAndDot(""+backVegetableTotal))+"^FS");
        command.append("^FO"+(width-secondOffset - ArithUtil.subZeroAndDot(ArithUtil.subZeroAndDot(""+profitTotal)).length()*25/2)+","+dCount+"^A0,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(ArithUtil.subZeroAndDot(""+profitTotal))+"^FS");


        command.append("^FO"+(width-ArithUtil.subZeroAndDot(""+arrearsTotal).length()*25/2) +","+dCount+"^A0,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+arrearsTotal)+"^FS");

        // A rule 25 dots under the totals row closes the table.
        command.append("^FO"+10+","+(dCount+25)+"^GB"+(width)+","+0+",2^FS");

        // offset becomes 240, from 730*0.33 truncated. In the three-per-row sections the middle
        // items end at 2*240 = 480, and the right items end 10 dots before the edge, at 720.
        offset = (int)(width*0.33);

        dCount += 38;
        //计算销账实收
        int itemPage = 38;
        // lineCount starts two pitches below the totals row: 38 from dCount and 38 more from
        // itemPage.
        int lineCount = dCount + itemPage;

        // Each income list is summed at scale 2. The four sums feed both the other-collection
        // heading here and the breakdown line in the cash section.
        double lendRepaymentTotal = 0d;
        for (int i = 0; i < lendRepaymentList.size(); i++) {
            lendRepaymentTotal = ArithUtil.add(lendRepaymentTotal, lendRepaymentList.get(i).getMoney(), 2);
        }
        double borrowMoneyTotal = 0d;
        for (int i = 0; i < borrowMoneyList.size(); i++) {
            borrowMoneyTotal = ArithUtil.add(borrowMoneyTotal, borrowMoneyList.get(i).getMoney(), 2);
        }
        double fundsTransfersTotal = 0d;
        for (int i = 0; i < fundsTransfersList.size(); i++) {
            fundsTransfersTotal = ArithUtil.add(fundsTransfersTotal, fundsTransfersList.get(i).getMoney(), 2);
        }
        double otherReceivablesTotal = 0d;
        for (int i = 0; i < otherReceivablesList.size(); i++) {
            otherReceivablesTotal = ArithUtil.add(otherReceivablesTotal, otherReceivablesList.get(i).getMoney(), 2);
        }
        // otherCollectionTotal is lend repayments + borrowed money + fund transfers + other
        // receivables; for example, 100 + 50 + 0 + 30 = 180.
        double otherCollectionTotal = 0;
        otherCollectionTotal = ArithUtil.add(otherCollectionTotal, lendRepaymentTotal, 2);
        otherCollectionTotal = ArithUtil.add(otherCollectionTotal, borrowMoneyTotal, 2);
        otherCollectionTotal = ArithUtil.add(otherCollectionTotal, fundsTransfersTotal, 2);
        otherCollectionTotal = ArithUtil.add(otherCollectionTotal, otherReceivablesTotal, 2);

        String otherCollectionStr = context.getResources().getString(R.string.other_collection);
        otherCollectionStr = String.format(otherCollectionStr, ArithUtil.subZeroAndDot(""+otherCollectionTotal));

        command.append("^FO"+10+","+lineCount+"^A2,"+defaultFont+","+defaultFont+"^FD"+otherCollectionStr+"^FS");

        // Moves 25 + 13 = 38 dots down to the first item row.
        lineCount += defaultFont + 13;

        //其他收入
        if (otherReceivablesList.size() > 0) {
            // Items print three per row. The first is left-aligned at x 10, the second is
            // right-aligned at 480, and the third is right-aligned at 720, with getStrOffset's
            // result taken as the text width.
            int lineNum = 0;
            for (int k = 0; k < otherReceivablesList.size(); k+=3, lineNum++) {
                OtherReceivables otherReceivables = otherReceivablesList.get(k);
                // The cursor moves only from the second row on, because the section already starts
                // on its first row. With 7 items, rows k = 0, 3 and 6 add 2*38 here, and 38 more
                // after the loop.
                lineCount += (lineNum > 0 ? itemPage : 0);
                command.append("^FO"+(10)+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+otherReceivables.getTypeName()+ArithUtil.subZeroAndDot(""+otherReceivables.getMoney())+"^FS");

                // k+1 and k+2 are bounds-checked, so the last row may hold one, two or three
                // items.
                if ((k+1) < otherReceivablesList.size()) {
                    otherReceivables = otherReceivablesList.get(k+1);
                    command.append("^FO"+((offset+offset)-CloudBaseInfo.getStrOffset(otherReceivables.getTypeName()+ArithUtil.subZeroAndDot(""+otherReceivables.getMoney()),defaultFont))+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+otherReceivables.getTypeName()+ArithUtil.subZeroAndDot(""+otherReceivables.getMoney())+"^FS");
                }
                if ((k+2) < otherReceivablesList.size()) {
                    otherReceivables = otherReceivablesList.get(k+2);
                    command.append("^FO"+((width)-CloudBaseInfo.getStrOffset(otherReceivables.getTypeName()+ArithUtil.subZeroAndDot(""+otherReceivables.getMoney()),defaultFont)-10)+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+otherReceivables.getTypeName()+ArithUtil.subZeroAndDot(""+otherReceivables.getMoney())+"^FS");
                }
            }
            // Steps past the section's final row. An empty section skips the whole block and adds
            // nothing, so it leaves no blank row.
            lineCount += itemPage;
        }

        //收欠款
        if (lendRepaymentList.size() > 0) {
            // Same three-per-row layout as other receivables, but each item is the
            // collection_arrears pattern filled with the lender name and amount. The pattern is
            // read from resources again for every item.
            int lineNum = 0;
            for (int k = 0; k < lendRepaymentList.size(); k+=3, lineNum++) {
                LendRepayment lendRepayment = lendRepaymentList.get(k);
                lineCount += (lineNum > 0 ? itemPage : 0);
                String collectionStr = context.getResources().getString(R.string.collection_arrears);
                collectionStr = String.format(collectionStr, (lendRepayment.getLendName()), ArithUtil.subZeroAndDot(""+lendRepayment.getMoney()));
                command.append("^FO"+(10)+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");

                if ((k+1) < lendRepaymentList.size()) {
                    lendRepayment = lendRepaymentList.get(k+1);
                    collectionStr = context.getResources().getString(R.string.collection_arrears);
                    collectionStr = String.format(collectionStr, (lendRepayment.getLendName()), ArithUtil.subZeroAndDot(""+lendRepayment.getMoney()));
                    command.append("^FO"+((offset+offset)-CloudBaseInfo.getStrOffset(collectionStr,defaultFont))+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
                if ((k+2) < lendRepaymentList.size()) {
                    lendRepayment = lendRepaymentList.get(k+2);
                    collectionStr = context.getResources().getString(R.string.collection_arrears);
                    collectionStr = String.format(collectionStr, (lendRepayment.getLendName()), ArithUtil.subZeroAndDot(""+lendRepayment.getMoney()));
                    command.append("^FO"+((width)-CloudBaseInfo.getStrOffset(collectionStr,defaultFont)-10)+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
            }
            lineCount += itemPage;
        }

        //收借款
        if (borrowMoneyList.size() > 0) {
            // Borrowed-money items use the collection_borrow pattern with the borrower name, in
            // the same three-per-row layout and cursor rules.
            int lineNum = 0;
            for (int k = 0; k < borrowMoneyList.size(); k+=3, lineNum++) {
                BorrowMoney borrowMoney = borrowMoneyList.get(k);
                lineCount += (lineNum > 0 ? itemPage : 0);

                String collectionStr = context.getResources().getString(R.string.collection_borrow);
                collectionStr = String.format(collectionStr, (borrowMoney.getBorrowName()), ArithUtil.subZeroAndDot(""+borrowMoney.getMoney()));
                command.append("^FO"+(10)+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");

                if ((k+1) < borrowMoneyList.size()) {
                    borrowMoney = borrowMoneyList.get(k+1);
                    collectionStr = context.getResources().getString(R.string.collection_borrow);
                    collectionStr = String.format(collectionStr, (borrowMoney.getBorrowName()), ArithUtil.subZeroAndDot(""+borrowMoney.getMoney()));
                    command.append("^FO"+((offset+offset)-CloudBaseInfo.getStrOffset(collectionStr,defaultFont))+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
                if ((k+2) < borrowMoneyList.size()) {
                    borrowMoney = borrowMoneyList.get(k+2);
                    collectionStr = context.getResources().getString(R.string.collection_borrow);
                    collectionStr = String.format(collectionStr, (borrowMoney.getBorrowName()), ArithUtil.subZeroAndDot(""+borrowMoney.getMoney()));
                    command.append("^FO"+((width)-CloudBaseInfo.getStrOffset(collectionStr,defaultFont)-10)+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
            }
            lineCount += itemPage;
        }

        //资金调动
        if (fundsTransfersList.size() > 0) {
            // Fund transfer items use the collection_transfer pattern with the receiving account
            // name.
            int lineNum = 0;
            for (int k = 0; k < fundsTransfersList.size(); k+=3, lineNum++) {
                FundsTransfer fundsTransfer = fundsTransfersList.get(k);
                lineCount += (lineNum > 0 ? itemPage : 0);

                String collectionStr = context.getResources().getString(R.string.collection_transfer);
                collectionStr = String.format(collectionStr, (fundsTransfer.getCapitalInAccountName()), ArithUtil.subZeroAndDot(""+fundsTransfer.getMoney()));
                command.append("^FO"+(10)+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");

                if ((k+1) < fundsTransfersList.size()) {
                    fundsTransfer = fundsTransfersList.get(k+1);
                    collectionStr = context.getResources().getString(R.string.collection_transfer);
                    collectionStr = String.format(collectionStr, (fundsTransfer.getCapitalInAccountName()), ArithUtil.subZeroAndDot(""+fundsTransfer.getMoney()));
                    command.append("^FO"+((offset+offset)-CloudBaseInfo.getStrOffset(collectionStr,defaultFont))+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
                if ((k+2) < fundsTransfersList.size()) {
                    fundsTransfer = fundsTransfersList.get(k+2);
                    collectionStr = context.getResources().getString(R.string.collection_transfer);
                    collectionStr = String.format(collectionStr, (fundsTransfer.getCapitalInAccountName()), ArithUtil.subZeroAndDot(""+fundsTransfer.getMoney()));
                    command.append("^FO"+((width)-CloudBaseInfo.getStrOffset(collectionStr,defaultFont)-10)+","+lineCount+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
            }
            lineCount += itemPage;
        }

        // One extra 38-dot gap before the cash section; from here castLine is the vertical cursor.
        lineCount += itemPage;
        // offset becomes 255, from 730*0.35 truncated, which is where the first account of each
        // pair starts.
        offset = (int)(width*0.35);
                int castLine = lineCount;
        double totalMoney = 0;

        double ownerMoneyTotal = 0;
        double stallsMoneyTotal = 0;
        // Every account adds to totalMoney. Ascription 1 goes to the stall total, and any other
        // ascription value goes to the owner total. The list split above differs: only ascription
        // 0 enters the owner list.
        for (int i = 0; i < capitalAccountList.size(); i++) {
            totalMoney = ArithUtil.add(totalMoney, capitalAccountList.get(i).getMoney(), 2);
            if (capitalAccountList.get(i).getAccountAscription() == 1) {
                stallsMoneyTotal = ArithUtil.add(stallsMoneyTotal, capitalAccountList.get(i).getMoney(), 2);
            } else {
                ownerMoneyTotal = ArithUtil.add(ownerMoneyTotal, capitalAccountList.get(i).getMoney(), 2);
            }
        }

        // getText(...).toString() turns each resource into plain text so it can serve as a format
        // pattern.
        String todTotalCollectionMoney = context.getText(R.string.today_total_collection_money).toString();
        String todayCollectiongMoneyInfo = context.getText(R.string.today_total_collection_money_info).toString();

        todTotalCollectionMoney = String.format(todTotalCollectionMoney, ArithUtil.subZeroAndDot(""+totalMoney));
        // The breakdown line takes cash collected, arrears collected, then other collections, in
        // that placeholder order.
        todayCollectiongMoneyInfo = String.format(todayCollectiongMoneyInfo, ArithUtil.subZeroAndDot(""+nowProfitTotal), ArithUtil.subZeroAndDot(""+beforeMoneyTotal), ArithUtil.subZeroAndDot(""+otherCollectionTotal));

        command.append("^FO"+10+","+castLine+"^A2,"+defaultFont+","+defaultFont+"^FD"+todTotalCollectionMoney+"^FS");
        castLine += 38;
        command.append("^FO"+10+","+castLine+"^A2,"+defaultFont+","+defaultFont+"^FD"+todayCollectiongMoneyInfo+"^FS");

        castLine += 38;
        // The owner heading line carries the owner account total.
        String ownerExpendMoney = String.format(context.getResources().getString(R.string.boss_collection),
                ArithUtil.subZeroAndDot(""+ownerMoneyTotal));

        command.append("^FO"+10+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ownerExpendMoney+"^FS");

        // Account detail prints only when the owner total is above zero, so owner accounts that
        // sum to zero or less show just the heading. Accounts print two per row: the first at x
        // 255 on the heading's own line, and the second right-aligned at 720.
        if (ownerMoneyTotal > 0) {
            for (int i = 0; i < ownerCapitalAccountList.size(); i+=2) {
                CapitalAccount capitalAccount = ownerCapitalAccountList.get(i);
                command.append("^FO"+(offset)+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount.getName(), ArithUtil.subZeroAndDot(""+capitalAccount.getMoney()))+"^FS");

                if ((i+1) < ownerCapitalAccountList.size()) {
                    capitalAccount = ownerCapitalAccountList.get(i+1);
                    command.append("^FO"+(width-CloudBaseInfo.getStrOffset(String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount.getName(), ArithUtil.subZeroAndDot(""+capitalAccount.getMoney())), defaultFont)-10)+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount.getName(), ArithUtil.subZeroAndDot(""+capitalAccount.getMoney()))+"^FS");
                }
                castLine += 38;
            }
            // The loop leaves castLine one row past the last printed pair, so it is stepped back
            // 38 dots. For example, three accounts print on two rows for a net +38.
            castLine -= 38;
        }

        // Next row for the stall heading, whether or not owner detail was printed.
        castLine += 38;
        String stallsExpendMoney = String.format(context.getResources().getString(R.string.stalls_collection),
                ArithUtil.subZeroAndDot(""+stallsMoneyTotal));

        command.append("^FO"+10+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+stallsExpendMoney+"^FS");

        // Stall accounts follow the owner layout exactly, including the
        // finish_trian_info_owner_expend pattern, the stall-total guard and the step back after
        // the loop.
        if (stallsMoneyTotal > 0) {
            for (int i = 0; i < stallsCapitalAccountList.size(); i+=2) {
                CapitalAccount capitalAccount = stallsCapitalAccountList.get(i);
                command.append("^FO"+(offset)+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount.getName(), ArithUtil.subZeroAndDot(""+capitalAccount.getMoney()))+"^FS");

                if ((i+1) < stallsCapitalAccountList.size()) {
                    capitalAccount = stallsCapitalAccountList.get(i+1);
                    command.append("^FO"+(width-CloudBaseInfo.getStrOffset(String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount.getName(), ArithUtil.subZeroAndDot(""+capitalAccount.getMoney())), defaultFont)-10)+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ String.format(context.getResources().getString(R.string.finish_trian_info_owner_expend), capitalAccount.getName(), ArithUtil.subZeroAndDot(""+capitalAccount.getMoney()))+"^FS");
                }
                castLine += 38;
            }
            castLine -= 38;
        }

        //东家摊位支出/其他支出
        double ownerPaymentTotal = 0;
        for (int i = 0; i < ownerExpendList.size(); i++) {
            // Owner expenses are summed into ownerPaymentTotal; this sum is also the first-column
            // total printed later.
            ownerPaymentTotal = ArithUtil.add(ownerPaymentTotal, ownerExpendList.get(i).getMoney(), 2);
        }
        double paymentTotal = 0;
        paymentTotal = ArithUtil.add(paymentTotal, ownerPaymentTotal, 2);
        double otherPaymentTotalMoney = 0;
        for (int i = 0; i < otherPaymentList.size(); i++) {
            otherPaymentTotalMoney = ArithUtil.add(otherPaymentTotalMoney, otherPaymentList.get(i).getMoney(), 2);
        }
        paymentTotal = ArithUtil.add(paymentTotal, otherPaymentTotalMoney, 2);

        double entreTotal = 0;
        double backMoneyTotal = 0;
        for (int i = 0; i < lendMoneyList.size(); i++) {
            backMoneyTotal = ArithUtil.add(backMoneyTotal, lendMoneyList.get(i).getMoney(), 2);
        }
        // entreTotal builds up as owner expenses + other payments + lent money + borrow repayments
        // + submitted money + supplier payments. For example, 100 + 40 + 60 + 0 + 200 + 50 = 450.
        entreTotal = ArithUtil.add(paymentTotal, backMoneyTotal, 2);
        double paymentEntreTotal = 0;
        for (int i = 0; i < borrowRepaymentList.size(); i++) {
            paymentEntreTotal = ArithUtil.add(paymentEntreTotal, borrowRepaymentList.get(i).getMoney(), 2);
        }
        entreTotal = ArithUtil.add(entreTotal, paymentEntreTotal, 2);
        double submitMoneyTotal = 0;
        for (int i = 0; i < submitMoneyList.size(); i++) {
            submitMoneyTotal = ArithUtil.add(submitMoneyTotal, submitMoneyList.get(i).getMoney(), 2);
        }
        entreTotal = ArithUtil.add(entreTotal, submitMoneyTotal, 2);
        double supplierPaymentTotal = 0;
        for (int i = 0; i < supplierPaymentList.size(); i++) {
            supplierPaymentTotal = ArithUtil.add(supplierPaymentTotal, supplierPaymentList.get(i).getMoney(), 2);
        }
        entreTotal = ArithUtil.add(entreTotal, supplierPaymentTotal, 2);

        // Two 38-dot steps leave a blank row between the stall accounts and the expense section.
        castLine += 38;
        castLine += 38;

        // The expense heading shows entreTotal, the full outgoing amount including submitted money
        // and supplier payments.
        String stallsExpend = context.getResources().getString(R.string.today_stall_perment);
        stallsExpend = String.format(stallsExpend, ArithUtil.subZeroAndDot(""+entreTotal));
        command.append("^FO"+10+","+castLine+"^A2,"+defaultFont+","+defaultFont+"^FD"+stallsExpend+"^FS");

        // The same 38-dot pitch, written as font size plus 13.
        int ownerPageLines = 25 + 13;
        castLine += ownerPageLines;
        command.append("^FO"+10+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+context.getResources().getString(R.string.settle_owner_expend)+"^FS");
        // offset becomes 730 - 240 = 490, the right edge of the middle expense column.
        offset = (width - (int)(width*0.33));
        // Header placement uses length*25 as the text width. This right-aligns the other-payment
        // header at 490 and the third header at the edge.
        command.append("^FO"+(offset - context.getResources().getString(R.string.gold_info_other_payment).length()*25)+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+context.getResources().getString(R.string.gold_info_other_payment)+"^FS");
        command.append("^FO"+(width - context.getResources().getString(R.string.other_expend).length()*25)+","+castLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+context.getResources().getString(R.string.other_expend)+"^FS");

        // The rule sits 25 dots under the column headers, before the first expense row.
        command.append("^FO"+10+","+(castLine+25)+"^GB"+(width)+","+0+",2^FS");
        castLine += ownerPageLines;

        // Three independent y cursors, one per column, so the columns fill downward side by side
        // from the same start row.
        int ownerCastLine = castLine;
        int otherCastLine = castLine;
        int otherReveviximgCastLine = castLine;
        for (int i = 0; i < ownerExpendList.size(); i++) {
            // Each owner expense prints the owner name through strcut with limit 5, then the type
            // name and the amount, left-aligned.
            command.append("^FO"+10+","+ownerCastLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+PtruncatedScreenUtil.strcut(ownerExpendList.get(i).getStallsOwnerName(),5)+ownerExpendList.get(i).getTypeName()+""+ArithUtil.subZeroAndDot(""+ownerExpendList.get(i).getMoney())+"^FS");
            ownerCastLine += 38;
        }
        for (int i = 0; i < otherPaymentList.size(); i++) {
            // Other payments are right-aligned at 490, using getStrOffset's width of the type name
            // plus amount.
            command.append("^FO"+(offset-CloudBaseInfo.getStrOffset(otherPaymentList.get(i).getTypeName()+""+ArithUtil.subZeroAndDot(""+otherPaymentList.get(i).getMoney()), defaultFont))+","+otherCastLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+otherPaymentList.get(i).getTypeName()+""+ArithUtil.subZeroAndDot(""+otherPaymentList.get(i).getMoney())+"^FS");
            otherCastLine += 38;
        }
        // Lent money and then borrow repayments stack in the third column under one shared cursor,
        // right-aligned at the full width with no margin.
        for (int i = 0; i < lendMoneyList.size(); i++) {
            String otherStr = context.getResources().getString(R.string.loaned_out_money);
            otherStr = String.format(otherStr, lendMoneyList.get(i).getLendName(), ArithUtil.subZeroAndDot(""+lendMoneyList.get(i).getMoney()));
            command.append("^FO"+(width-CloudBaseInfo.getStrOffset(otherStr, defaultFont))+","+otherReveviximgCastLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+String.format(context.getResources().getString(R.string.loaned_out_money), lendMoneyList.get(i).getLendName(), ArithUtil.subZeroAndDot(""+lendMoneyList.get(i).getMoney()))+"^FS");
            otherReveviximgCastLine += 38;
        }
        for (int i = 0; i < borrowRepaymentList.size(); i++) {
            command.append("^FO"+(width-CloudBaseInfo.getStrOffset(String.format(context.getResources().getString(R.string.repayment_out_money), borrowRepaymentList.get(i).getBorrowName(), ArithUtil.subZeroAndDot(""+borrowRepaymentList.get(i).getMoney())), defaultFont))+","+otherReveviximgCastLine+"^AAN,"+defaultFont+","+defaultFont+"^FD"+String.format(context.getResources().getString(R.string.repayment_out_money), borrowRepaymentList.get(i).getBorrowName(), ArithUtil.subZeroAndDot(""+borrowRepaymentList.get(i).getMoney()))+"^FS");
            otherReveviximgCastLine += 38;
        }
        // The totals row goes under the column whose count equals expendPaymentSize, checked in
        // the order owner, other, third. Each cursor is castLine + count*38, so tied columns give
        // the same y. If no count matches, maxNum stays 0.
        int maxNum = 0;
        if (expendPaymentSize == ownerExpendList.size()) {
            maxNum = ownerCastLine;
        } else if (expendPaymentSize == otherPaymentList.size()) {
            maxNum = otherCastLine;
        } else if (expendPaymentSize == (lendMoneyList.size() + borrowRepaymentList.size())) {
            maxNum = otherReveviximgCastLine;
        }
        // The total label and the owner-expense total are printed together on the left.
        command.append("^FO"+10+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+context.getResources().getString(R.string.total)+ArithUtil.subZeroAndDot(""+ownerPaymentTotal)+"^FS");

        command.append("^FO"+(offset-ArithUtil.subZeroAndDot(""+otherPaymentTotalMoney).length()*25/2)+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+otherPaymentTotalMoney)+"^FS");
        // The third-column total is lent money plus borrow repayments, centred on the right edge
        // like the settlement arrears.
        command.append("^FO"+(width-ArithUtil.subZeroAndDot(""+ArithUtil.add(Double.valueOf(backMoneyTotal), Double.valueOf(paymentEntreTotal), 2)).length()*25/2)+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+ArithUtil.subZeroAndDot(""+ArithUtil.add(Double.valueOf(backMoneyTotal), Double.valueOf(paymentEntreTotal), 2))+"^FS");
        command.append("^FO"+10+","+(maxNum+25)+"^GB"+(width)+","+0+",2^FS");

        // The submitted-money heading with its total, one row below the expense totals.
        maxNum += 38;
        command.append("^FO"+10+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+context.getResources().getString(R.string.submit_money)+ArithUtil.subZeroAndDot(""+submitMoneyTotal)+"^FS");

        maxNum += 38;
        //资金调动
        if (submitMoneyList.size() > 0) {
            int lineNum = 0;
            // Submitted items print two per row: the first at x 10, the second right-aligned at
            // 730. This matches the div(size, 2) used in the height estimate, and later rows
            // advance the cursor as in the income sections.
            for (int k = 0; k < submitMoneyList.size(); k+=2, lineNum++) {
                FundsTransfer fundsTransfer = submitMoneyList.get(k);
                maxNum += (lineNum > 0 ? itemPage : 0);

                String collectionStr = context.getResources().getString(R.string.sumbit_out_money);
                collectionStr = String.format(collectionStr, (fundsTransfer.getCapitalInAccountName()), ArithUtil.subZeroAndDot(""+fundsTransfer.getMoney()));
                command.append("^FO"+(10)+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");

                if ((k+1) < submitMoneyList.size()) {
                    fundsTransfer = submitMoneyList.get(k+1);
                    collectionStr = context.getResources().getString(R.string.sumbit_out_money);
                    collectionStr = String.format(collectionStr, (fundsTransfer.getCapitalInAccountName()), ArithUtil.subZeroAndDot(""+fundsTransfer.getMoney()));
                    command.append("^FO"+(width-CloudBaseInfo.getStrOffset(collectionStr,defaultFont))+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
            }
        }

        // Rule under the last submitted row. With no items it falls under the row reserved by the
        // step above.
        command.append("^FO"+10+","+(maxNum+25)+"^GB"+(width)+","+0+",2^FS");
        maxNum += 38;
        // The supplier-payment heading with its total.
        command.append("^FO"+10+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+context.getResources().getString(R.string.supplier_payment_money)+ArithUtil.subZeroAndDot(""+supplierPaymentTotal)+"^FS");

        maxNum += 38;
        if (supplierPaymentList.size() > 0) {
            int lineNum = 0;
            // Supplier items print three per row. The middle item is right-aligned at 490 and the
            // last at the full width, unlike the 480 and 720 used by the income sections.
            for (int k = 0; k < supplierPaymentList.size(); k+=3, lineNum++) {
                SupplierPayment supplierPayment = supplierPaymentList.get(k);
                maxNum += (lineNum > 0 ? itemPage : 0);

                String collectionStr = context.getResources().getString(R.string.supplier_paymnet_out_money);
                collectionStr = String.format(collectionStr, (supplierPayment.getSupplierName()), ArithUtil.subZeroAndDot(""+supplierPayment.getMoney()));

                command.append("^FO"+(10)+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");

                if ((k+1) < supplierPaymentList.size()) {
                    supplierPayment = supplierPaymentList.get(k+1);
                    collectionStr = context.getResources().getString(R.string.supplier_paymnet_out_money);
                    collectionStr = String.format(collectionStr, (supplierPayment.getSupplierName()), ArithUtil.subZeroAndDot(""+supplierPayment.getMoney()));
                    command.append("^FO"+(offset-CloudBaseInfo.getStrOffset(collectionStr, defaultFont))+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
                if ((k+2) < supplierPaymentList.size()) {
                    supplierPayment = supplierPaymentList.get(k+2);
                    collectionStr = context.getResources().getString(R.string.supplier_paymnet_out_money);
                    collectionStr = String.format(collectionStr, (supplierPayment.getSupplierName()), ArithUtil.subZeroAndDot(""+supplierPayment.getMoney()));
                    command.append("^FO"+(width-CloudBaseInfo.getStrOffset(collectionStr, defaultFont))+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+collectionStr+"^FS");
                }
            }
        }


        // Two steps leave a blank row before the closing summary.
        maxNum += 38;
        maxNum += 38;
        //底部页数进行结算
        String dataInfo = context.getResources().getString(R.string.daily_statistics_model);

        // The closing statement takes stallsTotalMoney, the stall account total, entreTotal, and
        // the balance stallsTotalMoney + stall total - entreTotal. For example, 1000 + 300 - 450 =
        // 850.
        dataInfo = String.format(dataInfo, ArithUtil.subZeroAndDot(""+stallsTotalMoney), ArithUtil.subZeroAndDot(""+stallsMoneyTotal), ArithUtil.subZeroAndDot(""+entreTotal)
                , ArithUtil.subZeroAndDot(""+ArithUtil.sub(ArithUtil.add(stallsTotalMoney, stallsMoneyTotal, 2), entreTotal, 2)));

        command.append("^FO"+(10)+","+maxNum+"^A2,"+defaultFont+","+defaultFont+"^FD"+dataInfo+"^FS");
        maxNum += 38;
        // An explanatory line from daily_statistics_model_info, printed under the statement.
        command.append("^FO"+(10)+","+maxNum+"^AAN,"+defaultFont+","+defaultFont+"^FD"+context.getResources().getString(R.string.daily_statistics_model_info)+"^FS");

        maxNum += 38;
        dataInfo = context.getResources().getString(R.string.today_stall_balance);
        // The same balance is computed again and printed at 40 dots, right-aligned with a 30-dot
        // margin using getStrOffset at size 40.
        dataInfo = String.format(dataInfo, ArithUtil.subZeroAndDot(""+ArithUtil.sub(ArithUtil.add(Double.valueOf(stallsTotalMoney), Double.valueOf(stallsMoneyTotal), 2), Double.valueOf(entreTotal), 2)));
        command.append("^FO"+(width - CloudBaseInfo.getStrOffset(dataInfo,40)-30)+","+maxNum+"^A2,"+40+","+40+"^FD"+dataInfo+"^FS");

        // ^PQ1,0,1,Y requests one label without pausing, and ^XZ then ends the label format.
        command.append("^PQ1,0,1,Y");
        command.append("^XZ");
        // The returned string holds the setup format and the label format back to back.
        return command.toString();
    }
}
