package com.tencent.ysdk.shell;

/**
 * {@link ModuleFactory}'s module shared by every caller, chosen without a selector; nothing in the
 * tree gives it more.
 */
public class CommonShellModule extends ShellModule {
}
