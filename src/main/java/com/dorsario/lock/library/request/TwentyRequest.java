/*
 * A ValueRequest fixed to operation "20"; the frame layout comes entirely from ValueRequest.
 */
package com.dorsario.lock.library.request;

public class TwentyRequest extends ValueRequest {
	public TwentyRequest(String uuid, String value) {
		super("20", uuid, value);
	}
}
