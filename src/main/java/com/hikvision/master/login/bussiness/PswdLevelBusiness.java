/*
 * Rates a password against a user name as DANGEROUS, LOW, MID or HIGH, and maps stored numeric
 * levels to display strings. One lazily created instance is shared through getIns.
 * calculatePswdLevel first rejects short, name-derived or RegExpUtil-flagged passwords, then tries
 * the two LOW patterns, then the four MID patterns, and rates everything else HIGH. Each two-class
 * expression pairs two lookaheads, which reject text made from only one of the sets, with a
 * character class limited to the union of both sets, so it matches text that uses both sets and
 * nothing else.
 */
package com.hikvision.master.login.bussiness;

import android.text.TextUtils;

import com.hikvision.master.Constants;
import com.hikvision.master.util.RegExpUtil;
import com.hikvision.master.widget.PasswordLevelView.Level;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 密码强度计算
 * 
 *
 */
public class PswdLevelBusiness
{

    /**
     * Created on the first getIns call and kept afterwards; creation and lookup are both guarded
     * by syncObj.
     */
    private static PswdLevelBusiness instance;

    private static final String TAG = PswdLevelBusiness.class.getSimpleName();

    /**
     * Used to synchronized
     */
    private static final Object syncObj = new Object();

    /**
     * 密码包含两种字符正则表达式：数字和小写
     */
    private static final String REG_NUM_AND_LOWWER_CHAR = "^(?![a-z]+$)(?![0-9]+$)[0-9a-z]+$";

    /**
     * 密码包含两种字符正则表达式：数字和大写
     */
    private static final String REG_NUM_AND_HIGHER_CHAR = "^(?![0-9]+$)(?![A-Z]+$)[0-9A-Z]+$";

    /**
     * 密码包含两种字符正则表达式：小写和大写
     */
    private static final String REG_HIGHER_AND_LOWWER_CHAR = "^(?![A-Z]+$)(?![a-z]+$)[a-zA-Z]+$";

    /**
     * 密码包含两种字符正则表达式：数字和特殊字符
     */
    private static final String REG_NUM_AND_SPECIAL_CHAR = "^(?![0-9]+$)(?![~`! \\\\@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`! \\\\@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、0-9]+$";

    /**
     * 密码包含两种字符正则表达式：大写和特殊字符
     */
    private static final String REG_SPECIAL_AND_HIGHER_CHAR = "^(?![A-Z]+$)(?![~`! \\\\@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`! \\\\@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、A-Z]+$";

    /**
     * 密码包含两种字符正则表达式：小写和特殊字符
     */
    private static final String REG_SPECIAL_AND_LOWWER_CHAR = "^(?![a-z]+$)(?![~`! \\\\@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`! \\\\@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、a-z]+$";

    /**
     * Shared scratch buffer for getReverseStr. Every caller reuses it, so its content is valid
     * only until the next reversal.
     */
    private static final StringBuffer sbuffer = new StringBuffer();

    private PswdLevelBusiness()
    {
    }

    /**
     * get the instance
     * @return
     */
    public static PswdLevelBusiness getIns()
    {
        synchronized (syncObj)
        {
            if (instance == null)
            {
                instance = new PswdLevelBusiness();
            }
            return instance;
        }
    }

