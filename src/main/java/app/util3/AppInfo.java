/*
 * Returns the package name of the application context held in AppUtils.
 */
package app.util3;

import app.util.AppUtils;

/**
 * 名称：AppInfo.java
 * 描述：获取APP信息
 */
public class AppInfo {

    public static String getPackageName(){

        return AppUtils.appContext.getPackageName();
    }

}
