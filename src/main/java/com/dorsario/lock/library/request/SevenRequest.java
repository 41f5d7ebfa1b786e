/*
 * Builds operation "07" frames: operation code, uuid, the secret twice, the current timestamp and
 * the payload.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class SevenRequest extends Request {

	public SevenRequest(String uuid) {
		super(uuid, "07");
	}

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(48);
		stringBuilder.append(getOperationCode())
				.append(getUUID())
				.append(getSecret())
				.append(getSecret())
				.append(formatTimestamp())
				.append(getPayload());
		return stringBuilder.toString();
	}

	@Override
	protected String formatTimestamp() {
		return yearMonthDayTimeFormat.format(new Date());
	}

}
