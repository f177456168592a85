package com.tencent.ysdk.shell;

/**
 * The store a {@link DataProvider} hands out; nothing in the tree reads or writes through it, so
 * it holds nothing.
 */
public class SessionStore {
}
