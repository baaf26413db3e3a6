/*
 * Maps between the labels shown on the loan forms and the codes or values stored for them, and
 * sets a button's text and enabled state from a status label. Each mapper is a string switch that
 * falls back to a default for null, empty or unmatched input. getMarriageStatus/setMarriageStatus
 * and setChildreNum/setNumStr are inverse pairs, and no state is shared between calls.
 */
package com.quavito.oneloan.util;

import android.text.TextUtils;
import android.widget.Button;

/**
 *  通用的效验或视图展示
 */

public class EfficiencyUtils {

    /**
     *  设置产品信息的标题
     */
    public static String getProductInfo(String msg){
        // Default title for null, empty or any unlisted product name; for example "工薪贷" yields
        // "工薪信息" and "房贷" yields "产品信息".
        String productInfo = "产品信息";
        if(!TextUtils.isEmpty(msg)){
            switch (msg){
                case "种植贷":
                    productInfo = "种植信息";
                    break;
                case "养殖贷":
                    productInfo = "养殖信息";
                    break;
                case "农商贷":
                    productInfo = "农商信息";
                    break;
                case "工薪贷":
                    productInfo = "工薪信息";
                    break;
                case "个体贷":
                    productInfo = "个体信息";
                    break;
            }
        }
        return productInfo;
    }
    /**
     *  设置button的状态
     */
    public static void setButtonStatus(Button button,String status){
        // A null button or an empty status leaves the button untouched, including its text.
        if(!TextUtils.isEmpty(status)&&button!=null){
            button.setText(status);
            // The four listed statuses disable the button; the default branch calls
            // setEnabled(true), which re-enables a button that an earlier call disabled.
            switch (status) {
                case "审核中":
                    button.setEnabled(false);
                    break;
                case "审核通过":
                    button.setEnabled(false);
                    break;
                case "放弃调查":
                    button.setEnabled(false);
                    break;
                case "拒绝":
                    button.setEnabled(false);
                    break;
                default:
                    button.setEnabled(true);
                    break;
            }
        }
    }

    /**
     *  设置婚姻状况
     */
    public static String getMarriageStatus(String status){
        // Matching is case-sensitive, so a code such as "y" also falls back to the prompt label.
        String sta = "请设置";
        if(!TextUtils.isEmpty(status)){
            switch (status) {
                case "Y":
                    sta = "已婚";
                    break;
                case "N":
                    sta = "未婚";
                    break;
                case "":
                    sta = "请设置";
                    break;
            }
        }
        return  sta;
    }

    /**
     * Inverse of getMarriageStatus: "已婚" gives "Y" and "未婚" gives "N"; the prompt label, null,
     * empty or any other text gives "".
     */
    public static String setMarriageStatus(String status){
        String sta = "";
        if(!TextUtils.isEmpty(status)){
            switch (status) {
                case "已婚":
                    sta = "Y";
                    break;
                case "未婚":
                    sta = "N";
                    break;
                case "请设置":
                    sta = "";
                    break;
            }
        }
        return  sta;
    }
    /**
     *  设置是否有不动产
     */
    public static String setAssetStatus(String status){
        // "是" gives "Y" and "否" gives "N"; the prompt "请选择" and any unmatched text give "", the
        // same as null.
        String sta = "";
        if(!TextUtils.isEmpty(status)){
            switch (status) {
                case "是":
                    sta = "Y";
                    break;
                case "否":
                    sta = "N";
                    break;
                case "请选择":
                    sta = "";
                    break;
            }
        }
        return  sta;
    }

    /**
     * 设置子女数量
     */
    public static int setChildreNum(String status){
        // Returns 0 both for "无" and for null, empty or unmatched labels, so callers cannot tell
        // these cases apart; "3个以上" is stored as 4.
        int sta = 0;
        if(!TextUtils.isEmpty(status)){
            switch (status) {
                case "无":
                    sta = 0;
                    break;
                case "1个":
                    sta = 1;
                    break;
                case "2个":
                    sta = 2;
                    break;
                case "3个":
                    sta = 3;
                    break;
                case "3个以上":
                    sta = 4;
                    break;
            }
        }
        return  sta;
    }

    /**
     * Turns the dropdown prompt into "" and returns any other text unchanged; status must be
     * non-null, because equals on null throws NullPointerException.
     */
    public static String get(String status){
        if(status.equals("请选择")) return "";
        return status;
    }
    /**
     *  送过来的字符串，需要转换成相应的字符串
     */
    public static String setNumStr(String status){
        String sta = "";
        // Unlike the other mappers, this calls isEmpty on the string itself, so a null argument
        // throws NullPointerException; values outside 0..4, such as "5", give "". Round trip: "4"
        // becomes "3个以上", which setChildreNum maps back to 4.
        if(!status.isEmpty()){
            switch (status) {
                case "0":
                    sta = "无";
                    break;
                case "1":
                    sta = "1个";
                    break;
                case "2":
                    sta = "2个";
                    break;
                case "3":
                    sta = "3个";
                    break;
                case "4":
                    sta = "3个以上";
                    break;
            }
        }
        return  sta;
    }

    /**
     *  下拉框的选择
     */
    public static String getSelect(String status){
        // Behaves the same as get: the prompt becomes "" and other text is returned unchanged; a
        // null argument throws.
        if(status.equals("请选择")) return "";
        return status;
    }

}
