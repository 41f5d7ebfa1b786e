/*
 * Builds on/off frames whose operation code and status both follow the same flag. The layout is
 * operation code, uuid, secret, name, current timestamp, status, payload and a caller-supplied
 * extra.
 */
package com.dorsario.lock.library.request;

import android.text.TextUtils;

import com.dorsario.lock.library.Request;

public class ToggleRequest extends Request {

	private final boolean status;

	public ToggleRequest(String uuid, String secret, String name, boolean on, String extra) {
		// Example: on=true gives operation "08" and status "01"; on=false gives "09" and "00".
		super(uuid, on ? "08" : "09");
		this.setSecret(secret);
		this.status = on;
		this.name = name;
		this.extra = extra;
	}

	private final String name;
	private final String extra;

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(64);
		stringBuilder.append(getOperationCode())
				.append(this.getUUID())
				.append(getSecret())
				.append(this.getName())
				.append(formatTimestamp())
				.append(this.getStatusCode())
				.append(getPayload())
				.append(this.extra);
		return stringBuilder.toString();
	}

	public String getStatusCode() {
		return status ? "01" : "00";
	}

	// Falls back to the secret when no name was given.
	public String getName() {
		return TextUtils.isEmpty(name) ? getSecret() : name;
	}
}
