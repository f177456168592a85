/*
 * Creates one SessionStore on the first getStore call and returns that same instance on every
 * later call.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

public class LazyStoreProvider implements DataProvider {
    public SessionStore store;

    @Override
    public SessionStore getStore(Context context) {
        if (store != null) {
            return store;
        }
        store = new SessionStore();
        return store;
    }

}
