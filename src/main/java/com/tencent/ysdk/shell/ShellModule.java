package com.tencent.ysdk.shell;

/**
 * A module {@link ModuleFactory} hands out; nothing in the tree calls a member of one, so it
 * declares none.
 */
public class ShellModule {
}
