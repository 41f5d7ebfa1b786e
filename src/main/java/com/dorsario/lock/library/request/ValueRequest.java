/*
 * Builds frames that carry a caller-supplied value after the timestamp, then the payload and a
 * fixed run of zeros. The three-argument constructor lets subclasses choose the operation code.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class ValueRequest extends Request {

	public ValueRequest(String operation, String uuid, String value) {
		super(uuid, operation);
		this.value = value;
	}

	public final String value;

	/**
	 * Uses operation "21"; EighteenRequest and TwentyRequest go through the three-argument
	 * constructor instead.
	 */
	public ValueRequest(String uuid, String value) {
		super(uuid, "21");
		this.value = value;
	}

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(84);
		stringBuilder.append(getOperationCode())
				.append(this.getUUID())
				.append(getSecret())
				.append(formatTimestamp())
				.append(getValue())
				.append(getPayload())
				.append("000000000000000000000000000000000000");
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
