/*
 * Public holder for the channel name that AppUtil.getChannelInfo fills in.
 */
package app.channel.reader.model;

/**
 * The build channel read from the installed package.
 */
public class ChannelInfo {
    public String name;
}
