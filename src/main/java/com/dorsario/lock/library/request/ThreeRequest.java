/*
 * Builds operation "03" frames: operation code, uuid, secret, current timestamp, six zeros, then
 * the payload.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class ThreeRequest extends Request {

	public ThreeRequest(String uuid) {
		super(uuid, "03");
	}

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(48);
		stringBuilder.append(getOperationCode())
				.append(getUUID())
				.append(getSecret())
				.append(formatTimestamp())
				.append("000000")
				.append(getPayload());
		return stringBuilder.toString();
	}

	@Override
	protected String formatTimestamp() {
		return yearMonthDayTimeFormat.format(new Date());
	}
}
