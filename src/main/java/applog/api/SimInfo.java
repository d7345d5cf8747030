/*
 * Exposes a SIM id and an IMSI, either of which may be null.
 */
package applog.api;

import androidx.annotation.Nullable;

public interface SimInfo {

    @Nullable
    String getSimId();

    @Nullable
    String getImsi();
}
