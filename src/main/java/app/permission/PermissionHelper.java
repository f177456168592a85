/*
 * Wraps Android runtime permission checks, requests and denial handling for an activity, with one
 * shared helper handed out by getInstance. A caller passes permissions, a request code and a
 * PermissionCallback to requestPermissions, which stores the callback in a shared field and then
 * either asks the system for the permissions or calls onComplete at once when nothing is missing.
 * The activity forwards its onRequestPermissionsResult to this helper, which either completes the
 * callback or, for codes 3, 5 and 7 with denials left, hands off to showRationale. showRationale
 * shows a dialog for the first recognized denied permission that either asks again or opens the
 * app's settings page, reusing the same request code.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 权限请求的封装类
**/
public class PermissionHelper
{

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static PermissionHelper instance;
    //申请权限结果回调
    public PermissionCallback callback;


    public PermissionHelper()
    {

    }

    /**
     * Actions for the two dialog buttons; createDialog wires the positive button to confirm and
     * the negative one to cancel.
     */
    public interface DialogCallback
    {
        abstract void confirm();

        abstract void cancel();
    }

    /**
     * Every call after the first returns the same object, so the stored callback is shared by all
     * code that uses getInstance.
     */
    public static PermissionHelper getInstance()
    {
        if (instance == null)
        {
            instance = new PermissionHelper();
        }

        return instance;
    }

    /**
     * 检测权限
     *
     */
    public boolean hasAllPermissions(Activity activity, String... permissions)
    {
        // Before Android 6.0 permissions are granted at install time, so every permission counts
        // as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            //版本低于 Android 6.0
            return true;
        }
        else
        {
            //Android 6.0以上需要动态检测权限

            //判断是否有拒绝过权限
            List<String> mPermissionList = new ArrayList<>();
            //逐个判断权限是否已经通过
            for (String permission : permissions)
            {
                // Any permission not currently granted is collected; an empty permissions argument
                // leaves the list empty and the method returns true.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    Log.d("=拒绝权限=", permission);
                    //添加还未授予的权限
                    mPermissionList.add(permission);
                }
            }

