package applog.api;

import java.util.Map;

/**
 * Set through setParamsProvider and read back by getParamsProvider.
 */
public interface ParamsProvider {

    /**
     * Gets the custom parameters.
     *
     * @return The parameters.
     */
    Map<String, String> getParams();
}
