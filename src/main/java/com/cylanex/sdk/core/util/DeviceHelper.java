/*
 * Reads device identity strings and package presence. The MAC is the wlan0 hardware address as
 * colon-separated uppercase hex; if that fails it falls back to ANDROID_ID and then to a fixed
 * constant.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.net.NetworkInterface;

/**
 * 设备信息工具类
 */
public final class DeviceHelper {
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private DeviceHelper() {
    }

    /**
     * wlan0 的 MAC；取不到时用 ANDROID_ID，最后为 02:00:00:00:00:00。从不返回 null
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan != null ? wlan.getHardwareAddress() : null;
            if (address != null && address.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // %02X prints a signed byte as two hex digits, e.g. -1 as FF and 10 as 0A.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            LogHelper.d("读取MAC地址失败：" + e.getMessage());
        }
        // Reached when wlan0 is missing, has no address, or throws.
        if (context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextHelper.isNotEmpty(androidId)) {
                return androidId;
            }
        }
        return DEFAULT_MAC;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests no extra info; only whether the lookup succeeds matters, and
            // NameNotFoundException means the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
