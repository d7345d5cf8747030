package vb;

import org.json.JSONObject;

/**
 * Receives the data of a deep link that the app activated.
 */
public interface LinkListener {

    void onLinkData(JSONObject data);
}
