package com.tencent.ysdk.shell;

/**
 * {@link ModuleFactory}'s module picked by ModuleSelector.useSecond; nothing in the tree gives it
 * more.
 */
public class SecondShellModule extends ShellModule {
}
