/*
 * Builds an ESC/POS command stream for a sales receipt from a Print record and sends it to a
 * printer through a GpService. printOrder first passes the record through nullsetting, which fills
 * missing text fields in place. It then writes, in order: a centered title, customer and document
 * header, a goods table with right-aligned columns, totals and fees, a payment summary, arrears,
 * stall details and a QR code, and finally a feed and paper cut. Column placement relies on the
 * shared position constants and on the current horizontal motion unit. The method returns 1 when
 * the printer service reports success and 2 otherwise.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;

import java.util.List;
import java.util.Vector;

/**
 * Holds only static members; the layout constants are shared by every row that printOrder writes.
 */
public class BluetoothGprintUIUtil {

    /**
     * Row separator made of dashes plus a newline, matching the 48 used in PRINT_TOTAL_LENGTH.
     */
    private static final String PRINT_LINE = "------------------------------------------------\n";
    public static final int PRINT_TOTAL_LENGTH = 48 * 3;
    /**
     * Column starts are character counts times 3 in motion units, e.g. PRINT_POSITION_1 is 16*3 =
     * 48 and PRINT_POSITION_5 is 42*3 = 126.
     */
    public static final short PRINT_POSITION_0 = 0 * 3;
    public static final short PRINT_POSITION_1 = 16 * 3;
    public static final short PRINT_POSITION_2 = 24 * 3;
    public static final short PRINT_POSITION_3 = 30 * 3;
    public static final short PRINT_POSITION_4 = 38 * 3;
    public static final short PRINT_POSITION_5 = 42 * 3;
    /**
     * Horizontal motion unit set before the table header and each goods row, so that all
     * PRINT_POSITION values are measured on the same scale.
     */
    public static final short PRINT_UNIT = 43;
    public static final short PRINT_COL_2 = 32 * 3;
    public static final int MAX_GOODS_NAME_LENGTH = 66;

    /**
     * Requires a non-null print, because nullsetting reads from it directly, and mutates that same
     * object. Context supplies the label prefixes from string resources. Returns 1 only when
     * sendEscCommand yields ERROR_CODE.SUCCESS; any other code or a RemoteException gives 2.
     */
    public static int printOrder(Context context, GpService gpService, Print print) {
        print = nullsetting(print);

        String stallsCustomerName = context.getResources().getString(R.string.print_customer) + PtruncatedScreenUtil.strcut(print.getStallsCustomerName(), 8);//截取8个字符
        String goodsNum = "" + print.getSerialNum();
        String time = print.getTime();
        String stallsCustomerAddressStr = context.getResources().getString(R.string.print_address) + print.getStallsCustomerAddressStr();
        String documentNumber = print.getDocumentNumber();
        String title = print.getTitle();
        String stallsName = print.getMarket();
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);

