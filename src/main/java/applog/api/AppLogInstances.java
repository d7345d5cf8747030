/*
 * Resolves an AppLogApi by name through AppLogFactory. It returns null without a lookup when
 * StringUtils.isEmpty holds for the name.
 */
package applog.api;

import androidx.annotation.Nullable;

import ic.AppLogFactory;
import ic.StringUtils;

public final class AppLogInstances {

    public static @Nullable
    AppLogApi getInstanceByName(String name) {
        return StringUtils.isEmpty(name) ? null : AppLogFactory.getInstance(name);
    }
}
