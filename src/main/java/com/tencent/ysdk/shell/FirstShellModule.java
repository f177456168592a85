package com.tencent.ysdk.shell;

/**
 * {@link ModuleFactory}'s module picked by ModuleSelector.useFirst; nothing in the tree gives it
 * more.
 */
public class FirstShellModule extends ShellModule {
}