            // Only whether the list is empty matters here; the collected names serve just the log
            // line in the loop.
            if (mPermissionList.size() != 0)
            {
                //有权限没有通过
                return false;
            }
        }
        //说明权限都已经通过
        return true;
    }

    /**
     * 获取拒绝的权限
     */
    public static List<String> filterDenied(Context activity, String[] permissions)
    {
        // Below Android 6.0 this returns null rather than an empty list; requestPermissions treats
        // null like an empty list and completes at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            //已经授予,无需处理
            return null;
        }
        else
        {
            List<String> mPermissionList = new ArrayList<>();
            for (String permission : permissions)
            {
                // Context.checkSelfPermission exists only from API 23, so it is reached only after
                // the version check above.
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                {
                    mPermissionList.add(permission);
                }
            }
            // Keeps the input order, so showRationale sees the denied permissions in the order
            // they were requested.
            return mPermissionList;
        }
    }


    /**
     * 权限请求结果进行处理,需要在当前界面的onRequestPermissionsResult方法中调用
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限列表
     * @param grantResults 请求结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        // Empty arrays mean the request interaction was interrupted, so nothing is done and the
        // callback is not called.
        if (permissions.length > 0)
        {
            //根据拒绝的权限进行处理
            List<String> deniedList = filterDenied(activity, permissions);
            // The denied list comes from the live permission state rather than grantResults, so it
            // reflects what the system holds now.
            switch (requestCode)
            {
                // For these codes a denial blocks completion: the callback runs only once every
                // requested permission is granted, otherwise a rationale or settings dialog is
                // shown.
                case 3:
                case 5:
                case 7:
                    if (deniedList.size() > 0)
                    {
                        //有未通过的权限
                        showRationale(activity, requestCode, deniedList);
                    }
                    else
                    {
                        //权限全部获取到
                        if (callback != null)
                        {
                            callback.onComplete();
                        }
                    }
                    break;
                // For these codes the callback runs whatever the outcome, so the caller continues
                // even if some permissions were refused.
                case 1:
                case 2:
                case 4:
                    if (callback != null)
                    {
                        callback.onComplete();
                    }
                    break;
                default://不做处理
                    Log.d("=未知权限请求码，不予处理=", requestCode + "");
                    break;
            }
        }
    }

    /**
     * 申请权限
     *
     * @param permissions 权限列表
     * @param requestCode 权限请求码
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, PermissionCallback callback)
    {
        // Replaces any earlier callback; because the helper is shared, a second request made
        // before the first result arrives changes the callback that the first result will call.
        this.callback = callback;
        List<String> deniedPerm = filterDenied(activity, permissions);
        // The system is asked only when at least one permission is missing, but with the full
        // array, so the result also lists the ones already granted.
        if (deniedPerm != null && deniedPerm.size() > 0)
        {
            //发起权限申请
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        else
        {
            // Runs before requestPermissions returns, for example when every permission is already
            // granted or the device is below Android 6.0.
            this.callback.onComplete();
        }
    }


    /**
     * 申请权限前判断是否需要提示用户
     */
    public void showRationale(Activity activity, int requestCode, List<String> deniedList)
    {
        if (deniedList != null && deniedList.size() > 0)
        {
            // Holds only the denied permissions, so a repeated request from a dialog asks just for
            // those, under the original request code so its result reaches the same case.
            final String[] permissions = deniedList.toArray(new String[deniedList.size()]);
            // Each matching branch ends in break, so at most one dialog appears per call, for the
            // first denied permission of a known type; a list with no known type shows nothing.
            for (String permission : deniedList)
            {
                // Either storage permission leads to the storage dialogs, and both of their cancel
                // actions close the activity.
                if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    // True after a plain denial, when the system prompt can still be shown again;
                    // false after a permanent denial, when only the settings page can grant the
                    // permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                    {
                        //需要请求该权限
                        createDialog(activity, "申请权限", "APP需要存储权限存放APP相关资源，授权后才能正常运行APP", null, "确定", new DialogCallback()
                        {
                            @Override
                            public void confirm()
                            {
                                //去申请权限
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            }

                            @Override
                            public void cancel()
                            {
                                // Declining storage access ends the activity instead of leaving it
                                // running without storage.
                                activity.finish();
                            }
                        }).show();

                    }
                    else
                    {
                        //拒绝权限,且不再提示
                        createDialog(activity, "存储权限不可用", "请开启存储权限", "取消", "立即开启", new DialogCallback()
                        {
                            // Sends the user to the app's settings page, the only place a
                            // permanently denied permission can still be granted.
                            @Override
                            public void confirm()
                            {
                                //进入应用详情页
                                openSettingsPage(activity, requestCode);
                            }

                            @Override
                            public void cancel()
                            {
                                // Refusing to open settings also ends the activity, same as
                                // declining the rationale.
                                activity.finish();
                            }
                        }).show();
                    }
                    break;
                }
                else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE))
                {
                    //读取设备信息权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                    {
                        //需要请求该权限
                        createDialog(activity, "申请权限", "需要设备信息权限标识您的身份", "取消", "确定", new DialogCallback()
                        {
                            @Override
                            public void confirm()
                            {
                                //去申请权限
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            }

                            @Override
                            public void cancel()
                            {
                                // Only request code 5 closes the activity when the user declines
                                // device-info access; for other codes the dialog just closes.
                                if(5 == requestCode){
                                    activity.finish();
                                }
                            }
                        }).show();


                    }
                    else
                    {
                        //拒绝权限,且不再提示
                        createDialog(activity, "获取设备信息权限不可用", "请开启设备信息权限", "取消", "立即开启", new DialogCallback()
                        {
                            @Override
                            public void confirm()
                            {
                                //进入应用详情页
                                openSettingsPage(activity, requestCode);
                            }

                            // Declining here leaves the activity open and the stored callback is
                            // never called for this request.
                            @Override
                            public void cancel()
                            {

                            }
                        }).show();
                    }
                    break;

                }
                else if (permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO))
                {
                    //录音权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                    {
                        //需要请求该权限
                        createDialog(activity, "申请权限", "需要开启录音权限才能使用该功能", "取消", "确定", new DialogCallback()
                        {
                            @Override
                            public void confirm()
                            {
                                //去申请权限
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            }

                            // Declining audio access only closes the dialog; the feature's
                            // callback is not called.
                            @Override
                            public void cancel()
                            {

                            }
                        }).show();


                    }
                    else
                    {
                        //拒绝权限,且不再提示
                        createDialog(activity, "录音权限不可用", "请开启录音权限", "取消", "立即开启", new DialogCallback()
                        {
                            @Override
                            public void confirm()
                            {
                                //进入应用详情页
                                openSettingsPage(activity, requestCode);
                            }

                            @Override
                            public void cancel()
                            {

                            }
                        }).show();
                    }
                    break;

                }
                else if ((permission.equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)))
                {
                    //获取账号
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                    {
                        //需要请求该权限
                        createDialog(activity, "申请权限", "需要开启获取账号权限", "取消", "确定", new DialogCallback()
                        {
                            @Override
                            public void confirm()
                            {
                                //去申请权限
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            }

                            // Declining account access only closes the dialog, without completing
                            // the callback.
                            @Override
                            public void cancel()
                            {

                            }
                        }).show();

                    }
                    else
                    {
                        //拒绝权限,且不再提示
                        createDialog(activity, "获取账号权限不可用", "请开启获取账号权限", "取消", "立即开启", new DialogCallback()
                        {
                            @Override
                            public void confirm()
                            {
                                //进入应用详情页
                                openSettingsPage(activity, requestCode);
                            }

                            @Override
                            public void cancel()
                            {

                            }
                        }).show();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 打开应用详情页
     */
    public final void openSettingsPage(Activity activity, int requestCode)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details screen, where its permissions can be
        // toggled.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // The result of the settings screen arrives in the activity's onActivityResult under the
        // same request code; this helper has no handler for it.
        activity.startActivityForResult(intent, requestCode);

    }

    public Dialog createDialog(Context context, String title, String content, String negativeTxt, String
            positiveTxt, DialogCallback callback)
    {
        // Built as not cancelable, so back presses and outside taps cannot close it; the user must
        // pick a button.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(content)
                .setPositiveButton(positiveTxt, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The button's action runs before the dialog is dismissed, so a new
                        // permission request or settings screen is launched while the dialog is
                        // still showing.
                        callback.confirm();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(negativeTxt, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The cancel action runs first, which may finish the activity before the
                        // dialog is dismissed.
                        callback.cancel();
                        dialog.dismiss();
                    }
                }).create();
    }

}
