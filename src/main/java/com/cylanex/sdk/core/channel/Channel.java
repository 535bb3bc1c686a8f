/*
 * Immutable channel details set only through the constructors; the shorter constructors fill the
 * missing fields with empty strings, so no field is null unless null is passed in.
 */
package com.cylanex.sdk.core.channel;

/**
 * 渠道信息
 */
public class Channel {
    private final String channelId;
    private final String channelName;
    private final String version;
    private final String mediaId;

    public Channel() {
        this("", "", "", "");
    }

    public Channel(String channelId, String channelName, String version) {
        this(channelId, channelName, version, "");
    }

    public Channel(String channelId, String channelName, String version, String mediaId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.version = version;
        this.mediaId = mediaId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // mediaId has no getter and can be read only through this text.
        return "Channel{channelId='" + channelId + "', channelName='" + channelName
                + "', version='" + version + "', mediaId='" + mediaId + "'}";
    }
}
