/*
 * Builds a fixed-size ZPL label of 730 × 1160 dots for a debt collection confirmation slip from
 * one CollectionDocument. Each field is first formatted into a labelled string and given a
 * hard-coded position. The fields are then appended in order: a setup block, then a content block
 * with the centred title and heading, the right-aligned time, a rule, five stacked amount lines, a
 * signature label, and the address and contact at the foot.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.ralvivia.salefood.simple.model.CollectionDocument;

public class CloudPrintCollectionDocumentUtil {
    /**
     * document.getTitle() must be non-null, because its length is read. Other null getters are
     * concatenated as the text "null".
     */
    public static String printCollectionDocument(Context context, CollectionDocument document){
        int width = 730;
        int height = 1160;

        StringBuilder ui = new StringBuilder();
        String title = document.getTitle();
        String market = document.getMarket();
        String documentNumber = "单号：" + document.getDocumentNumber();
        String time = document.getTime();
        String stallsCustomerName = "客户名称：" + document.getStallsCustomerName();
        String oldArrears = "前欠金额：" + ArithUtil.subZeroAndDot("" + document.getOldArrears());
        String actualCollection = "实收金额：" + ArithUtil.subZeroAndDot("" + document.getActualCollection());
        String tail = "尾数折让：" + ArithUtil.subZeroAndDot("" + document.getTail());
        String allArrears = "总欠金额：" + ArithUtil.subZeroAndDot("" + document.getAllArrears());
        String signName = "客户签名：";
        String stallsAddress = "地址：" + document.getStallsAddressStr() + document.getStallsAddressInfo();
        String contact = "联系人：" + document.getContact() + " " + document.getContactPhone();

        String f = "^MCY^MTD^MD10^LT0^MMT^MNN^PW" + width + "^LL" + height + "^PR3^PMN^POI^JMA" +
                "^LH0,0^LRN^CWA,E:MSUNG.FNT^CWB,E:MSUNG.FNT^CW1,E:SYHT.FNT^CW2,E:SYHTBD.FNT" +
                "^FS^CI28";

        // Centring assumes 50 dots per character: a 4-character title starts at (730 − 200) / 2 =
        // 265. Beyond 14 characters x becomes negative.
        String foTitle = "^FO" + (width - title.length() * 50) / 2 + ",25" + "^A2,50,50^FD" + title + "^FS";
        // The 7-character heading at 35 dots each is 245 wide, so it starts at (730 − 245) / 2 =
        // 242.
        String foCollectionDocument = "^FO" + (width - "欠账收款确认单".length() * 35) / 2 + ",85" + "^ABN,35,35^FD欠账收款确认单^FS";
        // Right-aligns the time against the page edge.
        String foTime = "^FO" + (width - CloudBaseInfo.getStrOffset(time, 30)) + ",130" + "^AAN,30,30^FD" + time + "^FS";
        String foLine4 = "^FO10,160^GB" + width + ",0,2^FS";

        // The amount lines stack 60 dots apart at y 230, 290, 350, 410 and 470. The signature
        // label sits at 230 + 420 − 30 = 620.
        int startX = 150;
        int startY = 230;
        int interval = 60;
        String foStallsCustomerName = "^FO" + startX + "," + startY + "^AAN,40,40^FD" + stallsCustomerName + "^FS";
        String foOldArrears = "^FO" + startX + "," + (startY + interval) + "^AAN,40,40^FD" + oldArrears + "^FS";
        String foActualCollection = "^FO" + startX + "," + (startY + interval * 2) + "^AAN,40,40^FD" + actualCollection + "^FS";
        String foTail = "^FO" + startX + "," + (startY + interval * 3) + "^AAN,40,40^FD" + tail + "^FS";
        String foAllArrears = "^FO" + startX + "," + (startY + interval * 4) + "^AAN,40,40^FD" + allArrears + "^FS";
        String foSignName = "^FO" + startX + "," + (startY + interval * 7 - 30) + "^AAN,50,50^FD" + signName + "^FS";

        // Address and contact sit at fixed y 1010 and 1060 near the foot of the 1160-dot page,
        // whatever the content above.
        String foStallsAddress = "^FO10,1010^AAN,30,30^FD" + stallsAddress + "^FS";
        String foContact = "^FO10,1060^AAN,30,30^FD" + contact + "^FS";

        // The setup block, with page width, label length and fonts, is sent as its own ^XA…^XZ
        // before the printable fields.
        ui.append("^XA");
        ui.append(f);
        ui.append("^XZ");
        ui.append("^XA");
        ui.append(foTitle);
        ui.append(foCollectionDocument);
        ui.append(foTime);
        ui.append(foLine4);

        ui.append(foStallsCustomerName);
        ui.append(foOldArrears);
        ui.append(foActualCollection);
        ui.append(foTail);
        ui.append(foAllArrears);
        ui.append(foSignName);

        ui.append(foStallsAddress);
        ui.append(foContact);

        ui.append("^PQ1,0,1,Y");
        ui.append("^XZ");
        return ui.toString();
    }
}
