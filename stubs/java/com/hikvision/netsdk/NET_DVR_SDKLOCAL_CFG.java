/*
 * Stand-in for the device SDK (com.hikvision.netsdk): local settings of the SDK.
 */
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG {
    public byte byEnableAbilityParse;
}
