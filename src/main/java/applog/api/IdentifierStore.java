/*
 * Reads and writes one identifier string; the getter may return null, and the setter takes only
 * non-null values.
 */
package applog.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IdentifierStore {

    @Nullable
    String getIdentifier();

    void setIdentifier(@NonNull String did);
}
