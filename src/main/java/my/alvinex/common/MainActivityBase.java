/*
 * Fixes the start-up order of the game activity and hands permission results on to
 * PermissionHelper; every login, payment and data-report entry is left abstract for the concrete
 * activity.
 */
package my.alvinex.common;

import android.os.Bundle;

import app.permission.PermissionHelper;

import my.alvinex.common.base.SystemMethod;

/**
 * The game activity's base: onCreate runs init() and then initOnCreate(); the SDK bridge methods
 * the game calls are written by the subclass.
 */
public abstract class MainActivityBase extends SystemMethod {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so that whatever it prepares exists when the subclass's initOnCreate
        // runs.
        init();
        initOnCreate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first, then the shared PermissionHelper instance gets the same result
        // together with this activity.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public abstract void initOnCreate();

    public abstract void login();

    public abstract void login(String account);

    public abstract void logout();

    public abstract void logoutAccount();

    public abstract void changeAccount();

    public abstract void pay(String data);

    public abstract void submitExtendData(String data);
}
