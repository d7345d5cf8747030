package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for the analytics collection server. It registers devices (one device id per
 * client_udid, new_user only the first time), keeps every body it is sent under the last part of
 * its path (device_register, app_log, abtest_config, profile, id_bind, debug), serves the A/B
 * configs it was started with, and answers profile and bind calls of registered devices only
 * (code 0; code 1 for a device it does not know).
 */
public class CollectionServer extends StubHttpServer {

    private final JSONObject abConfigs;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final AtomicLong nextId = new AtomicLong(7000000000L);

    public CollectionServer(JSONObject abConfigs) {
        this.abConfigs = abConfigs;
    }

    /**
     * The bodies received on one path, oldest first.
     */
    public synchronized List<JSONObject> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
    }

    @Override
    protected synchronized String handle(String path, String body) throws Exception {
        String[] parts = path.split("/");
        String kind = parts[parts.length - 1];
        JSONObject request = new JSONObject(body);
        received.computeIfAbsent(kind, key -> new ArrayList<>()).add(request);
        JSONObject header = request.optJSONObject("header");
        JSONObject answer = new JSONObject().put("message", "success");
        switch (kind) {
            case "device_register":
                String udid = header.getString("client_udid");
                JSONObject device = devices.get(udid);
                boolean newUser = device == null;
                if (newUser) {
                    device = new JSONObject().put("device_id", String.valueOf(nextId.incrementAndGet()))
                            .put("install_id", String.valueOf(nextId.incrementAndGet()))
                            .put("ssid", UUID.randomUUID().toString());
                    devices.put(udid, device);
                }
                return new JSONObject(device.toString()).put("new_user", newUser).toString();
            case "abtest_config":
                return answer.put("data", abConfigs).toString();
            case "profile":
            case "id_bind":
                if (header == null || !known(header.optString("device_id"))) {
                    return answer.put("code", 1).put("message", "unknown device").toString();
                }
                return answer.put("code", 0).put("data", request.optJSONObject("ids")).toString();
            default:
                return answer.toString();
        }
    }

    private boolean known(String deviceId) {
        for (JSONObject device : devices.values()) {
            if (device.optString("device_id").equals(deviceId)) {
                return true;
            }
        }
        return false;
    }
}
