/*
 * Stand-in for the device SDK (com.hikvision.netsdk): answer sizes of an XML (ISAPI) exchange.
 */
package com.hikvision.netsdk;

/**
 * Only the two sizes here; the SDK's class also carries the answer and status buffers themselves.
 */
public class NET_DVR_XML_CONFIG_OUTPUT {
    public int dwOutBufferSize;
    public int dwStatusSize;
}
