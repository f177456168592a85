/*
 * Abstract pair of accessors that subclasses fill with an event name and its JSON text.
 */
package com.tencent.ysdk.shell;

/**
 * An event sent on by name with a JSON payload (see {@link YSDKLoginCallbackResultRemoteEvent}).
 */
public abstract class RemoteEvent {

    public abstract String getEventJson();

    public abstract String getEventName();
}
