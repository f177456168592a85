/*
 * One call that yields the SessionStore for a given context.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

/**
 * Hands out the session store (see {@link LazyStoreProvider}).
 */
public interface DataProvider {

    SessionStore getStore(Context context);
}
