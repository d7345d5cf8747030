package applog.api;

import l.o0_2;

import org.json.JSONObject;

/**
 * Deprecated, yet still set by setJsonCallback and returned by getJsonCallback.
 */
@Deprecated
public interface JsonCallback {

    void onResult(@o0_2 JSONObject jsonObject);
}
