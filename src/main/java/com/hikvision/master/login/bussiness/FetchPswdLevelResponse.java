/*
 * Read-only holder for the password-level response. Nothing here assigns the fields, so unfilled
 * ones read as 0 or null.
 */
package com.hikvision.master.login.bussiness;

/**
 * fetchPasswordLevel 返回数据: {Status, Description, Params{platformPasswordLevel}}
 */
public class FetchPswdLevelResponse {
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
     * Can be null when Params was absent, so check it before reading the level.
     */
    public Params getParams() {
        return Params;
    }

    public static class Params {
        /** 平台要求的密码强度: 0 低, 1 中, 2 高 */
        private int platformPasswordLevel;

        public int getPlatformPasswordLevel() {
            return platformPasswordLevel;
        }
    }
}
