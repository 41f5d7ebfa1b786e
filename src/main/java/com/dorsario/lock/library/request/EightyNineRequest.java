/*
 * Builds operation "89" frames in the same layout as the other double-secret requests, except that
 * the secret comes from the constructor argument.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class EightyNineRequest extends Request {

	public EightyNineRequest(String uuid, String secret) {
		super(uuid, "89");
		// Set here so the secret is already in place when buildPlainData later appends it twice.
		this.setSecret(secret);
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
