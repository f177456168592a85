/*
 * Base for classes that keep a version file. The constructor stores the context, builds
 * versionFile from the given directory and name, then calls the subclass's load. Because load runs
 * before the subclass constructor finishes, subclass field initializers have not yet run inside
 * it.
 */
package app.update.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import core.sdk.lib.util.Logger2;

import java.io.File;

public abstract class VersionFileBase {
	public String versionFileName = "versionFile";
	public File versionFile;
	public Context context;
	
	public VersionFileBase(Context context,String versionName,String versionPath)
	{
		this.context = context;
		this.versionFileName = versionName;
		
		versionFile = new File( versionPath,versionFileName);
		load();
	}

	public abstract void load();
	
	/**
	 * Returns the installed versionName, or an empty string after logging the error if the package
	 * lookup fails.
	 */
	public String getAppVersion() {
	     String versionName= "";

	     try {
	         PackageManager pm = context.getPackageManager();
	         PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	         versionName = pi.versionName;
	     } catch (PackageManager.NameNotFoundException e) {
	         Logger2.logError("应用内置版本号获取失败",e);
	     }
	     
	     return versionName;
	} 
}
