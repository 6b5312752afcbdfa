/*
 * Builds one ZPL command string for a cloud-printed sales receipt from a Print record. printOrder
 * first runs nullsetting to turn blank text fields into empty strings, then estimates the label
 * height from the item list. It emits a setup block, then a second block holding the header,
 * column headings, one row per item, totals, payment and arrears lines, stall details and two QR
 * codes. Weight, money, package and count totals are summed during the item loop and printed after
 * it. nullUnit supplies the default unit text wherever an item's unit is blank.
 */
package com.ralvivia.salefood.simple.utils;

import android.content.Context;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;

import java.util.List;

//云打印
public class CloudPrintUI {
    /**
     * 生成云打印小票的ZPL指令
     *
     * @param print
     */
    public  static String printOrder(Context c,Print print){
        // nullsetting changes the given Print in place and returns it. It has to run first because
        // later lines call length() on the title, time and document number, which it turns from
        // null into "".
        print=CloudPrintUI.nullsetting(print);
        String title=print.getTitle();                                                                //打印标题头
        String market=print.getMarket();                                                            //市场名称
        // The customer name goes through strcut with a limit of 8 before the phone is appended
        // straight after it, with no separator.
        String customer=c.getResources().getString(R.string.print_customer)+PtruncatedScreenUtil.strcut(print.getStallsCustomerName(),8)+print.getStallsCustomerPhone();//客户
        String sn=print.getSerialNum()+"";                                                           //单据号
        String time=print.getTime();                                                                //打印时间
        String stallsCustomerAddressStr=c.getResources().getString(R.string.print_address)+print.getStallsCustomerAddressInfo();
        /**添加单号*/
        String documentNumber = print.getDocumentNumber();

        //货物列表
        List<WholesaleVegetables>  wholesaleVegetables=print.getWholesaleVegetables();
        StringBuilder stringBuilder=new StringBuilder();
        // The height estimate starts at 715 dots. Each bulk item (mode 0) adds 65: 30 for the name
        // row plus 35 for the weight-breakdown row and gap. Each piece item (mode 1) adds 40.
        // Items of any other mode add nothing.
        int height=715;                                                                              //打印小票高度
        if(wholesaleVegetables!=null&&wholesaleVegetables.size()>0){
            height=715;
            for(int i=0;i<wholesaleVegetables.size();i++){
                WholesaleVegetables wholesaleVeg=wholesaleVegetables.get(i);
                if(wholesaleVeg.getMode()==0){//散装
                    height=height+30;//款名
                    height+=25+10;
                }else if(wholesaleVeg.getMode()==1){//计件
                    height=height+30;//款名
                    height+=10;
                }
            }
        }
        // The label is never shorter than 1160 dots, so the estimate only matters for long lists.
        // Seven bulk items give 715 + 455 = 1170. The footer and QR block need this room even when
        // the list is empty.
        if(height<1160)height=1160;
        // Column widths are fractions of the 730-dot page, cut to int: w1 = 131, w2 = 116, w3 =
        // 98, w4 = 83. Every column x position below is built from these.
        int w1=(int)(730*0.18);
        int w2=(int)(730*0.16);
        int w3=(int)(730*0.135);
        int w4=(int)(730*0.115);
        // The first ^XA…^XZ block holds only printer settings: print width 730 (^PW), label length
        // from height (^LL), font aliases A, B, 1 and 2 (^CW), and ^CI28 for UTF-8 text. The
        // second ^XA opens the block that actually draws the receipt.
        stringBuilder.append("^XA");
        stringBuilder.append("^MCY^MTD^MD10^LT0^MMT^MNN^PW" + 730 + "^LL" + height + "^PR3^PMN^POI^JMA^LH0,0^LRN^CWA,E:MSUNG.FNT^CWB,E:MSUNG.FNT^CW1,E:SYHT.FNT^CW2,E:SYHTBD.FNT^FS^CI28");
        stringBuilder.append("^XZ");
        stringBuilder.append("^XA");

        // This centers the title by treating every character as 50 dots wide. A 4-character title
        // gives x = (730 − 200) / 2 = 265. The market name below uses the same method at 35 dots
        // per character.
        stringBuilder.append("^FO"+(730-title.length()*50)/2+",25^A2,50,50^FD"+title+"^FS");
        stringBuilder.append("^FO"+(730-market.length()*35)/2+",85^ABN,35,35^FD"+market+"^FS");//打印市场名称
        stringBuilder.append("^FO10,130^A2,30,30^FD"+customer+"^FS");
        // Right-aligns the time against the page edge.
        stringBuilder.append("^FO"+(730-CloudBaseInfo.getStrOffset(time, 30))+",130^AAN,30,30^FD"+time+"^FS");
        stringBuilder.append("^FO10,170^AAN,30,30^FD"+stallsCustomerAddressStr+"^FS");
        // The document number is right-aligned at 20 dots per character, because length()*40/2 is
        // evaluated left to right. A 10-character number starts at 730 − 200 = 530.
        stringBuilder.append("^FO"+(730-documentNumber.length()*40/2)+",170^A0,40,40^FD"+documentNumber+"^FS");
        // ^GB with height 0 and thickness 2 draws a 730-dot rule. The rules at y = 210 and y = 250
        // enclose the column-heading row.
        stringBuilder.append("^FO10,"+210+"^GB"+730+",0,2^FS");
        stringBuilder.append("^FO10,220^AAN,30,30^FD"+c.getResources().getString(R.string.print_vegetable_name)+"^FS");
        // Heading x positions come from the column widths: count at 197, weight at 328, unit price
        // at 489, goods money at 587, and the last column fixed at 670.
        stringBuilder.append("^FO"+(10+w1+w2-60)+",220^AAN,30,30^FD"+c.getResources().getString(R.string.print_vegetable_number)+"^FS");
        stringBuilder.append("^FO"+(10+w1+w2+w1-60)+",220^AAN,30,30^FD"+c.getResources().getString(R.string.print_vegetable_weight)+"^FS");
        stringBuilder.append("^FO"+(730-w4-w3-60)+",220^AAN,30,30^FD"+c.getResources().getString(R.string.print_vegetable_unit)+"^FS");
        stringBuilder.append("^FO"+(730-w4-60)+",220^AAN,30,30^FD"+c.getResources().getString(R.string.print_vegetable_good)+"^FS");
        stringBuilder.append("^FO670,220^AAN,30,30^FD"+c.getResources().getString(R.string.print_vegetable_totaloneof)+"^FS");
        stringBuilder.append("^FO10,"+250+"^GB"+730+",0,2^FS");

        double allWeight=0;
        double allGoodMoney=0;
        double allPackageMoney=0;
        int allNum=0;
        // Item rows start at y = 260, just under the rule at 250.
        int vY=260;                                                                            //货物y坐标
        String weightTotal="";
        if(wholesaleVegetables!=null&&wholesaleVegetables.size()>0){
            for(int i=0;i<wholesaleVegetables.size();i++){
                WholesaleVegetables wholesaleVeg=wholesaleVegetables.get(i);
                String OwnerkPackageMoney="";
                // The package charge is the owner's plus the stall's package money. It is printed
                // in the last column only when non-zero; otherwise OwnerkPackageMoney stays "" and
                // that field prints blank.
                double allPackagemoney=ArithUtil.add(wholesaleVeg.getOwnerPackageMoney(), wholesaleVeg.getStallsPackageMoney(), 0);
                if(allPackagemoney!=0){
                    OwnerkPackageMoney=ArithUtil.subZeroAndDot(allPackagemoney+"");
                }

                double  gMoney=ArithUtil.add(allPackagemoney,wholesaleVeg.getMoney(),0);
                String Money=ArithUtil.subZeroAndDot(gMoney+"");//金额
                if(wholesaleVeg.getMode()==0){//散装
                    // Weight mode 0 prints the weights and unit price as stored. Mode 1 doubles
                    // every weight and halves the unit price, so the money column is unchanged.
                    if(print.getWeightMode()==0){//斤模式
                        String weightq=ArithUtil.subZeroAndDot(wholesaleVeg.getGrossWeight()+"");//毛重
                        String skinWeight="-"+ArithUtil.subZeroAndDot(wholesaleVeg.getSkinWeight()+"");//皮重
                        String rebateWeight="-"+ArithUtil.subZeroAndDot(wholesaleVeg.getReduceWeight()+"");//去皮
                        String nu="";
                        // In mode 0 the piece count is shown only when non-zero. The mode 1 and
                        // piece branches always show it, even when it is 0.
                        if(wholesaleVeg.getNumber()!=0){//是否显示x件
                            nu=wholesaleVeg.getNumber()+nullUnit(c,wholesaleVeg.getVegetablesUnit());
                        }
                        String weight=ArithUtil.subZeroAndDot(wholesaleVeg.getNetWeight()+"");//净重
                        // The breakdown prints as gross, skin and reduce weights joined by minus
                        // signs. For example 50, 2 and 1 give "50-2-1", drawn one row lower (vY +
                        // 30) in a 25-dot font under the net weight.
                        String weightW=weightq+skinWeight+rebateWeight;//重量
                        String Unit= String.format(c.getResources().getString(R.string.print_vegetable_number_kgvalue),ArithUtil.subZeroAndDot(wholesaleVeg.getUnitPrice()+""));//单价
                        String partP=ArithUtil.subZeroAndDot(wholesaleVeg.getMoney()+"");//单价*净重
                        stringBuilder.append("^FO10,"+vY+"^A2,30,30^FD"+PtruncatedScreenUtil.strcut(wholesaleVeg.getVegetablesName(),6)+"^FS");
                        // This x centers only the digits of the count, at 15 dots per digit, and
                        // ignores the unit text. A count of 12 gives 257 − 30 − 30 = 197.
                        stringBuilder.append("^FO"+(10+w1+w2-30-(wholesaleVeg.getNumber()+"").length()*30/2)+","+vY+"^A2,30,30^FD"+nu+"^FS");
                        // Weights center on x = 388 (10 + w1 + w2 + w1). A net weight of "48"
                        // starts at 388 − 30 = 358.
                        stringBuilder.append("^FO"+(10+w1+w2+w1-weight.length()*30/2)+","+vY+"^A2,30,30^FD"+weight+"^FS");
                        stringBuilder.append("^FO"+(10+w1+w2+w1-weightW.length()*25/2)+","+(vY+30)+"^AAN,25,25^FD"+weightW+"^FS");
                        stringBuilder.append("^FO"+(730-w4-w3-60-ArithUtil.subZeroAndDot(wholesaleVeg.getUnitPrice()+"").length()*30/2)+","+vY+"^AAN,30,30^FD"+Unit+"^FS");
                        stringBuilder.append("^FO"+(730-w4-partP.length()*30/2)+","+vY+"^A2,30,30^FD"+partP+"^FS");
                        stringBuilder.append("^FO"+(730-OwnerkPackageMoney.length()*30/2)+","+vY+"^AAN,30,30^FD"+OwnerkPackageMoney+"^FS");
                        // allWeight adds the net weight as stored. The mode 1 branch adds the
                        // doubled value, so the total matches whichever unit was printed.
                        allWeight=ArithUtil.add(allWeight,wholesaleVeg.getNetWeight(),2);
                    }else if(print.getWeightMode()==1){//克模式
                        String nu=wholesaleVeg.getNumber()+nullUnit(c,wholesaleVeg.getVegetablesUnit());
                        String weightq=ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVeg.getGrossWeight(),2.0,2)+"");//毛重*2
                        String skinWeight="-"+ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVeg.getSkinWeight(),2.0,2)+"");//皮重*2
                        String rebateWeight="-"+ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVeg.getReduceWeight(),2.0,2)+"");//去皮*2
                        String weight=ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVeg.getNetWeight(),2.0,2)+"");//净重*2
                        String weightW=weightq+skinWeight+rebateWeight;//重量
                        // The unit price is divided by 2 for the per-unit string. For example 3
                        // becomes 1.5. The matching x at the next unit-price line centers on the
                        // length of that halved value.
                        String Unit= String.format(c.getResources().getString(R.string.print_vegetable_number_gvalue),ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVeg.getUnitPrice(),2.0,2)+""));//单价/2
                        String partP=ArithUtil.subZeroAndDot(wholesaleVeg.getMoney()+"");//单价*净重

                        stringBuilder.append("^FO10,"+vY+"^A2,30,30^FD"+PtruncatedScreenUtil.strcut(wholesaleVeg.getVegetablesName(),6)+"^FS");
                        stringBuilder.append("^FO"+(10+w1+w2-30-(wholesaleVeg.getNumber()+"").length()*30/2)+","+vY+"^A2,30,30^FD"+nu+"^FS");
                        stringBuilder.append("^FO"+(10+w1+w2+w1-weight.length()*30/2)+","+vY+"^A2,30,30^FD"+weight+"^FS");
                        stringBuilder.append("^FO"+(10+w1+w2+w1-weightW.length()*25/2)+","+(vY+30)+"^AAN,25,25^FD"+weightW+"^FS");
                        stringBuilder.append("^FO"+(730-w4-w3-60-ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVeg.getUnitPrice(),(double)2,2)+"").length()*30/2)+","+vY+"^AAN,30,30^FD"+Unit+"^FS");
                        stringBuilder.append("^FO"+(730-w4-partP.length()*30/2)+","+vY+"^A2,30,30^FD"+partP+"^FS");
                        stringBuilder.append("^FO"+(730-OwnerkPackageMoney.length()*30/2)+","+vY+"^AAN,30,30^FD"+OwnerkPackageMoney+"^FS");
                        allWeight=ArithUtil.add(allWeight,ArithUtil.mul(wholesaleVeg.getNetWeight(),2.0,2),2);
                    }

                    // A bulk row advances vY by 62 (30 + 32), slightly less than the 65 per row
                    // allowed in the height estimate.
                    vY=vY+30;
                    vY=vY+25+7;
                }else if(wholesaleVeg.getMode()==1){//计件
                    String nu=wholesaleVeg.getNumber()+nullUnit(c,wholesaleVeg.getVegetablesUnit());
                    String Unit=String.format(c.getResources().getString(R.string.num_money_unit),ArithUtil.subZeroAndDot(wholesaleVeg.getNumPrice()+""),nullUnit(c,wholesaleVeg.getVegetablesUnit()));
                    String partP=ArithUtil.subZeroAndDot(wholesaleVeg.getMoney()+"");
                    stringBuilder.append("^FO10,"+vY+"^A2,30,30^FD"+PtruncatedScreenUtil.strcut(wholesaleVeg.getVegetablesName(),6)+"^FS");
                    stringBuilder.append("^FO"+(10+w1+w2-30-(wholesaleVeg.getNumber()+"").length()*30/2)+","+vY+"^A2,30,30^FD"+nu+"^FS");
                    // Piece items have no weight, so an empty field is written in the weight
                    // column.
                    stringBuilder.append("^FO"+(10+w1+w2+w1-"".length()*30/2)+","+vY+"^AAN,30,30^FD"+""+"^FS");
                    // The unit-price string for piece items is num_money_unit filled with the
                    // piece price and the unit. Its x is centered on the price digits only.
                    stringBuilder.append("^FO"+(730-w4-w3-30-(wholesaleVeg.getNumPrice()+"").length()*30/2)+","+vY+"^AAN,30,30^FD"+Unit+"^FS");
                    stringBuilder.append("^FO"+(730-w4-partP.length()*30/2)+","+vY+"^A2,30,30^FD"+partP+"^FS");
                    stringBuilder.append("^FO"+(730-OwnerkPackageMoney.length()*30/2)+","+vY+"^AAN,25,25^FD"+OwnerkPackageMoney+"^FS");
                    // A piece row advances vY by 37, against 40 in the height estimate.
                    vY=vY+30;
                    vY=vY+7;
                }

                // These totals sit outside the mode branches. An item of any other mode prints no
                // row but still adds to the package total, goods money and count. Goods money
                // excludes package charges.
                allPackageMoney=ArithUtil.add(allPackageMoney,allPackagemoney,0);
                allGoodMoney=ArithUtil.add(allGoodMoney,wholesaleVeg.getMoney(),0);
                allNum=allNum+wholesaleVeg.getNumber();
            }
        }
        // The totals block never starts above y = 670, however short the list is.
        if(vY<670)vY=670;
        // weightTotal stays "" when the weight mode is neither 0 nor 1.
        if(print.getWeightMode()==0){//斤模式
            weightTotal=String.format(c.getResources().getString(R.string.print_total_number_kg),allNum+"",ArithUtil.subZeroAndDot(allWeight+""));

        }else if(print.getWeightMode()==1){//克模式
            weightTotal=String.format(c.getResources().getString(R.string.print_total_number_g),allNum+"",ArithUtil.subZeroAndDot(allWeight+""));

        }
        String good=c.getResources().getString(R.string.print_good)+ArithUtil.subZeroAndDot(allGoodMoney+"");
        // The large figure is the Print's own money value, not the allGoodMoney summed above.
        String sumMoney=ArithUtil.subZeroAndDot(print.getMoney()+"");
        String packaging=c.getResources().getString(R.string.print_package)+ArithUtil.subZeroAndDot(allPackageMoney+"");
        String weigh=c.getResources().getString(R.string.print_weigh)+ArithUtil.subZeroAndDot(print.getWeight()+"");
        String car=c.getResources().getString(R.string.print_car)+ArithUtil.subZeroAndDot(print.getCarMoney()+"");
        String stallsName=c.getResources().getString(R.string.print_stalls)+print.getStallsName();
        String phone=c.getResources().getString(R.string.print_phone)+print.getStallsPhone();
        String address=c.getResources().getString(R.string.print_address)+print.getStallsAddressInfo();
        String docId=c.getResources().getString(R.string.print_remarks)+print.getCarNum();
        String remark="";
        List<CollectionInfo> collectionInfolist=print.getCollectionInfos();
        double discount =0;
        double collection =0;
        // Payment text is built only when the list is non-empty and its first entry's account type
        // is not −2. Entries whose collection plus discount is 0 or less are skipped. Types 0 to 3
        // add a labeled amount. Any other type still adds to the sums but prints no text. The
        // discount total is appended once at the end.
        if(collectionInfolist!=null&&collectionInfolist.size()>0&&collectionInfolist.get(0).getCapitalAccountType()!=-2){//有收款信息
            remark += "收款:";
            for (int i=0;i<collectionInfolist.size();i++){
                if(ArithUtil.add(collectionInfolist.get(i).getCollectionMoney(), collectionInfolist.get(i).getDiscountMoney(), 2)>0){
                    collection=ArithUtil.add(collection,collectionInfolist.get(i).getCollectionMoney(),2);
                    discount=ArithUtil.add(discount,collectionInfolist.get(i).getDiscountMoney(),2);
                    double collectionMoney=ArithUtil.add(collectionInfolist.get(i).getCollectionMoney(), 0.0, 0);
                    double DiscountMoney=ArithUtil.add(collectionInfolist.get(i).getDiscountMoney(), 0.0, 0);
                    if (collectionInfolist.get(i).getCapitalAccountType()==0) {//现金
                        remark += " 现金"+ArithUtil.subZeroAndDot(collectionMoney+"");
                    } else if(collectionInfolist.get(i).getCapitalAccountType()==1) {//银行卡
                        remark += " 银行卡"+ArithUtil.subZeroAndDot(collectionMoney+"");
                    } else if(collectionInfolist.get(i).getCapitalAccountType()==2) {//微信
                        remark += " 微信"+ArithUtil.subZeroAndDot(collectionMoney+"");
                    }else if(collectionInfolist.get(i).getCapitalAccountType()==3){//支付宝
                        remark += " 支付宝"+ArithUtil.subZeroAndDot(collectionMoney+"");
                    }
                }
            }
            remark+=" 折让"+ArithUtil.subZeroAndDot(discount+"");
        }
        String arrerapsMoney="";//之前欠款
        // The arrears before this receipt are worked back from the new arrears. The sale amount is
        // subtracted and the money collected plus the discount is added. For example, new arrears
        // 500, sale 200, collected 150 and discount 10 give 300 + 160 = 460.
        double qs=ArithUtil.sub(print.getNewArrears(),print.getMoney(),0);//打印单据之前的钱
        double js=ArithUtil.add(collection,discount,2);
        arrerapsMoney+=c.getResources().getString(R.string.print_before_arrears)+ArithUtil.subZeroAndDot(ArithUtil.add(qs,js,2)+"");
        String arrerapsMoney1=c.getResources().getString(R.string.print_total_arrears)+ArithUtil.subZeroAndDot(print.getNewArrears()+"");
        // Both arrears values center on x = 580, using 15 dots per character of the number only.
        int newMoneyx0=580-ArithUtil.subZeroAndDot(ArithUtil.add(qs,js,2)+"").length()*30/2;//之前欠款
        int newMoneyx=580-ArithUtil.subZeroAndDot(print.getNewArrears()+"").length()*30/2;//总欠款
        //散户不显示欠款
        if(print.getStallsCustomerType()==1){
            // For customer type 1 both arrears lines are cleared. Their lengths are then equal, so
            // newMoneyx keeps the total-arrears position.
            arrerapsMoney = "";
            arrerapsMoney1 = "";
        }
        //新旧欠款坐标
        if(arrerapsMoney.length()>arrerapsMoney1.length()){
            // When the previous-arrears line is the longer one, both lines take its x so they
            // share a left edge.
            newMoneyx=newMoneyx0;
        }


        // The totals row is drawn at vY + 20. vY then moves down 10, and the large amount is
        // right-aligned at 25 dots per character in a 50-dot font.
        int totalY=vY+50;
        stringBuilder.append("^FO10,"+(totalY-30)+"^A2,30,30^FD"+c.getResources().getString(R.string.print_total)+weightTotal+"         "+good+"^FS");
        vY=vY+10;
        stringBuilder.append("^FO"+(730-sumMoney.length()*50/2.0)+","+vY+"^A0,50,50^FD"+sumMoney+"^FS");

        // Package, weighing and car charges share one line under the totals row. The total-money
        // label is fixed at x = 610 on the same row.
        stringBuilder.append("^FO10,"+(totalY+10)+"^AAN,30,30^FD"+packaging+"         "+weigh+"         "+car+"^FS");
        stringBuilder.append("^FO610,"+(totalY+10)+"^AAN,30,30^FD"+c.getResources().getString(R.string.print_total_money)+"^FS");//总金额
        // Footer rows step 40 dots (a 30-dot font plus a 10-dot gap) from the rule at vY + 90.
        // With vY raised to 670 and then 680, the rule is at 770, the stall name at 780, the phone
        // at 820, the address at 860 and the remarks at 900.
        stringBuilder.append("^FO10,"+(vY+50+10+30)+"^GB"+730+",0,2^FS");
        stringBuilder.append("^FO10,"+(vY+50+10+30+10)+"^AAN,30,30^FD"+stallsName+"^FS");
        stringBuilder.append("^FO"+newMoneyx+","+(vY+50+10+30+10)+"^A2,30,30^FD"+arrerapsMoney+"^FS");

        stringBuilder.append("^FO10,"+(vY+50+10+30+10+30+10)+"^AAN,30,30^FD"+phone+"^FS");
        stringBuilder.append("^FO"+newMoneyx+","+(vY+50+10+30+10+30+10)+"^A2,30,30^FD"+arrerapsMoney1+"^FS");

        stringBuilder.append("^FO10,"+(vY+50+10+30+10+30+10+30+10)+"^AAN,30,30^FD"+address+"^FS");
        // The remarks line shows the remarks label followed by the car number.
        stringBuilder.append("^FO10,"+(vY+50+10+30+10+30+10+30+10+30+10)+"^AAN,30,30^FD"+docId+"^FS");

        //收款信息右对齐
        stringBuilder.append("^FO"+(730-PtruncatedScreenUtil.getChineseSize(remark)*30-PtruncatedScreenUtil.getNotChineseSize(remark)*30/2)+","+(vY+50+10+30+10+30+10+30+10+30+10)+"^AAN,30,30^FD"+remark+"^FS");




        // Both QR codes carry the Print id, mode and stall id as query parameters b, a and c.
        String qrCodeURL = UrlUtil.QRCODE_SOURCE_URL+"?b="+print.getId()+"&a="+print.getMode()+"&c="+print.getStallsId();
        // Each caption character is stacked vertically in its own field, stepping 40 dots from vY
        // + 270 to vY + 390. With vY at 680 the last one sits at 1070, inside the 1160 minimum
        // height.
        stringBuilder.append("^FO55,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10+10)+"^AAN,30,30^FD食^FS");
        stringBuilder.append("^FO55,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10+30+10+10)+"^AAN,30,30^FD品^FS");
        stringBuilder.append("^FO55,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10+30+10+30+10+10)+"^AAN,30,30^FD溯^FS");
        stringBuilder.append("^FO55,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10+30+10+30+10+30+10+10)+"^AAN,30,30^FD源^FS");
        // ^BQ,2,5 draws a model 2 QR code at magnification 5. "LA," in the field data selects
        // error correction level L with automatic input mode.
        stringBuilder.append("^FO90,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10)+"^BQ,2,5,L,7^FDLA,"+qrCodeURL+"^FS");

        String qrCodeSxfURL = UrlUtil.QRCODE_SXFAGG_URL+"?b="+print.getId()+"&a="+print.getMode()+"&c="+print.getStallsId();
        stringBuilder.append("^FO365,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10+10)+"^AAN,30,30^FD扫^FS");
        stringBuilder.append("^FO365,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10+30+10+10)+"^AAN,30,30^FD码^FS");
        stringBuilder.append("^FO365,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10+30+10+30+10+10)+"^AAN,30,30^FD支^FS");
        stringBuilder.append("^FO365,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10+30+10+30+10+30+10+10)+"^AAN,30,30^FD付^FS");
        // The second QR code mirrors the first, starting at x = 400 with its captions at x = 365.
        stringBuilder.append("^FO400,"+(vY+50+10+30+10+30+10+30+10+30+10+30+10)+"^BQ,2,5,L,7^FDLA,"+qrCodeSxfURL+"^FS");


        // ^PQ requests one copy of the label. The closing ^XZ ends the drawing block.
        stringBuilder.append("^PQ"+1+",0,1,Y");

        stringBuilder.append("^XZ");
        return stringBuilder.toString();
    }
    //打印数据判空处理
    public static Print nullsetting(Print print){
        //标题
        String title =print.getTitle();
        // Each check maps null to "". An empty value is set back unchanged, and every field is
        // written back to the same Print object.
        if(title==null||title.equals("")){
            title="";
        }
        print.setTitle(title);
        //车牌号
        String plate=print.getCarNum();
        if(plate==null||plate.equals("")){
            plate="";
        }
        print.setCarNum(plate);
        //打印时间
        String time=print.getTime();
        if(time==null||time.equals("")){
            time="";
        }
        print.setTime(time);
        /**打印单号*/
        String documentNumber = print.getDocumentNumber();
        // The document number also treats the literal text "empty" as blank.
        if(documentNumber == null || documentNumber.equals("") || documentNumber.equals("empty"))
            documentNumber = "";
        print.setDocumentNumber(documentNumber);

        //商家地址
        String customerStr=print.getStallsAddressStr();
        if(customerStr==null||customerStr.equals("")){
            customerStr="";
        }
        print.setStallsAddressStr(customerStr);
        String customerInfo=print.getStallsAddressInfo();
        if(customerInfo==null||customerInfo.equals("")){
            customerInfo="";
        }
        print.setStallsAddressInfo(customerInfo);

        //商家

        String shang=print.getStallsName();
        if(shang==null||shang.equals("")){
            shang="";
        }
        print.setStallsName(shang);
        //商家电话
        String shangphone=print.getStallsPhone();
        if(shangphone==null||shangphone.equals("")){
            shangphone="";
        }
        print.setStallsPhone(shangphone);
        //客户电话
        String users=print.getStallsCustomerPhone();
        if(users==null||users.equals("")){
            users="";
        }
        print.setStallsCustomerPhone(users);
        //客户地址
        String customerStallsCustomerAddressStr=print.getStallsCustomerAddressStr();
        if(customerStallsCustomerAddressStr==null||customerStallsCustomerAddressStr.equals("")){
            customerStallsCustomerAddressStr="";
        }
        print.setStallsCustomerAddressStr(customerStallsCustomerAddressStr);
        String customerStallsCustomerAddressInfo=print.getStallsCustomerAddressInfo();
        if(customerStallsCustomerAddressInfo==null||customerStallsCustomerAddressInfo.equals("")){
            customerStallsCustomerAddressInfo="";
        }
        print.setStallsCustomerAddressInfo(customerStallsCustomerAddressInfo);
        return print;
    }
    /**
     * A null or empty unit falls back to the jian string resource. Any other unit is returned as
     * given.
     */
    public static String nullUnit(Context c, String unit){
        if(unit==null||unit.equals("")){
            return c.getResources().getString(R.string.jian);
        }else{
            return unit;
        }
    }

}
