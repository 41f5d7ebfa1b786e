/*
 * Builds the plain-text frame for operation "17": operation code, uuid, secret, current timestamp,
 * a six-character status chosen by the enabled flag, the payload, then a fixed run of zeros.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class BooleanRequest extends Request {

	private final boolean enabled;

	public BooleanRequest(String uuid, boolean enabled) {
		super(uuid, "17");
		this.enabled = enabled;
	}

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(48);
		stringBuilder.append(getOperationCode())
				.append(getUUID())
				.append(getSecret())
				.append(formatTimestamp())
				.append(this.getStatusCode())
				.append(getPayload())
				.append("000000000000000000000000000000000000");
		return stringBuilder.toString();
	}

	public String getStatusCode() {
		// Both results are six characters long, so the payload and the zero run that follow always
		// start at the same offset whichever way enabled is set.
		return this.enabled ? "022144" : "000000";
	}

	@Override
	protected String formatTimestamp() {
		return yearMonthDayTimeFormat.format(new Date());
	}
}
