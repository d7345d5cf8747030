package applog.api;

import l.q0_2;

/**
 * Exposes a SIM id and an IMSI as plain strings.
 */
public interface SimInfo {

    @q0_2
    String getSimId();

    @q0_2
    String getImsi();
}