    /**
     * 根据用户名和密码计算密码强度
     * @param userName
     * @param pswd
     * @return
     */
    public Level calculatePswdLevel(String userName, String pswd)
    {
        // Starts at DANGEROUS, and each branch below overwrites it. isEmpty runs first, so a null
        // password is rejected before its length is read. A null user name reverses to "llun",
        // because StringBuffer appends the text null.
        Level pswdLevel = Level.DANGEROUS;
        // 如果为空或者少于8位或者与用户名相同或者与用户名倒序相同，或者只包含一种字符（数字、小写字母、大写字母或特殊字符）则为危险
        if (TextUtils.isEmpty(pswd) || (pswd.length() < 8) || pswd.equals(userName) || pswd.equals(getReverseStr(userName))
                || RegExpUtil.isNum(pswd) || RegExpUtil.isHigherEngCharater(pswd) || RegExpUtil.isLowwerEngCharater(pswd) || RegExpUtil.isSpecialChar(pswd))
        {
            pswdLevel = Level.DANGEROUS;
        }
        else
        {
            // 如果只包含数字和小写字母，或只包含数字和大写字母，为 低
            if (8 <= pswd.length() && isPswdLevelLow(pswd))
            {
                // Example: with user name admin, "abc12345" has eight characters made of digits
                // and lowercase letters only. If RegExpUtil flags none of it, it lands here as
                // LOW.
                pswdLevel = Level.LOW;
            }
            // 如果只包含特殊字符和数字、大写或小写字母之一，或只包含大小写字母，为 中
            else if (8 <= pswd.length() && isPswdLevelMid(pswd))
            {
                // Example: "Abcdefgh" fails both LOW patterns but matches upper plus lower, giving
                // MID; "12345!@#" matches digits plus special characters.
                pswdLevel = Level.MID;
            }
            else
            {
                // Reached when no two-class pattern matches. Examples are "Abc12345!", which mixes
                // three or more sets, or a password containing a character outside every listed
                // set.
                pswdLevel = Level.HIGH;
            }
        }
        return pswdLevel;
    }

    /**
     * 根据密码级别的数值返回对应的字符串值
     * @param levelInt 密码级别
     * @return
     */
    public String getLevelStrByValue(int levelInt)
    {
        String levelStr;
        switch (levelInt)
        {
            case 1:
                levelStr = Constants.PswdLevel.LEVEL_MID_STR;
                break;
            case 2:
                levelStr = Constants.PswdLevel.LEVEL_HIGH_STR;
                break;
            // Any value other than 1 or 2, including 0, negatives and 3, falls back to the low
            // string.
            default:
                levelStr = Constants.PswdLevel.LEVEL_LOW_STR;
                break;
        }
        return levelStr;
    }

    /**
     * 判断密码强度是否为低
     * @param pswd
     * @return
     */
    private boolean isPswdLevelLow(String pswd)
    {
        boolean result = false;
        Pattern pattern = null;
        Matcher matcher = null;
        // "abc12345" matches here. "ABC12345" fails and is caught by the uppercase-and-digit
        // pattern next.
        pattern = Pattern.compile(REG_NUM_AND_LOWWER_CHAR);
        matcher = pattern.matcher(pswd.toString());
        if (matcher.matches())
        {
            result = true;
        }
        else
        {
            pattern = Pattern.compile(REG_NUM_AND_HIGHER_CHAR);
            matcher = pattern.matcher(pswd.toString());
            if (matcher.matches())
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断密码强度是否为中
     * @param pswd
     * @return
     */
    private boolean isPswdLevelMid(String pswd)
    {
        boolean result = false;
        Pattern pattern = null;
        Matcher matcher = null;
        // Patterns are tried in order, and the first full match wins. Each one allows exactly two
        // of the four disjoint sets, so at most one can match a given password and the order does
        // not change the result.
        pattern = Pattern.compile(REG_NUM_AND_SPECIAL_CHAR);
        matcher = pattern.matcher(pswd.toString());
        if (matcher.matches())
        {
            result = true;
        }
        else
        {
            pattern = Pattern.compile(REG_SPECIAL_AND_HIGHER_CHAR);
            matcher = pattern.matcher(pswd.toString());
            if (matcher.matches())
            {
                result = true;
            }
            else
            {
                pattern = Pattern.compile(REG_SPECIAL_AND_LOWWER_CHAR);
                matcher = pattern.matcher(pswd.toString());
                if (matcher.matches())
                {
                    result = true;
                }
                else
                {
                    pattern = Pattern.compile(REG_HIGHER_AND_LOWWER_CHAR);
                    matcher = pattern.matcher(pswd.toString());
                    if (matcher.matches())
                    {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取字符串的头尾翻转后的内容
     * @param text：原字符串
     * @return：翻转后的字符串
     */
    private String getReverseStr(String text)
    {
        // Clearing first drops the previous call's text; without it, the reversal would include
        // earlier user names. Example: "admin" becomes "nimda".
        sbuffer.setLength(0);
        return sbuffer.append(text).reverse().toString();
    }

}
