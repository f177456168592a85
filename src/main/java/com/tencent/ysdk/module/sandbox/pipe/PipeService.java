/*
 * Exposes a binder stub whose sendEvent forwards an event id and parameter map to
 * DynamicInnerApi.pipeEventDispatchEvent and returns that call's map to the bound client. onBind
 * returns the same mStub for every bind, and onCreate and onStartCommand only log.
 */
package com.tencent.ysdk.module.sandbox.pipe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;

import java.util.Map;

public class PipeService extends Service {

    public static final String TAG = "pipe_plugin";

    /**
     * Built once per service instance, so all bound clients share this one stub.
     */
    public IPipeInterface.Stub mStub = new IPipeInterface.Stub() {

        @Override
        public Map sendEvent(int eventId, Map params) {
            return DynamicInnerApi.pipeEventDispatchEvent(eventId, params);
        }
    };

    public PipeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "PipeService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "PipeService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
