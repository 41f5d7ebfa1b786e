/*
 * A ValueRequest fixed to operation "18"; the frame layout comes entirely from ValueRequest.
 */
package com.dorsario.lock.library.request;

public class EighteenRequest extends ValueRequest {
	public EighteenRequest(String uuid, String value) {
		super("18", uuid, value);
	}
}
