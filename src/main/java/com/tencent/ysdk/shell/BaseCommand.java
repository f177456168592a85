/*
 * Subclasses decode params inside execute; the string is fixed when the command is built and
 * cannot be reassigned.
 */
package com.tencent.ysdk.shell;

/**
 * A job handed to the shell with its parameters as one encoded string (see {@link StringCodec}).
 */
public abstract class BaseCommand {
    public final String params;

    public BaseCommand(String params) {
        this.params = params;
    }

    public abstract void execute();
}
