/*
 * Gathers app-wide settings as static fields: version, web loading mode, environment, package id,
 * push handler codes, storage paths and shared-preference keys. WEB_MODE, DEV_MODE and
 * APPLICATION_ID together decide which start page Constant.getRootPageUrl returns.
 */
package com.landaria.company.constants;

import android.os.Environment;

public class ApplicationConfig {

    public static final String APP_VERSION = "2.2.0";//app版本号

    public static final String WEB_MODE = "remote";//web模式，local表示加载本地文件，remote表示加载远程url

    public static final String DEV_MODE = "release";//开发模式，release生产环境，uat测试环境

    public static final String APPLICATION_ID = "com.landaria.supplierProvider";//应用包名

    /**
     * Distinct from JPUSH_ALIAS_DELETE, so a handler receiving either code can tell the two
     * requests apart.
     */
    public static final int JPUSH_ALIAS_SET = 2019051;//极光推送Handler设置标签

    public static final int JPUSH_ALIAS_DELETE = 2019052;//极光推送Handler删除标签

    /**
     * Computed once when the class loads, from the external storage root; not final, so code can
     * reassign it at run time.
     */
    public static String LOCAL_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache";//本地缓存文件路径

    public static String LOCAL_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";//本地下载路径

    public static final String sharedPreferenceName = "JQEJ_SharedPreference";//共享文件文件名

    public static final String firstLoginState = "firstLoginState";//共享偏好中isFirstLogin的Key值
}
