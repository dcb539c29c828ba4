package com.elvovia.listeners;

/**
 * A recording, as ConnectionListener.recordingsArrayReceived hands it on.
 */
public class Recording {
}
