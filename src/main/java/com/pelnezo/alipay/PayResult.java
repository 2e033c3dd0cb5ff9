/*
 * Parses a payment result string of semicolon-separated key={value} parts. It keeps the values of
 * resultStatus and result, and leaves both null for empty input.
 */
package com.pelnezo.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}，取其中的resultStatus和result
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			int start = resultParam.indexOf("={");
			// Parts not shaped as key={value} are skipped; other keys such as memo are parsed but
			// dropped.
			if (start < 0 || !resultParam.endsWith("}")) {
				continue;
			}
			String key = resultParam.substring(0, start);
			// For example, resultStatus={abc} yields the key resultStatus and the value abc.
			String value = resultParam.substring(start + 2, resultParam.length() - 1);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
