/*
 * Callback through which a bridge handler returns a JSON object result.
 */
package com.brisania.jsbridge;

import org.json.JSONObject;

public interface JSBridgeCallback {
    void callBack(JSONObject jsonObject);
}
