/*
 * Stand-in for the device SDK (com.hikvision.netsdk): request of an XML (ISAPI) exchange.
 */
package com.hikvision.netsdk;

public class NET_DVR_XML_CONFIG_INPUT {
    /** Method and path, e.g. "PUT /ISAPI/...". */
    public byte[] lpRequestUrl = new byte[1024];
    public int dwRequestUrlLen;
    public byte[] lpInBuffer = new byte[10 * 1024];
    public int dwInBufferSize;
}
