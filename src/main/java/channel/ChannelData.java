package channel;

import java.util.Map;

/**
 * Channel data that packaging wrote into the installed package: the channel name and its extras.
 */
public final class ChannelData {

    private final String channel;
    private final Map<String, String> extras;

    public ChannelData(String channel, Map<String, String> extras) {
        this.channel = channel;
        this.extras = extras;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
