/*
 * Sends raw bytes in a synchronous POST over HttpURLConnection and returns the answer body as a
 * UTF-8 string. Any status other than 200 becomes an IOException, as does any connection or stream
 * error. The connection is always disconnected before the method returns or throws.
 */
package fc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The SDK's HTTP client.
 */
public class NetworkClient {

    /**
     * @return the answer's body
     * @throws IOException when no answer came or its status is not 200
     */
    public String post(String url, byte[] body, Map<String, String> headers, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            // The same value bounds both the connection and each read, so one request can take
            // longer in total than timeoutMillis.
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // The status is checked before getInputStream, which would throw for codes of 400 and
            // above. The error body is never read, so the exception carries only the code and the
            // URL.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
