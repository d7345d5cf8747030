package ic;

import java.util.Map;

/**
 * A source of header fields that the SDK adds to every header it builds.
 */
public interface HeaderSource {

    Map<String, Object> getHeaderInfo();
}
