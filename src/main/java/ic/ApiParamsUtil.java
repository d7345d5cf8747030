package ic;

import android.net.Uri;

import applog.api.ParamsLevel;
import applog.api.ParamsProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The common params that an app adds to its own requests.
 */
public class ApiParamsUtil {

    private final AppLogImpl appLog;

    public ApiParamsUtil(AppLogImpl appLog) {
        this.appLog = appLog;
    }

    /**
     * L0: the app and device ids; L1: every plain header field. A field without a value is left
     * out. withCustom adds the ParamsProvider's params.
     */
    public Map<String, String> commonParams(ParamsLevel level, boolean withCustom) {
        Map<String, String> params = new HashMap<>();
        JSONObject header = appLog.getHeader();
        if (header != null) {
            for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = header.opt(key);
                boolean ids = "aid".equals(key) || "device_id".equals(key) || "install_id".equals(key);
                if ((level == ParamsLevel.L1 || ids) && !(value instanceof JSONObject) && value != JSONObject.NULL) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        ParamsProvider provider = appLog.getParamsProvider();
        Map<String, String> custom = withCustom && provider != null ? provider.getParams() : null;
        if (custom != null) {
            params.putAll(custom);
        }
        return params;
    }

    public String appendParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
