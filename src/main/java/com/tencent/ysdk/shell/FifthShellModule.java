package com.tencent.ysdk.shell;

/**
 * {@link ModuleFactory}'s module picked by ModuleSelector.useFifth; nothing in the tree gives it
 * more.
 */
public class FifthShellModule extends ShellModule {
}
