/*
 * Fixes the accepted and refused inputs of the TxtUtil validators, and of StringUtil's MD5 and
 * empty checks; each case is a single call with a fixed answer.
 */
package com.hikvision.master.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TxtUtilTest {

    @Test
    public void serverAddressAndPort() {
        assertTrue(TxtUtil.isNetAdderss("10.0.0.1"));
        assertTrue(TxtUtil.isNetAdderss("platform.example.com"));
        assertFalse(TxtUtil.isNetAdderss("256.1.1.1"));
        assertFalse(TxtUtil.isNetAdderss("host name"));
        // Empty input is not an address.
        assertFalse(TxtUtil.isNetAdderss(""));
        assertTrue(TxtUtil.isPort("443"));
        assertTrue(TxtUtil.isPort("65535"));
        // Ports exclude 0 and stop at 65535, as the next line shows.
        assertFalse(TxtUtil.isPort("0"));
        assertFalse(TxtUtil.isPort("65536"));
        assertFalse(TxtUtil.isPort("80a"));
    }

    @Test
    public void mobileNameAndIdCard() {
        assertTrue(TxtUtil.isMobile("13800138000"));
        assertFalse(TxtUtil.isMobile("1380013800"));
        assertFalse(TxtUtil.isMobile("23800138000"));
        assertTrue(TxtUtil.isChinese("张三"));
        assertFalse(TxtUtil.isChinese("张3"));
        assertTrue(TxtUtil.isIDCard("11010519491231002X"));
        // Same first 17 characters as the valid number but a different last one, so the check
        // covers more than length and digits.
        assertFalse(TxtUtil.isIDCard("110105194912310021"));
    }

    @Test
    public void md5IsLowerCaseHexAsTheServerCompares() {
        // Expects the digest as 32 lower-case hex characters; an upper-case result would fail.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtil.MD5Encrypt("123456"));
        assertTrue(StringUtil.isStrEmpty(null));
        assertTrue(StringUtil.isStrEmpty(""));
        // A single space is not empty: the check does no trimming.
        assertFalse(StringUtil.isStrEmpty(" "));
    }
}
