/*
 * A process-wide singleton bridges Java callers and a native library loaded as "cgsdk-loader".
 * Outbound calls such as login, pay, props and messages go straight to static native methods.
 * Inbound traffic arrives as JSON strings on JavaNotifier.onNotify and is queued onto a single
 * worker thread. There dispatchMessage looks up the parsed command in mHandlers, and each handler
 * converts the payload and fans it out to every registered CgSdkEvent. init must run before
 * notifications are expected, since it fills the handler map and then hands the notifier to native
 * code.
 */
package com.tencent.gamematrixsdk;

import android.util.Log;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.gamematrixsdk.msg.Event;
import com.tencent.gamematrixsdk.msg.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CgSdk {
  public static final String TAG = "CgSdk";

  /**
   * INSTANCE is built when Holder is first initialized, which the first getInstance call triggers,
   * so the CgSdk constructor runs lazily and once.
   */
  public static class Holder {
    public static CgSdk INSTANCE = new CgSdk();
  }

  public interface ProtoHandler { public void handle(JSONObject data); }

  /**
   * Listeners receive every callback in registration order. Null is ignored, but a duplicate is
   * added again and then gets each callback twice.
   */
  public ArrayList<CgSdkEvent> mEvents = new ArrayList<>();

  private CgSdk() {}

  public static CgSdk getInstance() { return Holder.INSTANCE; }

  /**
   * Synchronized on the same monitor as dispatchMessage, so a registration waits until any
   * in-progress dispatch has finished iterating mEvents.
   */
  public synchronized void register(CgSdkEvent evt) {
    if (evt != null) {
      mEvents.add(evt);
    }
  }

  /**
   * Handlers are installed before nativeInit because native code may start calling onNotify as
   * soon as it holds the notifier. A repeat call just overwrites the same five keys.
   */
  public void init() {
    initHandlers();
    nativeInit(new JavaNotifier());
  }

  public void unInit() { nativeUnInit(); }

  public boolean isCloudGameEnv() { return nativeIsCloudGameEnv(); }

  public String getVersion() { return nativeGetVersion(); }

  public void setProp(String key, String prop) { nativeSetProp(key, prop); }

  public String getProp(String key) { return nativeGetProp(key); }

  public void sendGameEvent(String data) { nativeSendGameEvent(data); }

  public void getDeviceInfoAsync() { nativeGetDeviceInfoAsync(); }

  public boolean loginWith(String params) { return nativeLoginWith(params); }

  public void startMidasPay(String params) { nativeStartMidasPay(params); }

  public void launchMidasPay(String params, String channel) {
    nativeLaunchMidasPay(params, channel);
  }

  public void sendMessage(String message) { nativeSendMessage(message); }

  public void launchMidasNet(String params) { nativeLaunchMidasNet(params); }

  public void initMidasPay(String a, String b, String c, String d, String e) {
    nativeInitMidasPay(a, b, c, d, e);
  }

  public class JavaNotifier {
    private JavaNotifier() {}

    /**
     * Returns immediately and defers the work, so the native caller's thread never runs listener
     * code.
     */
    public void onNotify(String data) {
      Log.d(TAG, "onNotify: " + data);
      mExecutor.execute(new Runnable() {
        @Override
        public void run() {
          dispatchMessage(data);
        }
      });
    }

    /**
     * Only logs; neither the buffer nor L is read.
     */
    public void onRawDataNotify(ByteBuffer data, int L) {
      Log.d(TAG, "onRawDataNotify");
    }
  }

  /**
   * With a single thread, notifications are dispatched one at a time and in the order onNotify
   * queued them.
   */
  public Executor mExecutor = Executors.newFixedThreadPool(1);
  public HashMap<String, ProtoHandler> mHandlers = new HashMap<>();

  private void initHandlers() {
    mHandlers.put("CGSDK_NOTIFY_CLOUD_INFO", handleCloudInfoNotify);
    mHandlers.put("CGSDK_GET_DEVICE_INFO_RESPONSE", handleDeviceInfoNotify);
    mHandlers.put("CGSDK_NOTIFY_CLIENT_EVENT", handleClientEventNotify);
    mHandlers.put("CGSDK_LOGIN_RESPONSE", handleLoginRet);
    mHandlers.put("CGSDK_MIDAS_PAY_RESPONSE", handleMidasPayResult);
  }

  private void handleEvent(String data) {
    for (CgSdkEvent evt : mEvents) {
      evt.onEvent(data);
    }
  }

  /**
   * For example, a parsed cmd of CGSDK_LOGIN_RESPONSE runs handleLoginRet with message.data. An
   * unmapped cmd logs a warning and passes the whole original JSON string, not just its data, to
   * each listener's onEvent.
   */
  private synchronized void dispatchMessage(String json) {
    Message message = new Message();
    message.parseFromJson(json);

    Log.d(TAG, "cmd: " + message.cmd + ", data: " + message.data);
    if (mHandlers.containsKey(message.cmd)) {
      mHandlers.get(message.cmd).handle(message.data);
    } else {
      Log.w(TAG, "no handlers for " + message.cmd);
      handleEvent(json);
    }
  }

  public ProtoHandler handleCloudInfoNotify = new ProtoHandler() {
    @Override
    public void handle(JSONObject data) {
      Log.d(TAG, "handle cloud info");
      CloudInfo cloudInfo = new CloudInfo();
      cloudInfo.parseFromJson(data);

      for (CgSdkEvent evt : mEvents) {
        evt.onCloudInfo(cloudInfo);
      }
    }
  };

  public ProtoHandler handleDeviceInfoNotify = new ProtoHandler() {
    @Override
    public void handle(JSONObject data) {
      DeviceInfo deviceInfo = new DeviceInfo();
      deviceInfo.parseFromJson(data);
      for (CgSdkEvent evt : mEvents) {
        evt.onDeviceInfo(deviceInfo);
      }
    }
  };

  /**
   * Listeners get only the parsed event field, not the rest of the payload.
   */
  public ProtoHandler handleClientEventNotify = new ProtoHandler() {
    @Override
    public void handle(JSONObject data) {
      Event evt = new Event();
      evt.parseFromJson(data);

      for (CgSdkEvent e : mEvents) {
        e.onClientEvent(evt.event);
      }
    }
  };

  /**
   * The payload is not parsed; listeners get it re-serialized as a JSON string.
   */
  public ProtoHandler handleLoginRet = new ProtoHandler() {
    @Override
    public void handle(JSONObject data) {
      for (CgSdkEvent evt : mEvents) {
        evt.onLoginRet(data.toString());
      }
    }
  };

  public ProtoHandler handleMidasPayResult = new ProtoHandler() {
    @Override
    public void handle(JSONObject data) {
      for (CgSdkEvent evt : mEvents) {
        evt.onMidasPayRet(data.toString());
      }
    }
  };


  /**
   * Static natives carry no instance. The notifier passed here is the native side's way back into
   * this singleton.
   */
  public static native void nativeInit(CgSdk.JavaNotifier notifier);

  public static native void nativeUnInit();

  public static native boolean nativeIsCloudGameEnv();

  public static native String nativeGetVersion();

  public static native void nativeSetProp(String key, String prop);

  public static native String nativeGetProp(String key);

  public static native void nativeSendGameEvent(String data);

  public static native boolean nativeLoginWith(String params);

  public static native void nativeStartMidasPay(String params);

  public static native void nativeLaunchMidasPay(String params, String channel);

  public static native void nativeSendMessage(String message);

  public static native void nativeGetDeviceInfoAsync();

  public static native void nativeLaunchMidasNet(String params);

  public static native void nativeInitMidasPay(String a, String b, String c, String d, String e);

  static {
    // Runs when CgSdk is first initialized. A load failure is only logged, so a later native call
    // would then fail with UnsatisfiedLinkError.
    try {
      System.loadLibrary("cgsdk-loader");
    } catch (Exception | UnsatisfiedLinkError e) {
      Log.d(TAG, "load libcgsdk-loader failed: " + e);
    }
  }
}
