/*
 * Builds operation "12" frames: operation code, uuid, the secret twice, the current timestamp and
 * the payload.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class TwelveRequest extends Request {

	public TwelveRequest(String uuid) {
		super(uuid, "12");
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
		// A new Date on each call, so the timestamp is taken when the frame is built.
		return yearMonthDayTimeFormat.format(new Date());
	}
}
