/*
 * Checks strings against fixed regular expressions for name characters, lowercase or uppercase
 * letters, special symbols, mobile numbers, vehicle plates, passwords and digits, plus a
 * nine-digit serial check. Each check compiles its pattern on every call and uses matches(), so
 * the whole string must fit, not just part of it.
 */
package com.hikvision.master.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 * 
 */
public class RegExpUtil {
    private static final String TAG = RegExpUtil.class.getSimpleName();

    /**
     * 
     * @方法描述: 判断字符是否为中文, 英文, 数字
     *
     * @param source 字符串
     * @return 是否包含
     * @see [类、类#方法、类#成员]
     */
    private static final String REG_RENAME_CHAR = "^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$";

    /** 
     * @方法描述: 是否为非法名称
     *
     * @param source 字符
     * @return 是否
     * @see [类、类#方法、类#成员]
     */
    public static boolean isIllegalName(String source) {
        // Returns true when every character is a CJK ideograph from U+4E00 to U+9FA5, an
        // underscore, or an ASCII letter or digit. The empty string fails because of the +.
        Pattern pattern = Pattern.compile(REG_RENAME_CHAR);
        Matcher matcher = pattern.matcher(source);

        return matcher.matches();
    }
    
    /**
     * 
     * @方法描述: 判断字符是否为小写英文
     *
     * @param source 字符串
     * @return 是否包含
     * @see [类、类#方法、类#成员]
     */
    private static final String REG_LOWWER_ENG = "^[a-z]+$";

    public static boolean isLowwerEngCharater(String source) {
        Pattern pattern = Pattern.compile(REG_LOWWER_ENG);
        Matcher matcher = pattern.matcher(source);

        return matcher.matches();
    }
    
    /**
     * 
     * @方法描述: 判断字符是否为特殊字符
     *
     * @param source 字符串
     * @return 是否包含
     * @see [类、类#方法、类#成员]
     */
    private static final String REG_SPECIAL_CHAR = "^[~`! \\\\@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$";

    /**
     * Returns true only when every character is one of the listed symbols, which include space,
     * backslash, curly quotes and the Chinese enumeration comma. Any letter or digit makes it
     * false.
     */
    public static boolean isSpecialChar(String source) {
        Pattern pattern = Pattern.compile(REG_SPECIAL_CHAR);
        Matcher matcher = pattern.matcher(source);

        return matcher.matches();
    }

    
    /** 
     * @方法描述: 字符串手机号码合法性验证
     *
     * @param strPhoneNumber 手机号码
     * @return 是否合法
     * @see [类、类#方法、类#成员]
     */
    private static final String REG_EXP_MOBIL_PHONE = "(^1[3|4|5|7|8][0-9]\\d{8}$)|(^$)";
    
    public static boolean isMobilPhoneNumLegal(String strPhoneNumber) {
        // An empty string passes isDigitsOnly and the (^$) alternative, so it is accepted.
        // Otherwise the input needs 11 digits: 1, then 3, 4, 5, 7 or 8, then nine more; for
        // example, 13812345678 matches.
        if (!TextUtils.isDigitsOnly(strPhoneNumber)) {
            Logger.i(TAG, "isMobilPhoneNumber:strPhoneNumber isEmpty or not digitsOnly!");
            return false;
        }
        
        Pattern pattern = Pattern.compile(REG_EXP_MOBIL_PHONE);
        Matcher matcher = pattern.matcher(strPhoneNumber);

        return matcher.matches();
    }

    /**
     * 
     * @方法描述: 车牌号合法性验证
     *
     * @param strCarNum 车牌号
     * @return 是否合法
     * @see [类、类#方法、类#成员]
     */
    private static final String REG_EXP_CAR_NUM = "(^$)|^[\u4e00-\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}[a-zA-Z_0-9_\u4e00-\u9fa5]$|^[a-zA-Z]{2}\\d{2}[a-zA-Z_0-9]{5}$";

    public static boolean isCarNumLegal(String strCarNum) {
        // A plate matches one of two shapes. The first is 7 characters: a CJK ideograph, a letter,
        // four letters, digits or underscores, then a final letter, digit, underscore or
        // ideograph. The second is 9 characters: two letters, two digits, then five letters,
        // digits or underscores.
        if (TextUtils.isEmpty(strCarNum)) {
            Logger.i(TAG, "isMobilPhoneNumber:strPhoneNumber isEmpty or not digitsOnly!");
            return false;
        }

        Pattern pattern = Pattern.compile(REG_EXP_CAR_NUM);
        Matcher matcher = pattern.matcher(strCarNum);

        return matcher.matches();
    }
    
    /**
     * Because of the *, an empty string matches. The dot inside the brackets is a literal period,
     * so "a.b1" matches.
     */
    private static final String REG_EXP_CHN_NUM_ENG = "^[.\\u4e00-\\u9fa5a-zA-Z0-9]*";
    
    /**
     * 
    * @方法描述: 判断字符是否只含中文, 英文, 数字或点
    *
    * @param source 字符
    * @return 是否
    * @see [类、类#方法、类#成员]
     */
    public static boolean isChnNumEngCharater(String source) {
        Pattern pattern = Pattern.compile(REG_EXP_CHN_NUM_ENG);
        Matcher matcher = pattern.matcher(source);

        return matcher.matches();
    }
    
    /**
     * 
     * @方法描述: 判断字符是否为大写英文
     *
     * @param source 字符串
     * @return 是否包含
     * @see [类、类#方法、类#成员]
     */
    private static final String REG_HIGHER_ENG = "^[A-Z]*";

    /**
     * An empty string returns true because of the *.
     */
    public static boolean isHigherEngCharater(String source) {
        Pattern pattern = Pattern.compile(REG_HIGHER_ENG);
        Matcher matcher = pattern.matcher(source);

        return matcher.matches();
    }
    
    
    /**
     * This needs 8 to 32 characters drawn from letters, digits and non-word symbols, where
     * underscore counts as neither. It also needs lowercase plus digit, uppercase plus digit,
     * uppercase plus lowercase, or any one of those with a symbol. For example, "Passw0rd" passes
     * and "abcdefgh" fails.
     */
    private static final String REG_PSD_VALID = "^((?=.*[a-z])(?=.*[0-9])|(?=.*[A-Z])(?=.*[0-9])|(?=.*[A-Z])(?=.*[a-z])|(((?=.*[a-z])|(?=.*[0-9])|(?=.*[A-Z]))(?=.*\\W)))[a-zA-Z0-9\\W]{8,32}$";
    public static boolean isPsdValid(String source) {
        Pattern pattern = Pattern.compile(REG_PSD_VALID);
        Matcher matcher = pattern.matcher(source);

        return matcher.matches();
    }
    
    public static boolean validateDeviceSerialNo(String sn) {
        // null, or any length other than 9, returns false before isDigitsOnly runs.
        return (sn != null) && (sn.length() == 9) && TextUtils.isDigitsOnly(sn);
    }

    private static final String REG_NUM = "^[0-9]+$";

    /**
     * Needs at least one digit, so an empty string fails.
     */
    public static boolean isNum(String source) {
        Pattern pattern = Pattern.compile(REG_NUM);
        Matcher matcher = pattern.matcher(source);

        return matcher.matches();
    }
}
