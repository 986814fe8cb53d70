/*
 * Bridge handler given JSON data plus a callback for replying with JSON.
 */
package com.brisania.jsbridge;

import org.json.JSONObject;

public interface JSBridgeHandler {
    void hanlder(JSONObject data, JSBridgeCallback callback);
}
