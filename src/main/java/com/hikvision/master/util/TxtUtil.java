/*
 * Regex-based checks for user input; each returns false for null and requires the whole string to
 * match.
 */
package com.hikvision.master.util;

import java.util.regex.Pattern;

/**
 * 输入文本校验
 */
public class TxtUtil {

    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * Dot-separated labels of 1 to 63 letters, digits or hyphens, never starting or ending with a
     * hyphen.
     */
    private static final Pattern HOST = Pattern.compile(
            "([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*");
    /**
     * Exactly 11 digits with a leading 1; there is no further prefix check.
     */
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    /**
     * Only the range U+4E00 to U+9FA5 counts, so spaces or Chinese punctuation make the check
     * fail.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]+");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    /**
     * One weight for each of the first 17 digits; the weighted sum mod 11 indexes ID_CHECK.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    /**
     * IP地址或域名
     */
    public static boolean isNetAdderss(String str) {
        if (str == null) {
            return false;
        }
        if (IP.matcher(str).matches()) {
            return true;
        }
        // 全数字加点的字符串不是合法IP就不当作域名
        return !str.matches("[\\d.]+") && HOST.matcher(str).matches();
    }

    /**
     * 端口号 1-65535
     */
    public static boolean isPort(String str) {
        // Capping the input at five digits first keeps parseInt from overflowing; 70000 passes the
        // regex but fails the range, and 0 fails too.
        if (str == null || !str.matches("\\d{1,5}")) {
            return false;
        }
        int port = Integer.parseInt(str);
        return port >= 1 && port <= 65535;
    }

    /**
     * 11位手机号
     */
    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * 全部为汉字
     */
    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    /**
     * 18位身份证号码，校验末位校验码
     */
    public static boolean isIDCard(String str) {
        if (str == null || !ID_CARD.matcher(str).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 characters is a checked digit, so subtracting '0' gives its
            // value.
            sum += (str.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The remainder picks the expected last character, so a remainder of 2 expects X;
        // toUpperCase lets a lowercase x match.
        return Character.toUpperCase(str.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }
}
