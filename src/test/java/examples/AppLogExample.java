/*
 * Initialises the analytics SDK against a local CollectionServer and sends two events for one
 * user. It then flushes and prints each app_log body the server has received, showing the event
 * list and the device id taken from the body's header.
 */
package examples;

import android.app.Application;

import applog.api.AppLog;
import applog.api.InitConfig;
import applog.api.UriConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CollectionServer;

/**
 * README example: the analytics SDK against the collection server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogExample {

    @Test
    public void run() throws Exception {
        // An empty JSON object means the server serves no A/B configs.
        CollectionServer server = new CollectionServer(new JSONObject());
        server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        InitConfig config = new InitConfig("10001", "example");
        // Every SDK request goes to the local server's domain instead of a public one.
        config.setUriConfig(UriConfig.createByDomain(server.url()));
        AppLog.init(app, config);
        AppLog.setUserUniqueId("reader-1");
        AppLog.onEventV3("open_book", new JSONObject().put("book_id", "b-42"));
        AppLog.onEventV3("read_page", new JSONObject().put("page", 3));
        // The loop prints only what the server holds when flush returns; no waiting is done.
        AppLog.flush();
        for (JSONObject post : server.received("app_log")) {
            // toString(2) pretty-prints the event array with an indent of two spaces.
            System.out.println("server received: " + post.getJSONArray("event_v3").toString(2));
            System.out.println("from device " + post.getJSONObject("header").getString("device_id"));
        }
        server.stop();
    }
}
