/*
 * Produces a fixed frame that does not depend on the uuid it was given. It is built from a leading
 * "8", zero-filled and fixed digit fields, the current timestamp and a trailing 9. getBody then
 * adds four marker characters and returns the whole string as bytes.
 */
package com.dorsario.lock.library.request;

import android.util.Log;

import com.dorsario.lock.library.Request;
import com.dorsario.lock.library.TslBluetoothManager;

import java.util.Date;

public class EncodedRequest extends Request {

	public EncodedRequest(String uuid) {
		super(uuid, "89");
	}

	@Override
	public byte[] getBody() {
		char br = 0x0b;
		char op = '|';
		char de = '}';
		char pd = '~';
		String prefix = buildPlainData();
		// The suffix is a vertical tab (0x0b) followed by '|', '}' and '~', added after the plain
		// data.
		String sufix = String.valueOf(br) + String.valueOf(op)
				+ String.valueOf(de) + String.valueOf(pd);
		prefix += sufix;

		if (TslBluetoothManager.DEBUG_LOG()) {
			Log.i("BluetoothGatt", "sendData after encode: " + prefix);
		}

		// getBytes() with no argument encodes with the platform default charset.
		return prefix.getBytes();
	}

	@Override
	protected String buildPlainData() {
		StringBuilder stringBuilder = new StringBuilder(48);
		stringBuilder
				.append("8")
				.append("000000000000")
				.append("000000000000")
				.append("123456")
				.append("123456")
				.append(formatTimestamp())
				.append(9);
		return stringBuilder.toString();
	}

	@Override
	protected String formatTimestamp() {
		return yearMonthDayTimeFormat.format(new Date());
	}

	@Override
	public String getUUID() {
		// Ignores the uuid passed to the constructor and always returns this fixed string.
		return "000000000000000000000000";
	}
}
