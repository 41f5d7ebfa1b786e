/*
 * Builds operation "05" frames that end with the target address with its colons removed and then
 * "####". getBody adds the same four-character suffix as EncodedRequest and returns bytes. The
 * address keeps its colons for getTargetAddress.
 */
package com.dorsario.lock.library.request;

import android.util.Log;

import com.dorsario.lock.library.Request;
import com.dorsario.lock.library.TslBluetoothManager;

import java.util.Date;

public class TargetAddressRequest extends Request
{
	private String extra;

	private String address;

	public TargetAddressRequest(String uuid, String address)
	{
		super(uuid, "05");
		// Stored unchanged, colons included; only buildPlainData strips them.
		this.address = address;
	}

	@Override
	public byte[] getBody()
	{
		char br = 0x0b;
		char op = '|';
		char de = '}';
		char pd = '~';
		String prefix = buildPlainData();
		String sufix = String.valueOf(br) + String.valueOf(op) + String.valueOf(de) + String.valueOf(pd);
		prefix += sufix;

		if (TslBluetoothManager.DEBUG_LOG())
		{
			Log.i("BluetoothGatt", "sendData after encode: " + prefix);
		}

		return prefix.getBytes();
	}

	@Override
	protected String buildPlainData()
	{
		StringBuilder stringBuilder = new StringBuilder(64);
		// Example: "11:22:33:44:55:66" becomes "112233445566####". A null extra appends "null",
		// and a null address throws here.
		stringBuilder.append(getOperationCode()).append(getUUID()).append(getSecret()).append(formatTimestamp()).append(getExtra()).append(getPayload()).append(this.address.replace(":", ""))
				.append("####");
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

	@Override
	public String getTargetAddress()
	{
		// Returns the address as given, colons still in place, not the stripped form used in the
		// frame.
		return this.address;
	}
}
