/*
 * String helpers: null-or-empty checks, and an MD5 digest written as lowercase hex.
 */
package com.hikvision.master.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 字符串为null或""
     */
    public static boolean isStrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isStrNotEmpty(String str) {
        return !isStrEmpty(str);
    }

    /**
     * MD5加密，返回32位小写十六进制字符串；平台服务器以同样的形式比较密码
     */
    public static String MD5Encrypt(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Hashes the UTF-8 bytes of the string, so non-ASCII input gives the same digest as
            // any other UTF-8-based MD5.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so %02x always gives two
                // digits: -1 becomes ff and 5 becomes 05, which makes 32 characters for the 16
                // bytes.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions return null, the same as null input, so callers can't tell
            // these cases apart.
            return null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}
