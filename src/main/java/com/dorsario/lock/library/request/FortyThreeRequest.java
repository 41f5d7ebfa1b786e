/*
 * Builds operation "43" frames: operation code, uuid, the secret twice, the current timestamp and
 * the payload, concatenated with no separators.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class FortyThreeRequest extends Request {

	public FortyThreeRequest(String uuid) {
		super(uuid, "43");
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
		// A new Date is read on every call, so building the same request twice can give two
		// different timestamps.
		return yearMonthDayTimeFormat.format(new Date());
	}
}
