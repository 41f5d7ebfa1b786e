/*
 * Builds operation "07" frames in the double-secret layout, but takes the id field from the
 * entity's pair address instead of the uuid argument.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class PairedSevenRequest extends Request {

	public PairedSevenRequest(String uuid) {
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

	@Override
	public String getUUID() {
		// Looked up on each call, so the frame uses the pair address current at build time.
		return getCipherToKeyEntity().getmPairAddress();
	}
}
