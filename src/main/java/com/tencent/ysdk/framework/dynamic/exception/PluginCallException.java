package com.tencent.ysdk.framework.dynamic.exception;

/**
 * Thrown when a call is routed to the core plugin but no plugin is loaded.
 */
public class PluginCallException extends RuntimeException {

    public PluginCallException(String message) {
        super(message);
    }

}
