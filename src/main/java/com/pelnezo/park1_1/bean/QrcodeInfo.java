/*
 * Same fields as CodeInfo but no accessors, so only reflective parsing such as Gson fills them.
 */
package com.pelnezo.park1_1.bean;

import java.util.List;

/**
 * 二维码定位信息（Gson解析getQrCodeInfo的Params）
 */
public class QrcodeInfo {

	private String searchLat;

	private String searchLong;

	private int sFloorId;

	private int eFloorId;

	private List<List<Double>> route;
}
