package applog.api;

import l.o0_2;
import l.q0_2;

/**
 * A getter and setter pair for a single string identifier.
 */
public interface IdentifierStore {

    @q0_2
    String getIdentifier();

    void setIdentifier(@o0_2 String did);
}
