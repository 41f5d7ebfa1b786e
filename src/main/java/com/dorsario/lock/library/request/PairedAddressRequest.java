/*
 * Builds operation "05" frames addressed by the pairing data in the cipher-to-key entity rather
 * than by the uuid argument. The address index is read from the entity at construction. The frame
 * puts that index after the timestamp and ends with the base payload followed by the caller's
 * payload string.
 */
package com.dorsario.lock.library.request;

import com.dorsario.lock.library.Request;

import java.util.Date;

public class PairedAddressRequest extends Request
{
	private final String payload;

	private final String addressIndex;

	private final String lockCategory;

	public PairedAddressRequest(String uuid, String payload)
	{
		super(uuid, "05");
		this.payload = payload;
		// Read once here, so getCipherToKeyEntity() must already return a non-null entity when the
		// constructor runs, and later changes to the entity are not picked up.
		this.addressIndex = getCipherToKeyEntity().getmAddressIndex();
		this.lockCategory = getCipherToKeyEntity().getmLockCategroy();
	}

	@Override
	protected String buildPlainData()
	{
		StringBuilder stringBuilder = new StringBuilder(64);
		// getPayload() is the inherited payload; this.payload is the separate string passed to the
		// constructor, appended after it.
		stringBuilder.append(getOperationCode()).append(getUUID()).append(getSecret()).append(formatTimestamp()).append(getAddressIndex()).append(getPayload()).append(this.payload);
		return stringBuilder.toString();
	}

	public String getAddressIndex()
	{
		return this.addressIndex;
	}

	@Override
	protected String formatTimestamp()
	{
		return yearMonthDayTimeFormat.format(new Date());
	}

	@Override
	public String getUUID()
	{
		// The constructor's uuid is ignored; the id field is the entity's pair address.
		return getCipherToKeyEntity().getmPairAddress();
	}
}
