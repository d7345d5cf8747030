package applog.api;

import java.util.HashMap;

import l.o0_2;
import l.q0_2;

public interface HeaderProvider {

    /**
     * Returns headers for the requested ParamsLevel, with string values only.
     */
    @q0_2
    HashMap<String, String> getHeaders(@o0_2 ParamsLevel level);
}
