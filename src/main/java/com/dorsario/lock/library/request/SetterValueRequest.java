/*
 * Builds operation "05" frames: operation code, uuid, secret, current timestamp, an optional extra
 * set through setExtra, the payload, then the address given at construction.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class SetterValueRequest extends Request
{
	private String extra;

	private final String address;

	public SetterValueRequest(String uuid, String address)
	{
		super(uuid, "05");
		this.address = address;
	}

	@Override
	protected String buildPlainData()
	{
		StringBuilder stringBuilder = new StringBuilder(64);
		// If setExtra was never called, StringBuilder appends the text "null" in the extra slot.
		stringBuilder.append(getOperationCode()).append(getUUID()).append(getSecret()).append(formatTimestamp()).append(getExtra()).append(getPayload()).append(this.address);
		return stringBuilder.toString();
	}

	public String getExtra()
	{
		return extra;
	}

	@Override
	protected String formatTimestamp()
	{
		return yearMonthDayTimeFormat.format(new Date());
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}
}
