/*
 * Process-wide registry of AppLog instances keyed by app id. Each instance's init registers it,
 * getInstance looks one up, and all returns a snapshot list. Registering an id again replaces the
 * earlier instance.
 */
package ic;

import applog.api.AppLogApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The initialised instances, by app id.
 */
public final class AppLogFactory {

    private static final Map<String, AppLogApi> INSTANCES = new ConcurrentHashMap<>();

    private AppLogFactory() {
    }

    public static AppLogApi getInstance(String appId) {
        return INSTANCES.get(appId);
    }

    static void register(String appId, AppLogApi instance) {
        INSTANCES.put(appId, instance);
    }

    static List<AppLogApi> all() {
        return new ArrayList<>(INSTANCES.values());
    }
}
