package com.tencent.ysdk.shell;

/**
 * {@link ModuleFactory}'s module picked by ModuleSelector.useThird; nothing in the tree gives it
 * more.
 */
public class ThirdShellModule extends ShellModule {
}
