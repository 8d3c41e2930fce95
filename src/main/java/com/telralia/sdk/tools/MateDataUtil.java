/*
 * Reads a string value from the app's own manifest meta-data.
 */
package com.telralia.sdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class MateDataUtil {
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the app has no meta-data, the key is absent or its value is not a string,
            // as Bundle.getString returns null for other types.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtilsTool.d("MetaData", "not found: " + key);
            return null;
        }
    }
}