        esc.addText(" ");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // The title is printed with the first three style flags on, and the modes are reset to
        // all-off before the customer line.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText(title + "\n");
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);  // 设置打印模式为字体A
        // Absolute positions are counted in the unit set here, so changing the unit shifts every
        // later position on the line. With unit 38, the time starts at position 66.
        esc.addSetHorAndVerMotionUnits((byte) 38, (byte) 0);
        esc.addText(stallsCustomerName);

        esc.addSetAbsolutePrintPosition((short) 66);
        esc.addText(time);
        esc.addPrintAndLineFeed();

        esc.addSetHorAndVerMotionUnits((byte) 38, (byte) 0);
        esc.addText(stallsCustomerAddressStr);
        // The document number shares the address line, starting at position 96, and uses two
        // enabled style flags that are cleared again before the separator.
        esc.addSetAbsolutePrintPosition((short) (96));
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);  // 设置打印模式为字体A
        esc.addText(documentNumber);

        esc.addPrintAndLineFeed();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);  // 设置打印模式为字体A
        esc.addText(PRINT_LINE);
        // The unit switches to PRINT_UNIT here, and each goods row sets it again after the name,
        // so headers and values line up.
        esc.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);
        esc.addText("品名");
        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_1));
        esc.addText("数量");
        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_2));
        esc.addText("重量");
        // The unit price header starts at PRINT_POSITION_3 + 1 = 91, and the payment header at a
        // fixed 110, which lies between PRINT_POSITION_3 (90) and PRINT_POSITION_4 (114).
        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_3 + 1));
        esc.addText("单价");
        esc.addSetAbsolutePrintPosition((short) (110));
        esc.addText("货款");
        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_5));
        esc.addText("其他");
        esc.addText("\n" + PRINT_LINE);

        // Running totals. num sums quantities and weight sums net weight, kept in the stored unit,
        // from mode 0 items only. money and PackageMoney sum every item, whatever its mode.
        int num = 0;
        double weight = 0;
        double money = 0;
        double PackageMoney = 0;
        List<WholesaleVegetables> vegetablesList = print.getWholesaleVegetables();
        // For a null or empty list, no rows and no closing separator are printed, and all totals
        // stay zero.
        if (vegetablesList != null && vegetablesList.size() > 0) {
            for (int i = 0; i < vegetablesList.size(); i++) {
                WholesaleVegetables v = vegetablesList.get(i);
                // otherMoney adds owner and stall package money; it fills the last column and
                // feeds PackageMoney.
                double otherMoney = ArithUtil.add(v.getOwnerPackageMoney(), v.getStallsPackageMoney(), 0);
                ArithUtil.subZeroAndDot(ArithUtil.add(otherMoney, v.getMoney(), 0) + "");
                // Mode 0 prints a weighed row and mode 1 a counted row. Any other mode prints
                // nothing but still adds to money, PackageMoney and num.
                if (v.getMode() == 0) { // 按公斤
                    // Weight mode 0 prints stored weights as they are, labelled 公斤. Weight mode 1
                    // prints weights doubled and the unit price halved, labelled 市斤.
                    if (print.getWeightMode() == 0) { // 公斤模式
                        String vg = ArithUtil.subZeroAndDot(v.getGrossWeight() + "");
                        String vs = ArithUtil.subZeroAndDot(v.getSkinWeight() + "");
                        String vj = ArithUtil.subZeroAndDot(v.getReduceWeight() + "");

                        // The minus signs make the second row read gross-skin-reduce, e.g.
                        // "50-2-1".
                        vs = "-" + vs;
                        vj = "-" + vj;

                        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                        esc.addText(PtruncatedScreenUtil.strcut(v.getVegetablesName(), 6));//截取6个字符
                        esc.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);
                        String goods = v.getNumber() + v.getVegetablesUnit();
                        // Values are right-aligned by starting at column base plus offset minus
                        // width*3. With UTF-8, Android's default charset, "10件" is 5 bytes, so it
                        // starts at 48+12-15 = 45.
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_1 + 12 - ((short) goods.getBytes().length * 3)));
                        esc.addText(goods);
                        String ns = ArithUtil.subZeroAndDot(v.getNetWeight() + "");
                        ns = ns + "公斤";
                        // Example: "25公斤" is 2+6 = 8 bytes, so it starts at 72+20-24 = 68 and ends
                        // near the same edge as longer weights.
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_2 + 20 - ((short) ns.getBytes().length * 3)));
                        esc.addText(ns);
                        String up = v.getUnitPrice() + "";
                        up = ArithUtil.subZeroAndDot(up);
                        // The unit price is measured in chars, which equals bytes for its ASCII
                        // digits. "3.5" starts at 90+11-9 = 92.
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_3 + 11 - ((short) up.length() * 3)));
                        esc.addText(up);
                        String ns2 = ArithUtil.subZeroAndDot(v.getMoney() + "");
                        // Spaces are stripped before measuring, so the width counts only visible
                        // characters.
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_4 + 10 - ((short) ns2.replace(" ", "").length() * 3)));
                        esc.addText(ns2);
                        String ns3 = ArithUtil.subZeroAndDot(otherMoney + "");
                        // The trailing newline counts toward the width and ends the first row.
                        // "2\n" starts at 126+13-6 = 133.
                        ns3 = ns3 + "\n";
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_5 + 13 - ((short) ns3.length() * 3)));
                        esc.addText(ns3);
                        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                        // The second row shows the weight breakdown under the weight column.
                        // "50-2-1" has length 6 and starts at 72+12-18 = 66.
                        String vsjvjvv = vg + vs + vj;
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_2 + 12 - ((short) vsjvjvv.length() * 3)));
                        esc.addText(vsjvjvv);
                        // The empty note prints nothing. The newline placed after it at
                        // PRINT_POSITION_4 + 23 - 3 closes the second row.
                        String notes = "";
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_3 + 14 - ((short) notes.getBytes().length * 3)));
                        esc.addText(notes);
                        notes = "\n";
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_4 + 23 - ((short) notes.replace(" ", "").getBytes().length * 3)));
                        esc.addText(notes);
                    } else if (print.getWeightMode() == 1) {  // 斤模式
                        // Jin values are shown as kilogram values times 2 via ArithUtil.mul, e.g.
                        // a 12.5 kg gross weight prints as 25.
                        String vg = ArithUtil.subZeroAndDot(ArithUtil.mul(v.getGrossWeight(), 2, 0) + "");
                        String vs = ArithUtil.subZeroAndDot(ArithUtil.mul(v.getSkinWeight(), 2, 0) + "");
                        String vj = ArithUtil.subZeroAndDot(ArithUtil.mul(v.getReduceWeight(), 2, 0) + "");

                        vs = "-" + vs;
                        vj = "-" + vj;

                        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                        esc.addText(PtruncatedScreenUtil.strcut(v.getVegetablesName(), 6));//截取6个字符
                        esc.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);
                        String goods = v.getNumber() + v.getVegetablesUnit();
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_1 + 12 - ((short) goods.getBytes().length * 3)));
                        esc.addText(goods);
                        String ns = ArithUtil.subZeroAndDot(ArithUtil.mul(v.getNetWeight(), 2, 2) + "");
                        ns = ns + "市斤";
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_2 + 20 - ((short) ns.getBytes().length * 3)));
                        esc.addText(ns);
                        // The per-kilogram price is halved to a per-jin price, e.g. 6 becomes 3;
                        // the payment column still shows the stored money.
                        String up = ArithUtil.div(v.getUnitPrice(), 2, 2) + "";
                        up = ArithUtil.subZeroAndDot(up);
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_3 + 11 - ((short) up.length() * 3)));
                        esc.addText(up);
                        String ns2 = ArithUtil.subZeroAndDot(v.getMoney() + "");
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_4 + 10 - ((short) ns2.replace(" ", "").getBytes().length * 3)));
                        esc.addText(ns2);
                        String ns3 = ArithUtil.subZeroAndDot(otherMoney + "");
                        ns3 = ns3 + "\n";
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_5 + 13 - ((short) ns3.length() * 3)));
                        esc.addText(ns3);
                        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);  // 设置打印模式为字体A
                        String vsjvjvv = vg + vs + vj;
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_2 + 12 - ((short) vsjvjvv.length() * 3)));
                        esc.addText(vsjvjvv);
                        String notes = "";
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_3 + 14 - ((short) notes.getBytes().length * 3)));
                        esc.addText(notes);
                        notes = "\n";
                        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_4 + 23 - ((short) notes.replace(" ", "").getBytes().length * 3)));
                        esc.addText(notes);
                    }
                    // Weight is always added in the stored unit, whichever weight mode printed the
                    // row; the totals line converts it afterwards.
                    weight = ArithUtil.add(weight, v.getNetWeight(), 0);
                } else if (v.getMode() == 1) { // 按件
                    // The piece row has no weight column, takes its unit price from getNumPrice,
                    // and measures the quantity in chars rather than bytes.
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
                    esc.addText(PtruncatedScreenUtil.strcut(v.getVegetablesName(), 6));//截取6个字符
                    esc.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);
                    String goods = v.getNumber() + v.getVegetablesUnit();
                    esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_1 + 12 - ((short) goods.length() * 3)));
                    esc.addText(goods);
                    String up = v.getNumPrice() + "";
                    up = ArithUtil.subZeroAndDot(up);
                    esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_3 + 11 - ((short) up.length() * 3)));
                    esc.addText(up);
                    String ns2 = ArithUtil.subZeroAndDot(v.getMoney() + "");
                    esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_4 + 10 - ((short) ns2.replace(" ", "").getBytes().length * 3)));
                    esc.addText(ns2);
                    String ns3 = ArithUtil.subZeroAndDot(otherMoney + "");
                    ns3 = ns3 + "\n";
                    esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_5 + 13 - ((short) ns3.length() * 3)));
                    esc.addText(ns3);
                    esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);  // 设置打印模式为字体A
                    // Both fillers are empty, so the second row of a piece item contains only the
                    // closing newline.
                    String notesz = "";
                    esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_2 + 12 - ((short) notesz.length() * 3)));
                    esc.addText(notesz);
                    String notes = "";
                    esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_3 + 14 - ((short) notes.getBytes().length * 3)));
                    esc.addText(notes);
                    notes = "\n";
                    esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_4 + 23 - ((short) notes.replace(" ", "").getBytes().length * 3)));
                    esc.addText(notes);
                }
                // These totals run for every item, so they include items whose mode printed no
                // row.
                PackageMoney = ArithUtil.add(PackageMoney, otherMoney, 0);
                money = ArithUtil.add(money, v.getMoney(), 0);
                num += v.getNumber();
            }
            esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);  // 设置打印模式为字体A
            esc.addText(PRINT_LINE);
        }

        String strTotal = "";
        // If the weight mode is neither 0 nor 1, strTotal stays empty and the totals line shows
        // only the goods money.
        if (print.getWeightMode() == 0) {  // 公斤模式
            String numStr = context.getResources().getString(R.string.print_total_number_kg);
            strTotal = String.format(numStr, num + "", ArithUtil.subZeroAndDot(weight + ""));
        } else if (print.getWeightMode() == 1) {  // 斤模式
            String numStr = context.getResources().getString(R.string.print_total_number_g);
            // The total weight is doubled for jin mode, like the row weights.
            strTotal = String.format(numStr, num + "", ArithUtil.subZeroAndDot(ArithUtil.mul(weight, 2, 2) + ""));
        }
        String goodsMoney = context.getResources().getString(R.string.print_good) + ArithUtil.subZeroAndDot(money + "");
        // totalMoney is the record's own receivable amount, printed large at the right. goodsMoney
        // is the sum of item money.
        String totalMoney = ArithUtil.subZeroAndDot(print.getMoney() + "");
        String packageFee = context.getResources().getString(R.string.print_package) + ArithUtil.subZeroAndDot(PackageMoney + "");
        String weighFee = context.getResources().getString(R.string.print_weigh) + ArithUtil.subZeroAndDot(print.getWeight() + "");
        String carsFee = context.getResources().getString(R.string.print_car) + ArithUtil.subZeroAndDot(print.getCarMoney() + "");

        String stallsStr = context.getResources().getString(R.string.print_stalls) + print.getStallsName();
        String phoneStr = context.getResources().getString(R.string.print_phone) + print.getStallsPhone();
        String addressStr = context.getResources().getString(R.string.print_address) + print.getStallsAddressStr() + print.getStallsAddressInfo();
        String remarksStr = context.getResources().getString(R.string.print_remarks) + print.getCarNum();


        List<CollectionInfo> cl = print.getCollectionInfos();
        String collection = "";
        double goods_money = 0;
        double discount = 0;

        // The payment summary stays empty when there are no collection entries, or when the first
        // entry has type -2; later entries are not checked for -2.
        if (cl == null || cl.size() <= 0 || cl.get(0).getCapitalAccountType() == -2) {//-2为无收款
        } else {
            collection += "收款:";
            for (int i = 0; i < cl.size(); i++) {
                // Entries whose collection plus discount is not above zero are skipped. A kept
                // entry with a type outside 0 to 3 counts in goods_money and discount but is not
                // listed by name.
                if (ArithUtil.add(cl.get(i).getCollectionMoney(), cl.get(i).getDiscountMoney(), 2) > 0) {//大于0才加入
                    goods_money = ArithUtil.add(goods_money, cl.get(i).getCollectionMoney(), 2);
                    discount = ArithUtil.add(discount, cl.get(i).getDiscountMoney(), 2);

                    double g = ArithUtil.add(cl.get(i).getCollectionMoney(), 0.0, 0);
                    double d = ArithUtil.add(cl.get(i).getDiscountMoney(), 0.0, 0);

                    if (cl.get(i).getCapitalAccountType() == 0) {//现金
                        collection += " 现金" + ArithUtil.subZeroAndDot(g + "");
                    } else if (cl.get(i).getCapitalAccountType() == 1) {// 银行卡
                        collection += " 银行卡" + ArithUtil.subZeroAndDot(g + "");
                    } else if (cl.get(i).getCapitalAccountType() == 2) {// 微信
                        collection += " 微信" + ArithUtil.subZeroAndDot(g + "");
                    } else if (cl.get(i).getCapitalAccountType() == 3) {// 支付宝
                        collection += " 支付宝" + ArithUtil.subZeroAndDot(g + "");
                    }
                }
            }
            // The discount is appended once, as the total over all kept entries, after the
            // per-account amounts.
            collection += " 折让" + ArithUtil.subZeroAndDot(discount + "");
        }


        // The previous balance is rebuilt as new arrears minus this order's money plus what was
        // collected and discounted. Example: 100 - 80 + (50 + 10) = 80.
        String oldArrears = context.getResources().getString(R.string.print_before_arrears) + ArithUtil.subZeroAndDot((ArithUtil.add(ArithUtil.sub(print.getNewArrears(), print.getMoney(), 0), ArithUtil.add(goods_money, discount, 2), 2) + ""));
        String totalArrears = context.getResources().getString(R.string.print_total_arrears) + ArithUtil.subZeroAndDot(print.getNewArrears() + "");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        // 设置打印格式
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addText("合计:" + strTotal + "    " + goodsMoney);
        // The receivable total ends the totals line, right-aligned from PRINT_POSITION_5 + 11 with
        // its newline counted, and uses two enabled flags.
        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_5 + 11 - ((short) (totalMoney + "\n").replace(" ", "").getBytes().length * 3)));

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addText(totalMoney + "\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addText(packageFee + "    " + weighFee + "    " + carsFee);
        // The caption is 4 CJK chars plus a newline, 13 bytes in UTF-8, so it starts at 126+24-39
        // = 111, under the total.
        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_5 + 24 - ((short) "应收合计\n".replace(" ", "").getBytes().length * 3)));
        esc.addText("应收合计\n");

        esc.addText("------------------------------------------------\n");
        // The payment summary is right-justified and the alignment returns to left for the stall
        // details; the arrears figures are right-aligned on the same lines as the stall name and
        // phone.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
        esc.addText(collection + "\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText(stallsStr);
        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_5 + 24 - ((short) (oldArrears + "\n").replace(" ", "").getBytes().length * 3)));
        esc.addText(oldArrears + "\n");
        esc.addText(phoneStr);
        esc.addSetAbsolutePrintPosition((short) (PRINT_POSITION_5 + 24 - ((short) (totalArrears + "\n").replace(" ", "").getBytes().length * 3)));
        esc.addText(totalArrears + "\n");
        esc.addText(addressStr + "\n");
        esc.addText(remarksStr + "\n");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // The QR code encodes the record id, mode and stall id as query parameters and is drawn as
        // a 300 by 300 bitmap.
        esc.addRastBitImage(BitmapUtil.createQRImage(UrlUtil.QRCODE_SXFAGG_URL + "?b=" + print.getId() + "&a=" + print.getMode() + "&c=" + print.getStallsId(), 300, 300), 300, 0);
        esc.addText("扫码支付\n");
        // Four lines are fed before the cut, so the last printed text clears the cutter.
        esc.addPrintAndFeedLines((byte) 4);
        esc.addCutPaper();

        // The accumulated command bytes are flattened and Base64-encoded, because sendEscCommand
        // takes the stream as a string.
        Vector<Byte> datas = esc.getCommand(); //发送数据
        // The command is always sent to printer index 0 of the service.
        Integer printerId = 0;
        String str = Base64.encodeToString(GpUtils.ByteTo_byte(datas), Base64.DEFAULT);
        try {
            int rel = gpService.sendEscCommand(printerId, str);
            // The returned int is used as an ordinal into GpCom.ERROR_CODE.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            if (r == GpCom.ERROR_CODE.SUCCESS) {
                return 1;
            }
        } catch (RemoteException e) {
        }
        // Reached for any non-success code and for a RemoteException from the service.
        return 2;
    }

    /**
     * 为空的要处理一下，不然会报空指针异常
     */
    public static Print nullsetting(Print print) {

        // Replaces null or empty text fields on the given object and returns that same instance.
        // Most fields become empty strings.
        String Title = print.getTitle();
        if (Title == null || Title.equals("")) Title = "";
        print.setTitle(Title);

        String CarNum = print.getCarNum();
        if (CarNum == null || CarNum.equals("")) CarNum = "";
        print.setCarNum(CarNum);

        String Time = print.getTime();
        // Time and document number default to runs of spaces instead of an empty string, so their
        // header positions still print a blank of some width.
        if (Time == null || Time.equals("")) Time = "                   ";
        print.setTime(Time);

        String DocumentNumber = print.getDocumentNumber();
        if (DocumentNumber == null || DocumentNumber.equals("")) DocumentNumber = "       ";
        print.setDocumentNumber(DocumentNumber);

        String StallsAddressStr = print.getStallsAddressStr();
        if (StallsAddressStr == null || StallsAddressStr.equals("")) StallsAddressStr = "";
        print.setStallsAddressStr(StallsAddressStr);

        String StallsAddressInfo = print.getStallsAddressInfo();
        if (StallsAddressInfo == null || StallsAddressInfo.equals("")) StallsAddressInfo = "";
        print.setStallsAddressInfo(StallsAddressInfo);

        String StallsName = print.getStallsName();
        if (StallsName == null || StallsName.equals("")) StallsName = "";
        print.setStallsName(StallsName);

        String StallsPhone = print.getStallsPhone();
        if (StallsPhone == null || StallsPhone.equals("")) StallsPhone = "";
        print.setStallsPhone(StallsPhone);

        String StallsCustomerPhone = print.getStallsCustomerPhone();
        if (StallsCustomerPhone == null || StallsCustomerPhone.equals(""))
            StallsCustomerPhone = "";
        print.setStallsCustomerPhone(StallsCustomerPhone);

        String StallsCustomerAddressStr = print.getStallsCustomerAddressStr();
        if (StallsCustomerAddressStr == null || StallsCustomerAddressStr.equals(""))
            StallsCustomerAddressStr = "";
        print.setStallsCustomerAddressStr(StallsCustomerAddressStr);

        String StallsCustomerAddressInfo = print.getStallsCustomerAddressInfo();
        if (StallsCustomerAddressInfo == null || StallsCustomerAddressInfo.equals(""))
            StallsCustomerAddressInfo = "";
        print.setStallsCustomerAddressInfo(StallsCustomerAddressInfo);


        CarNum = print.getCarNum();
        if (CarNum == null || CarNum.equals("")) CarNum = "";
        print.setCarNum(CarNum);

        return print;
    }
}
