package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the face-verification server: issues certify ids to the app id it was started
 * with, answers the face check of an id it issued with the liveness outcome it was started with,
 * and keeps reports. Ids it did not issue are refused with code 400002, other app ids with 400001.
 */
public class FaceServer extends StubHttpServer {

    private final String appId;
    private final boolean livenessPasses;
    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> reports = new ArrayList<>();

    public FaceServer(String appId, boolean livenessPasses) {
        this.appId = appId;
        this.livenessPasses = livenessPasses;
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    protected String handle(String path, String body) throws Exception {
        Map<String, String> form = parseForm(body);
        JSONObject answer = new JSONObject().put("code", "200000");
        if (path.endsWith("/certifyId")) {
            if (!appId.equals(form.get("appId"))) {
                return answer.put("code", "400001").put("msg", "unknown appId").toString();
            }
            String certifyId = UUID.randomUUID().toString().replace("-", "");
            issued.add(certifyId);
            return answer.put("data", new JSONObject().put("certifyId", certifyId)).toString();
        }
        if (!issued.contains(form.get("certifyId"))) {
            return answer.put("code", "400002").put("msg", "unknown certifyId").toString();
        }
        if (path.endsWith("/check")) {
            return answer.put("data", new JSONObject().put("passed", livenessPasses)).toString();
        }
        if (path.endsWith("/report")) {
            synchronized (this) {
                reports.add(form);
            }
            return answer.toString();
        }
        return answer.put("code", "404000").toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
