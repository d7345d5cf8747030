package channel;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the channel data from the installed package file's zip comment: a JSON object whose
 * "channel" key is the channel name and whose other keys are extras.
 */
public final class ChannelHelper {

    private ChannelHelper() {
    }

    /**
     * @return the channel data, or null when the package file has no comment
     * @throws IOException   when the package file cannot be read
     * @throws JSONException when the comment is not a JSON object
     */
    public static ChannelData read(Context context) throws IOException, JSONException {
        String comment;
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            comment = zip.getComment();
        }
        if (comment == null || comment.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject(comment);
        Map<String, String> extras = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"channel".equals(key)) {
                extras.put(key, json.getString(key));
            }
        }
        return new ChannelData(json.optString("channel", null), extras);
    }
}
