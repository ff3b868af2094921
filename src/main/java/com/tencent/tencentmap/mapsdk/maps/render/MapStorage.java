/*
 * Keeps map settings (config version, last config check time and three POI icon version numbers)
 * in a private SharedPreferences file, and fixes the base directories for vector render data,
 * satellite images and map config. getInstance builds one instance from the application context.
 * The constructor picks the storage root once through chooseStorageDir, so the render and
 * satellite paths reflect storage state and permissions at first use and do not change later. The
 * config path always sits under the app's internal files directory.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class MapStorage { // 管理SharedPreference数据和SD卡路径

	private String renderPath; // 矢量数据路径
	private String satPath; // 卫星图片路径
	private String configPath; // 地图配置路径

	private static MapStorage instance;

	/**
	 * Double-checked lock: the outer test skips locking once the instance exists, and the inner
	 * test stops two threads that both passed the outer test from each constructing one.
	 */
	public static MapStorage getInstance(Context context) {
		if (instance == null) {
			synchronized (MapStorage.class) {
				if (instance == null) {
					instance = new MapStorage(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private SharedPreferences prefs = null;

	private MapStorage(Context context) {
		this.prefs = context.getSharedPreferences("com.tencent.tencentmap.mapsdk.maps.offlinemap", Context.MODE_PRIVATE);
		String strPath = this.chooseStorageDir(context);
		this.renderPath = strPath + "/tencentmapsdk/data/v3/render/";
		this.satPath = strPath + "/tencentmapsdk/data/sat/";
		this.configPath = context.getFilesDir().getAbsolutePath() + "/config/";
	}

	/**
	 * Each getter returns the default 0 when the key has never been written. Each setter uses
	 * commit(), which writes synchronously and returns false if the write failed.
	 */
	public int getMapConfigVersion() {
		return this.prefs.getInt("mapConfigVersion", 0);
	}

	public boolean setMapConfigVersion(int version) {
		return this.prefs.edit().putInt("mapConfigVersion", version).commit();
	}

	public long getMapConfigLastCheckTime() {
		return this.prefs.getLong("mapConfigLastCheckTime", 0L);
	}

	public boolean setMapConfigLastCheckTime(long current) {
		return this.prefs.edit().putLong("mapConfigLastCheckTime", current).commit();
	}

	public int getMapPoiIcon() {
		return this.prefs.getInt("mapPoiIcon", 0);
	}

	public boolean setMapPoiIcon(int version) {
		return this.prefs.edit().putInt("mapPoiIcon", version).commit();
	}

	public int getMapPoiIconNavi() {
		return this.prefs.getInt("mapPoiIconNavi", 0);
	}

	public boolean setMapPoiIconNavi(int version) {
		return this.prefs.edit().putInt("mapPoiIconNavi", version).commit();
	}

	public int getMapPoiIconSat() {
		return this.prefs.getInt("mapPoiIconSat", 0);
	}

	public boolean setMapPoiIconSat(int version) {
		return this.prefs.edit().putInt("mapPoiIconSat", version).commit();
	}

	public String getRenderPath(){
		return this.renderPath;
	}

	public String getSatPath() {
		return this.satPath;
	}

	public String getConfigPath()
	{
		return this.configPath;
	}

	@SuppressLint("NewApi")
	private String chooseStorageDir(Context context) {
		// External storage is used only when it is mounted and, on API 23 and later, both read and
		// write storage permissions are granted at runtime. Below API 23 the permission flag is
		// simply set true.
		boolean boSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		boolean externalSdCardPermission;
		String strSdkDirectory;
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			int writeExternalPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    	int readExternalPermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
	    	if(writeExternalPermission == PackageManager.PERMISSION_GRANTED && readExternalPermission==PackageManager.PERMISSION_GRANTED)
	    		externalSdCardPermission = true;
	    	else
	    		externalSdCardPermission = false;
		}else{
			externalSdCardPermission =true;
		}
		if (boSdcard && externalSdCardPermission) {
			strSdkDirectory = Environment.getExternalStorageDirectory().getPath();
			// Below 5 MB free on external storage, the internal files directory is tried; if that
			// is also below 5 MB, external storage is kept. Example: external 3 MB with internal
			// 100 MB gives the internal path, and external 3 MB with internal 2 MB gives the
			// external path.
			long lAvailableSize = this.getAvailableSpaceMb(strSdkDirectory);
			if (lAvailableSize < 5) {
				strSdkDirectory = context.getFilesDir().getPath();
				lAvailableSize = this.getAvailableSpaceMb(strSdkDirectory);
				if (lAvailableSize < 5) {
					strSdkDirectory = Environment.getExternalStorageDirectory().getPath();
				}
			}
		} else {
			strSdkDirectory = context.getFilesDir().getPath();
		}
		return strSdkDirectory;
	}

	public long getAvailableSpaceMb(String path) {
		long lFreeSpaceMb = 0L;
		try {
			StatFs sfs = new StatFs(path);
			// Casting the block size to long before multiplying keeps the byte count from
			// overflowing int. Example: 4096-byte blocks times 2560 free blocks is 10485760 bytes,
			// which is 10 MB after two divisions by 1024. Any exception, such as one from a
			// missing path, leaves the result at 0.
			long lFreeSpaceSize = (long) sfs.getBlockSize()*sfs.getAvailableBlocks();
			lFreeSpaceMb = lFreeSpaceSize/1024/1024;
		} catch (Exception e) {
		}
		return lFreeSpaceMb;
	}
}
