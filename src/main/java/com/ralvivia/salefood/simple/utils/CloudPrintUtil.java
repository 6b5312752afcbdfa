/*
 * Pads strings to a fixed print-column width, in which each unit counted by getChineseSize takes
 * two columns and each unit counted by getNotChineseSize takes one. The width is then multiplied
 * by the font factor type + 1.
 */
package com.ralvivia.salefood.simple.utils;

public class CloudPrintUtil {
    public final static String PRINT_LINE = "------------------------------------------------";
    public final static int TOTAL_WIDTH = 48;
    /**
     * @param str  源字符串
     * @param num  剩余位数
     * @param type 字体系数 0 1：2 2：3 3：4
     * @return 拼接字段
     */
    public static String getSpace(String str, int num, int type) {
        // Returns only the padding: num − width spaces, "..." when the text is too wide, or ""
        // when it fits exactly.
        String backStr = "";
        int chinese_num = PtruncatedScreenUtil.getChineseSize(str);
        int not_chinese_num = PtruncatedScreenUtil.getNotChineseSize(str);
        int cn = type + 1;
        int cz_num = (chinese_num * 2 + not_chinese_num) * cn;
        if (num - cz_num > 0) {
            for (int j = 0; j < num - cz_num; j++) {
                backStr = backStr + " ";
            }
        } else if (num - cz_num < 0) {
            backStr = "...";
        }
        return backStr;
    }

    /**
     * @param str  源字符串
     * @param total_width  剩余位数
     * @param type 字体系数 0 1：2 2：3 3：4
     * @param type_temp 0：补到左边 1：补到右边
     * @return 拼接字段
     */
    public static String getStrSpace(String str, int total_width, int type,int type_temp) {
        // Returns the padded text itself. For example, a string counted as 2 Chinese units with
        // width 12 and type 0 takes 4 columns, so 8 spaces are added, on the left for type_temp 0
        // and otherwise on the right. Text that is too wide and longer than five characters is cut
        // to its first five plus "."; an exact fit is returned unchanged.
        String backStr = "";
        int chinese_num = PtruncatedScreenUtil.getChineseSize(str);
        int not_chinese_num = PtruncatedScreenUtil.getNotChineseSize(str);
        int cn = type + 1;
        int cz_num = (chinese_num * 2 + not_chinese_num) * cn;
        if (total_width - cz_num > 0) {
            for (int j = 0; j < total_width - cz_num; j++) {
                backStr = backStr + " ";
            }
            if(type_temp == 0){
                str = backStr+str;
            }else {
                str = str+backStr;
            }
        } else if (total_width - cz_num < 0) {
            if (str.length() > 5) {
                str = str.substring(0, 5) + ".";
            }

        }
        return str;
    }
}
