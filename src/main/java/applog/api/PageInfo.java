/*
 * Describes a page through its title, its path and a JSONObject of properties.
 */
package applog.api;

import org.json.JSONObject;

public interface PageInfo {
    String title();

    JSONObject properties();

    String path();
}
