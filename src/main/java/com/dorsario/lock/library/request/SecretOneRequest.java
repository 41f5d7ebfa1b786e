/*
 * Builds operation "01" frames with a caller-supplied secret and value. The layout is operation
 * code, uuid, secret, value, current timestamp, payload.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class SecretOneRequest extends Request {

	private final String value;

	public SecretOneRequest(String uuid, String secret, String value) {
		super(uuid, "01");
		// The secret is set before the value is stored; both must be in place before
		// buildPlainData runs.
		this.setSecret(secret);
		this.value = value;
	}

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(48);
		stringBuilder.append(getOperationCode())
				.append(getUUID())
				.append(getSecret())
				.append(getValue())
				.append(formatTimestamp())
				.append(getPayload());
		return stringBuilder.toString();
	}

	public String getValue() {
		return this.value;
	}

	@Override
	protected String formatTimestamp() {
		return yearMonthDayTimeFormat.format(new Date());
	}
}
