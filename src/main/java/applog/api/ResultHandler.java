package applog.api;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResultHandler {

    /**
     * Handles the result.
     *
     * @param result The result.
     */
    @AnyThread
    void onResult(@NonNull Result result);

    /**
     * Immutable holder: value is final and assigned only in the constructor.
     */
    final class Result {
        /**
         * The result value.
         */
        @Nullable
        public final String value;

        public Result(@Nullable String value) {
            this.value = value;
        }
    }
}
