/*
 * Supplies extra string headers for a given ParamsLevel, and may return null instead of a map.
 */
package applog.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public interface HeaderProvider {

    @Nullable
    HashMap<String, String> getHeaders(@NonNull ParamsLevel level);
}
