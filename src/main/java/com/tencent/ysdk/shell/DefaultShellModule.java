package com.tencent.ysdk.shell;

/**
 * {@link ModuleFactory}'s module used when no selector picks another; nothing in the tree gives it
 * more.
 */
public class DefaultShellModule extends ShellModule {
}
