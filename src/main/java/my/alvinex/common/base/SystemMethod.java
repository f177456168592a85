/*
 * Device and system queries exposed to the game, on top of OldMethod. init must run before the
 * memory queries and the battery feed work: it creates the MemoryUtility, caches the process id
 * and registers batteryReceiver. That receiver stores the latest level and scale and pushes them
 * to Unity as JSON. Until init has run, memory getters return 0 or false and getBattery returns
 * -1.
 */
package my.alvinex.common.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.update.config.UpdateConfig;
import app.dorvebex.DorveBex;

import core.sdk.lib.util.AppScanner;
import core.sdk.lib.util.DeviceUtil;
import core.sdk.lib.util.InstalledApp;
import core.sdk.lib.util.Logger2;
import core.sdk.lib.util.MemoryUtility;
import core.sdk.lib.util.SystemInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMethod extends OldMethod{

    public TelephonyManager telephonyManager;
    public MemoryUtility memoryUtility;
    /**
     * Stays -1 until the first battery broadcast arrives.
     */
    public int intLevel = -1;
    public int intScale;

    /**
     * Process id taken from MemoryUtility in init and used by GetProcessMemoryInfo.
     */
    public int Pid;

    @Override
    public void init() {
        super.init();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        memoryUtility = new MemoryUtility(this);
        // memoryUtility must exist before Pid is read from it.
        Pid = memoryUtility.pid();
        try {
            // 保持屏幕常亮
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Battery-changed is a sticky broadcast, so registering delivers the latest state at
            // once; if this call or the screen flag throws, the failure is ignored and intLevel
            // stays -1.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        catch (Exception e){
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that was never registered throws; the catch absorbs this so
            // super.onDestroy still runs.
            unregisterReceiver(batteryReceiver);
        }
        catch (Exception e){
        }
        super.onDestroy();
    }

    /**
     * 请求系统权限
     */
    public void requestSHPermissions(String permissionName){
        List<String> mPermissionList = new LinkedList<>();
        mPermissionList.add(permissionName);
        // The result comes back through onRequestPermissionsResult with request code 321.
        ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]),321);
    }

    /**
     * 获取权限是否开启
     */
    public int checkSHSelfPermission(final String permissionName){
        // Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
        return ContextCompat.checkSelfPermission(SystemMethod.this, permissionName);
    }

    /**
     * 获取版本号
     */
    public int getVoiceVersion(){
        return UpdateConfig.retryCount;
    }

    /**
     * 获取设备的ID标识
     * @return 设备的ID标识
     */
    public String getDeviceId_2(){
        return DeviceUtil.deviceId(SystemMethod.this);
    }

    /**
     * 获取设备品牌
     * @return 设备品牌
     */
    public String getDeviceBrand(){
        return SystemInfo.brand();
    }

    /**
     * 获取手机系统的型号
     * @return    手机型号
     */
    public String getSystemModel(){
        return SystemInfo.model();
    }

    /**
     * 获取系统版本信息
     * @return 当前系统版本信息
     */
    public String getSystemVersion(){
        return SystemInfo.version();
    }

    /**
     * 获取系统的语言
     * @return 当前系统的语言
     */
    public String getSystemLanguage(){
        return SystemInfo.language();
    }

    /**
     * 获取系统的网络连接状态（是否连接wifi网络）
     * @return 1表示连接，0未连接
     */
    public int isWifiConnect(){
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager != null ? connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
            // Gives 1 only when Wi-Fi info exists and is connected; a missing service, missing
            // info or any exception gives 0.
            if(wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                return 1;
            }
        }catch (Exception e){

        }
        return 0;
    }

    /**
     * 获取当前屏幕是否刘海屏
     */
    public boolean DisplayCutout(){
        return SystemInfo.hasDisplayCutout(this);
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(){
        return SystemInfo.statusBarHeight(this);
    }

    /**
     * 获取系统的OpenGL版本
     * @return OpenGL的版本
     */
    public int GetDeviceConfigurationInfo() {
        ConfigurationInfo ci = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo();

        // reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16,
        // so 0x30002 means OpenGL ES 3.2; returns 0 when no info comes back.
        return ci != null ? ci.reqGlEsVersion : 0;
    }

    /**
     * 获取当前手机电池的电量
     * @return 当前手机电池电量，-1表示未知
     */
    public int getBattery(){
        // Raw level, not a percentage; divide by intScale, so level 57 with scale 100 is 57%.
        return intLevel;
    }

    /**
     * 获取手机安卓的版本，以数字的形式表现
     * @return 安卓系统的数字版本
     */
    public int getSelfAPI(){
        return Build.VERSION.SDK_INT;
    }

    /**
     * 判断是否内存不足
     * @return 返回true表示内存不足，false表示内存充足
     */
    public boolean isLowMemory(){
        // Returns false before init has created memoryUtility.
        if(memoryUtility==null) return false;
        return memoryUtility.isLowMemory();
    }

    /**
     * 获取当前系统的可用内存
     * @return 系统的可用内存
     */
    public long SystemAvaialbeMemorySize(){
        if(memoryUtility==null) return 0;
        return memoryUtility.systemAvailableMemory();
    }

    /**
     * 获取当前设备系统的总内存
     * @return 当前设备系统的总内存
     */
    public long GetSystemeMemoryTotalSize(){
        if(memoryUtility==null) return 0;
        // This is a static call, yet it is still gated so it returns 0 before init like the other
        // getters.
        return MemoryUtility.systemTotalMemory();
    }

    /**
     * 获取当前进程的内存
     * @return 当前进程的内存
     */
    public long GetProcessMemoryInfo(){
        if(memoryUtility==null) return 0;
        return memoryUtility.processMemory(Pid);
    }

    /**
     * 获取内存阈值
     * @return 内存阈值
     */
    public long getMemoryThreshold() {
        if(memoryUtility==null) return 0;
        return memoryUtility.memoryThreshold();
    }

    /**
     * 获取内存残存极限值
     * @return 内存残存极限值
     */
    public long getMemoryLimitResidue() {
        if(memoryUtility==null) return 0;
        return memoryUtility.memoryLimitResidue();
    }


    /**
     * 系统电池电量的变更通知
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Missing extras fall back to level 0 and scale 100; level 57 with scale 100 is
                // sent as {"intLevel":57,"intScale":100}.
                intLevel = intent.getIntExtra("level", 0);

                intScale = intent.getIntExtra("scale", 100);

                JSONObject jo = new JSONObject();
                try {
                    jo.put("intLevel",intLevel);
                    jo.put("intScale",intScale);
                    DorveBex.sendCallback(DorveBex.batteryChangedAction, jo.toString());
                } catch (JSONException e) {
                    Logger2.error("\u901a\u77e5\u7535\u91cfjson\u6570\u636e\u683c\u5f0f\u5f02\u5e38",e);
                }

            }
        }
    };

    public int CheckProgress(String file) {
        // Scans installed apps on every call, before the null check, and passes the list with the
        // file argument to MemoryUtility.progress; returns 0 before init.
        AppScanner appScanner = new AppScanner();
        List<InstalledApp> apps = appScanner.scanApps(getPackageManager());
        return memoryUtility == null? 0 : memoryUtility.progress(file,apps);
    }
}
