package com.tencent.gamematrixsdk;

import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;

/**
 * Stand-in for the cloud-game SDK's listener interface: the notifications {@link CgSdk} hands on.
 */
public interface CgSdkEvent {
    void onEvent(String data);

    void onCloudInfo(CloudInfo info);

    void onDeviceInfo(DeviceInfo info);

    void onClientEvent(String event);

    void onLoginRet(String data);

    void onMidasPayRet(String data);
}
