package applog.api;

import ic.AppLogFactory;
import ic.StringUtils;

import l.q0_2;

/**
 * Looks up AppLogApi instances by name.
 */
public final class AppLogInstances {

    public static @q0_2
    AppLogApi getInstanceByName(String name) {
        // When StringUtils.isEmpty is true for name, this returns null without asking
        // AppLogFactory.
        return StringUtils.isEmpty(name) ? null : AppLogFactory.getInstance(name);
    }
}
