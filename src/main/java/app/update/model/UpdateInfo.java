/*
 * Holds one parsed server version description: version strings, download URLs built from resUrl,
 * and switches. The JSON constructor runs parseVersions, parseUrls, parseSettings and
 * parseUnzipCount in that order. URLs come after versions because each one ends with cdnVersion.
 * Fields keep their defaults when a key is missing or empty, and parseSettings writes several
 * values into UpdateConfig statics rather than this object. merge then picks the base-asset
 * package by comparing the local version with patchAssestVersion and dllVersion.
 */
package app.update.model;

import app.update.config.UpdateConfig;
import app.update.sdk.session.UpdateManager;
import core.sdk.lib.util.Logger2;
import com.tencent.ysdk.shell.BundleExtractor;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
	public String newVersion = "";
	public String resUrl = "";
	public String newApkUrl = "";
	public String apkVersion = "";
	public String hotApkVersion = "";
	public String hotApkUrl = "";
	public int unzipCount = 0;
	public String cdnVersion = "";
	public boolean originalApkUnzipped = false;
	public boolean openAndroidUpdateTip = true;
	public boolean apkAssest = false;
	public String libVersion = "";
	public String libSoUrl = "";
	public String patchAssestVersion = "";
	public String patchAssestUrl = "";
	public String dllVersion = "";
	public String dmVersionUrl = "";
	public String specialResVersion = "";
	public String unityNecessaryResPath = "";
	public boolean useNewerBase = true;
	public boolean enableUpdate = true;
	public String dexVersion = "";
	public String dexUrl = "";
	public boolean openAndroidUpdate = true;
	public String assetsZipName = "assets.zip";
	public String dmZipName = "dm.zip";
	public String hotDexZipName = "hotdex.zip";
	public String resourceListName = "ResourceList.txt";
	public String newApkName = "new.apk";
	/**
	 * Guards merge so its body runs at most once per object.
	 */
	public boolean merged = false;
	
	/**
	 * Takes compareVersions to return -1 when its first argument is lower, as the inline comments
	 * read, and reads the local version from UpdateManager.instance. Example: local 1.2,
	 * patchAssestVersion 1.3, dllVersion 1.4 gives useNewerBase true and raises patchAssestVersion
	 * to 1.4. Local 1.3, patchAssestVersion 1.3, dllVersion 1.4 gives useNewerBase false and
	 * switches both version and URL to the dm package.
	 */
	public void merge(UpdateInfo oUpdateInfo)
	{
		if(merged)
			return;
		else 
		{
			// Set before any comparison, so a second call does nothing even when neither version
			// was newer.
			merged = true;
		}
		
		int nResult = BundleExtractor.compareVersions( UpdateManager.instance.localVersion.version,this.patchAssestVersion);
		if(nResult == -1)
		{
			//this.patchAssestVersion版本比本地版本大
			this.useNewerBase = true;
			int dm_result = BundleExtractor.compareVersions( this.dllVersion,this.patchAssestVersion );
			if(dm_result == 1)
			{
				this.patchAssestVersion = this.dllVersion;
			}
			
			// In this branch patchAssestUrl stays as parseUrls built it, even when the version is
			// raised to dllVersion.
			return;
		}
		else
		{
			// Reached when the local version is not below patchAssestVersion. If dllVersion is not
			// newer either, only merged changes.
			nResult = BundleExtractor.compareVersions( UpdateManager.instance.localVersion.version,this.dllVersion);
			if(nResult == -1)
			{
				//dllVersion版本比本地版本大
				this.useNewerBase = false;
				this.patchAssestVersion = this.dllVersion;
				this.patchAssestUrl = dmVersionUrl;
				return;
			}
		}
		
		
	}

	/**
	 * The comparison is exact and case-sensitive; for example, arm64-v8a as the arch value would
	 * get hotLib.zip.
	 */
	public final String getHotLibName()
	{
        if(UpdateConfig.cpuArch.equals("x86"))
        {
        	return "hotLib_x86.zip";
        }
        else if(UpdateConfig.cpuArch.equals("arm64"))
        {
        	return  "hotLib_arm64-v8a.zip";
        }
        else
        {
        	return "hotLib.zip";
        }      
	}
	
    public final String getIndependentResName()
    {
        // Only the exact channel WZ gets the WZ zip; any other channel, including null, gets the
        // HJ one.
        return "WZ".equals( UpdateConfig.channel)? "IndependentRes2019_WZ.zip": "IndependentRes2019_HJ.zip";
    }

	public UpdateInfo()
	{
		
	}
	
	/**
	 * A null object is only logged, so every field keeps its default.
	 */
	public UpdateInfo(JSONObject l_jsonObj) throws JSONException {
		if(l_jsonObj==null)
			Logger2.logWarning("版本信息传入为空");
		else
		{
			parseVersions(l_jsonObj);
			
			// Runs after parseVersions so it overrides whatever versions the JSON supplied.
			if (UpdateConfig.useLocalApkUrl) {
				libVersion = UpdateConfig.defaultVersion;
				patchAssestVersion = libVersion;
	        }
			
			parseUrls(l_jsonObj);
			
			parseSettings(l_jsonObj);
			
			parseUnzipCount(l_jsonObj);

		}
	}

	/**
	 * Each key is copied only when present and non-empty; otherwise the field keeps its current
	 * value.
	 */
	public final void parseVersions(JSONObject l_jsonObj) throws JSONException {
		// 获取最新版本号
		if (l_jsonObj.has("apkVersion")) {
			if (!l_jsonObj.getString("apkVersion").isEmpty())
				apkVersion = l_jsonObj.getString("apkVersion");
		}

		if (l_jsonObj.has("resVersion")) {
			if (!l_jsonObj.getString("resVersion").isEmpty()) {
				String resVersion = l_jsonObj.getString("resVersion");
			}
		}

		if (l_jsonObj.has("newVersion")) {
			if (!l_jsonObj.getString("newVersion").isEmpty())
				newVersion = l_jsonObj.getString("newVersion");
		}

		if (l_jsonObj.has("hotapk_version")) {
			if (!l_jsonObj.getString("hotapk_version").isEmpty())
				hotApkVersion = l_jsonObj.getString("hotapk_version");
		}

		// dex_version is copied without the empty-string check the other keys use.
		if (l_jsonObj.has("dex_version")) {
			dexVersion = l_jsonObj.getString("dex_version");
		}

		if (l_jsonObj.has("patchAssest_version")) {
			if (!l_jsonObj.getString("patchAssest_version").isEmpty())
				patchAssestVersion = l_jsonObj
						.getString("patchAssest_version");
		}

		if (l_jsonObj.has("dllVersion")) {
			if (!l_jsonObj.getString("dllVersion").isEmpty())
				dllVersion = l_jsonObj.getString("dllVersion");
		}

		if (l_jsonObj.has("cdnVersion")) {
			if (!l_jsonObj.getString("cdnVersion").isEmpty())
				cdnVersion = l_jsonObj.getString("cdnVersion");
		}

		if (l_jsonObj.has("specialResVersion")) {
			if (!l_jsonObj.getString("specialResVersion").isEmpty())
				specialResVersion = l_jsonObj.getString("specialResVersion");
		}

		if (l_jsonObj.has("libVersion")) {
			if (!l_jsonObj.getString("libVersion").isEmpty())
				libVersion = l_jsonObj.getString("libVersion");
		}
		
		if (l_jsonObj.has("patchAssest_version")) {
			if (!l_jsonObj.getString("patchAssest_version").isEmpty())
				patchAssestVersion = l_jsonObj.getString("patchAssest_version");
		}

		// Only the exact text true sets apkAssest; any other non-empty value sets it false.
		if (l_jsonObj.has("ApkAssest")) {
			if (!l_jsonObj.getString("ApkAssest").isEmpty())
				apkAssest = l_jsonObj.getString("ApkAssest").equals("true");
		}

	}

	// 一般是URL和命名规则
	public final void parseUrls(JSONObject l_jsonObj) throws JSONException {
		// resUrl is read first because the relative URLs below are resUrl + name + cdnVersion.
		// With no resUrl key they start with an empty prefix.
		if (l_jsonObj.has("resUrl")) {
			if (!l_jsonObj.getString("resUrl").isEmpty()) {
				resUrl = l_jsonObj.getString("resUrl");
			}
		}

		// Parts are joined with no separator, so any slash or query mark must already be in
		// resUrl, the key's value or cdnVersion. Example: resUrl R/, dex_url d.zip, cdnVersion 7
		// gives R/d.zip7. A missing or empty key falls back to hotdex.zip.
		if(l_jsonObj.has("dex_url"))
		{
			if(!l_jsonObj.getString("dex_url").isEmpty())
            {
                dexUrl = resUrl + l_jsonObj.getString("dex_url") + cdnVersion;
            }
            else {
                dexUrl = resUrl + hotDexZipName + cdnVersion;
            }

		}
		else {
			  dexUrl = resUrl + hotDexZipName + cdnVersion;
			
		}
		
		if(l_jsonObj.has("libSoUrl"))
		{
			if(!l_jsonObj.getString("libSoUrl").isEmpty())
            {
                // Here the JSON value acts as a prefix, and the arch-specific zip name from
                // getHotLibName is appended after it.
                libSoUrl = resUrl + l_jsonObj.getString("libSoUrl") + getHotLibName() + cdnVersion;
            }
            else {
                libSoUrl = resUrl + getHotLibName() + cdnVersion;
            }

		}
		else {
			  libSoUrl = resUrl + getHotLibName() + cdnVersion;
			
		}
		
		if(l_jsonObj.has("hotAPKUrl"))
		{
			if(!l_jsonObj.getString("hotAPKUrl").isEmpty())
            {
                // hotApkUrl is built the same way, so it also ends in the hot-lib zip name.
                hotApkUrl = resUrl + l_jsonObj.getString("hotAPKUrl") + getHotLibName() + cdnVersion;
            }
            else {
                hotApkUrl = resUrl + getHotLibName() + cdnVersion;
            }

		}
		else {
			  hotApkUrl = resUrl + getHotLibName() + cdnVersion;
			
		}
		
		if(l_jsonObj.has("resList"))
        {
            if(!l_jsonObj.getString("resList").isEmpty())
            {
            	String mResurList = resUrl + l_jsonObj.getString("resList") + cdnVersion;
            }
            else {
            	String mResurList = resUrl + resourceListName + cdnVersion;
            }
        }
        else {
        	String mResurList = resUrl + resourceListName + cdnVersion;
        }
        
        if (l_jsonObj.has("unityNecessaryResPath"))
        {
            if(!l_jsonObj.getString("unityNecessaryResPath").isEmpty())
            {
                // Holds a full URL. The fallback name depends on the channel through
                // getIndependentResName.
                unityNecessaryResPath = resUrl + l_jsonObj.getString("unityNecessaryResPath") + cdnVersion;
            }
            else 
            {
                unityNecessaryResPath = resUrl + getIndependentResName() + cdnVersion;
            }
        }
        else
        {
            unityNecessaryResPath = resUrl + getIndependentResName() + cdnVersion;
        }
        
        if (l_jsonObj.has("patchAssest_url"))
        {
            if (!l_jsonObj.getString("patchAssest_url").isEmpty())
                patchAssestUrl = resUrl + l_jsonObj.getString("patchAssest_url") + cdnVersion;
            else
                patchAssestUrl = resUrl + assetsZipName + cdnVersion;
        }
            else
            {
                patchAssestUrl = resUrl + assetsZipName + cdnVersion;
            }
        
        if (l_jsonObj.has("dmVersion_url"))
        {
            if (!l_jsonObj.getString("dmVersion_url").isEmpty())
                dmVersionUrl = resUrl + l_jsonObj.getString("dmVersion_url") + cdnVersion;
            else
                dmVersionUrl = resUrl + dmZipName + cdnVersion;
        }
            else
            {
                dmVersionUrl = resUrl + dmZipName + cdnVersion;
            }
        
        String md5map;
        if(l_jsonObj.has("md5map"))
        {
            md5map = l_jsonObj.getString("md5map") + cdnVersion;
        }
         
        // newApkUrl gets no resUrl prefix: the newApk value is used as given with cdnVersion
        // appended, and the fallback is new.apk plus cdnVersion.
        if (l_jsonObj.has("newApk"))
        {
            if( !l_jsonObj.getString("newApk").isEmpty())
                newApkUrl = l_jsonObj.getString("newApk") + cdnVersion;
            else
                newApkUrl =  newApkName + cdnVersion;
        }
        else
        {
            newApkUrl =  newApkName + cdnVersion;
        }

	}

	// 一些开关
	public final void parseSettings(JSONObject l_jsonObj) throws JSONException
	{
		    // Not inside a try block, so a non-integer value throws JSONException out of the
		    // constructor. The same holds for dexLimitLevel and for a non-boolean
		    // isOriginalAPKUnziped.
		    if(l_jsonObj.has("restartAfterUpdate"))
            {
                if( !l_jsonObj.getString("restartAfterUpdate").isEmpty())
                	UpdateConfig.restartAfterUpdate = l_jsonObj.getInt("restartAfterUpdate");
            }
			
            if(l_jsonObj.has("dexLimitLevel" ) && !l_jsonObj.getString("dexLimitLevel").isEmpty())
            {
                UpdateConfig.dexLimitLevel = l_jsonObj.getInt("dexLimitLevel"); 
            }
            else
            {
            	// A missing or empty dexLimitLevel does not restore the 999 default but sets
            	// 99999.
            	UpdateConfig.dexLimitLevel = 99999;
            }
            
            // This and the next three reads swallow any exception, so a bad value leaves the
            // previous UpdateConfig value in place.
            try
            {
	            if(l_jsonObj.has("showUpdateWndSize" ) )
	            {
	                if( !l_jsonObj.getString("showUpdateWndSize").isEmpty())
	                	UpdateConfig.updateWindowSize = l_jsonObj.getInt("showUpdateWndSize"); 
	            }

            }
            catch(Exception ex)
            {
            	
            }
            
            try
            {
	            if(l_jsonObj.has("PlatformID" ) )
	            {
	                if( !l_jsonObj.getString("PlatformID").isEmpty())
	                	UpdateConfig.platformId = l_jsonObj.getInt("PlatformID"); 
	            }
            }
            catch(Exception ex)
            {
            	
            }
            
            try
            {
	            if(l_jsonObj.has("splashSpeed" ) )
	            {
	                if( !l_jsonObj.getString("splashSpeed").isEmpty())
	                	UpdateConfig.splashSpeed = l_jsonObj.getInt("splashSpeed"); 
	            }

            }
            catch(Exception ex)
            {
            	
            }
            
            try
            {
	            if(l_jsonObj.has("updateSpeed" ) )
	            {
	                if( !l_jsonObj.getString("updateSpeed").isEmpty())
	                	UpdateConfig.updateSpeed = l_jsonObj.getInt("updateSpeed"); 
	            }

            }
            catch(Exception ex)
            {
            	
            }
            
            
            if(l_jsonObj.has("isOriginalAPKUnziped") )
            {
               originalApkUnzipped= l_jsonObj.getBoolean("isOriginalAPKUnziped"); 
            }
            
            if (l_jsonObj.has("IsOpenAndroidUpdateTip"))
            {
                if( !l_jsonObj.getString("IsOpenAndroidUpdateTip").isEmpty())
                	openAndroidUpdateTip = !l_jsonObj.getString("IsOpenAndroidUpdateTip").equals("0"); 
            }

            if (l_jsonObj.has("isOpenAndroidUpdate"))
            {
                if( !l_jsonObj.getString("isOpenAndroidUpdate").isEmpty())
                { 
                	openAndroidUpdate = !l_jsonObj.getString("isOpenAndroidUpdate").equals("0"); 
                }
            }
            
            if (l_jsonObj.has("isOpenPush"))
            {
                if( !l_jsonObj.getString("isOpenPush").isEmpty())
                { 
                	UpdateConfig.pushEnabled = !l_jsonObj.getString("isOpenPush").equals("0"); 
                }
            }
            
            if (l_jsonObj.has("IL2CPP"))
            {
                if( !l_jsonObj.getString("IL2CPP").isEmpty())
                { 
                	l_jsonObj.getString("IL2CPP").equals("0");
                }
            }
            
          
	}
	
	/**
	 * getInt accepts numeric strings as well as numbers; a non-numeric value throws JSONException
	 * to the caller.
	 */
	public final void parseUnzipCount(JSONObject l_jsonObj) throws JSONException
	{
        if(l_jsonObj.has("unzipcount" ) )
        {
            if( !l_jsonObj.getString("unzipcount").isEmpty())
            	unzipCount = l_jsonObj.getInt("unzipcount"); 
        }
	}
	
}
