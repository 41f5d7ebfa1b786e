/*
 * Builds operation "16" frames that carry part of the lock's MAC address where other requests put
 * a timestamp, followed by zero fill.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

public class MacRequest extends Request {

	public MacRequest(String uuid) {
		super(uuid, "16");
	}

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(84);
		stringBuilder.append(getOperationCode())
				.append(getUUID())
				.append(getSecret())
				.append(this.getLockMacAddress().replace(":", "").substring(2))
				.append("000000")
				.append(getPayload())
				.append("000000000000000000000000000000000000");
		return stringBuilder.toString();
	}
}
