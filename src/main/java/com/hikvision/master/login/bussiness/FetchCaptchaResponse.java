/*
 * Read-only holder for the captcha response. Nothing here assigns the fields, so any that were
 * never filled read as 0 or null.
 */
package com.hikvision.master.login.bussiness;

/**
 * fetchCaptcha 返回数据: {Status, Description, Params{captcha, captchaKey}}
 */
public class FetchCaptchaResponse {
    private int Status;
    private String Description;
    private Params Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * Can be null when the response carried no Params, so check it before calling its getters.
     */
    public Params getParams() {
        return Params;
    }

    public static class Params {
        /** 验证码 */
        private String captcha;
        /** 验证码key */
        private String captchaKey;

        public String getCaptcha() {
            return captcha;
        }

        public String getCaptchaKey() {
            return captchaKey;
        }
    }
}
