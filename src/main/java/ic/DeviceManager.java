package ic;

import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The device's ids, kept in the instance's SharedPreferences: the udids made on the device, and
 * the ids that the server issued at registration.
 */
public class DeviceManager {

    private final SharedPreferences sp;

    public DeviceManager(SharedPreferences sp) {
        this.sp = sp;
    }

    public String getClientUdid() {
        return localId("client_udid");
    }

    public String getOpenUdid() {
        return localId("openudid");
    }

    public String getUdid() {
        return localId("udid");
    }

    public String getDeviceId() {
        return sp.getString("device_id", "");
    }

    public String getInstallId() {
        return sp.getString("install_id", "");
    }

    public String getSsid() {
        return sp.getString("ssid", "");
    }

    public boolean isNewUser() {
        return sp.getBoolean("new_user", false);
    }

    /**
     * Keeps the ids of the server's registration answer.
     */
    void update(JSONObject answer) {
        sp.edit().putString("device_id", answer.optString("device_id"))
                .putString("install_id", answer.optString("install_id"))
                .putString("ssid", answer.optString("ssid"))
                .putBoolean("new_user", answer.optBoolean("new_user")).apply();
    }

    /**
     * Forgets the server's ids, so that the next start registers anew.
     */
    void clear() {
        sp.edit().remove("device_id").remove("install_id").remove("ssid").remove("new_user").apply();
    }

    private synchronized String localId(String key) {
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(key, id).apply();
        }
        return id;
    }
}
