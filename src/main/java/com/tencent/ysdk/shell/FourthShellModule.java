package com.tencent.ysdk.shell;

/**
 * {@link ModuleFactory}'s module picked by ModuleSelector.useFourth; nothing in the tree gives it
 * more.
 */
public class FourthShellModule extends ShellModule {
}
