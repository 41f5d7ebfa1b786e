/*
 * Builds operation "19" frames: operation code, uuid, secret, current timestamp, six zeros, the
 * payload, then a fixed run of zeros.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class NineteenRequest extends Request {

	public NineteenRequest(String uuid) {
		super(uuid, "19");
	}

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(84);
		stringBuilder.append(getOperationCode())
				.append(getUUID())
				.append(getSecret())
				.append(formatTimestamp())
				.append("000000")
				.append(getPayload())
				.append("000000000000000000000000000000000000");
		return stringBuilder.toString();
	}

	@Override
	protected String formatTimestamp() {
		return yearMonthDayTimeFormat.format(new Date());
	}
}
