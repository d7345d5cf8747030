package ic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's requests to the collection server: a JSON body, with the request header, gzipped
 * when the instance asks for it, and a JSON answer.
 */
public class Api {

    private final AppLogImpl appLog;

    public Api(AppLogImpl appLog) {
        this.appLog = appLog;
    }

    /**
     * In privacy mode nothing is sent: the request fails as if the server could not be reached.
     */
    public JSONObject post(String uri, JSONObject body, int timeoutMillis) throws IOException, JSONException {
        if (appLog.isPrivacyMode()) {
            throw new IOException("privacy mode: nothing is sent");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        Map<String, String> headers = appLog.getRequestHeader();
        if (appLog.isEncryptAndCompress()) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            headers.put("Content-Encoding", "gzip");
        }
        dc.DebugTools.log("post " + uri + " " + body);
        return new JSONObject(appLog.getNetClient().post(uri, bytes, headers, timeoutMillis));
    }
}
