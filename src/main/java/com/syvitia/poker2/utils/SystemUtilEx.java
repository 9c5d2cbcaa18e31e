/*
 * Static helpers that report on the device and platform: whether a package is installed, whether
 * Google Play services is available, the advertising ID, and a device ID tried only on older
 * Android versions. No state is shared, and each method catches its listed exceptions and returns
 * false, null or an empty string instead of throwing.
 */
package com.syvitia.poker2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.syvitia.engine.platform.utils.DeviceUtil;

import java.io.IOException;

public class SystemUtilEx {
    /**
     * A package counts as installed when its label can be resolved; NameNotFoundException leaves
     * appLabel null, giving false. A null activity also gives false.
     */
    public static boolean checkAppIsInstalled(Activity activity, String appPackageName){
        boolean retInstall = false;
        if (activity != null){
            if (!appPackageName.isEmpty()){
                final PackageManager pm = activity.getPackageManager();
                String appLabel = null;
                {
                    try {
                        appLabel = pm.getApplicationLabel(pm.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA)).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if(appLabel!=null){
                    retInstall = true;
                }
            }
        }
        return retInstall;
    }

    /**
     * google play 是否可用
     */
    public static boolean isSupportGooglePlay(Context context) {
        // Both a result code other than SUCCESS and any thrown exception give false.
        boolean isSupported = false;
        try {
            int result = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                isSupported = true;
            } else {
                isSupported = false;
            }
        } catch (Exception e) {
        }
        return isSupported;
    }

    public static String getAdid(Context context) {
        String strAdid = null;
        // When Play services is not available, null is returned without asking for the ID.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            try {
                // This call blocks, and it throws IllegalStateException on the main thread. That
                // exception and the other caught ones are printed and leave strAdid null.
                AdvertisingIdClient.Info adidInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                strAdid = adidInfo.getId();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }

        return strAdid;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId(Context context) {
        // Only below API 23 is DeviceUtil.getLocalMacAddress consulted; on newer versions the
        // method returns "" directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                String deviceId = DeviceUtil.getLocalMacAddress(context);
                // A null or empty result, or an exception, falls through to the empty string.
                if (deviceId != null && deviceId.length() > 0) {
                    return deviceId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
