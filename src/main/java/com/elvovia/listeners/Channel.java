package com.elvovia.listeners;

/**
 * A TV channel, as ConnectionListener.channelArrayReceived hands it on.
 */
public class Channel {
}
