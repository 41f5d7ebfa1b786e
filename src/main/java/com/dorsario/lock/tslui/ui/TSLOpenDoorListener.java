/*
 * Receives a door-open result: the response, or an error code and description.
 */
package com.dorsario.lock.tslui.ui;

import com.dorsario.lock.library.Response;

public interface TSLOpenDoorListener {

    void onSuccess(Response response);

    void onFailure(int errorCode, String description);

}
