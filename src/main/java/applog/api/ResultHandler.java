package applog.api;

import l.o0_2;
import l.q0_2;

public interface ResultHandler {

    /**
     * Handles the result.
     *
     * @param result The result.
     */
    @l.d_2
    void onResult(@o0_2 Result result);

    /**
     * Immutable holder: value is final and assigned only in the constructor.
     */
    final class Result {
        /**
         * The result value.
         */
        @q0_2
        public final String value;

        public Result(@q0_2 String value) {
            this.value = value;
        }
    }
}
