/*
 * Exposes static helpers that the game script layer calls for device and system services:
 * clipboard copy and read, device identifiers (IMEI, MEID, Android ID, MAC, OAID), app launch and
 * install checks, toasts, vibration, APK install and SIM queries. `init` must run first. It stores
 * the activity and clipboard manager in static fields that almost every helper reads, and it
 * starts the MIIT identifier SDK. That SDK reports back asynchronously through `onSupport`, which
 * fills the cached OAID. Most identifier getters check permissions first, and they return an empty
 * string instead of null when a lookup fails or is denied.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import org.cocos2dx.javascript.service.SDKClass;

public class SysTools extends SDKClass implements IIdentifierListener {
    /**
     * Set only by `init`. Every helper that reaches a system service uses it, so calling one
     * before `init` runs hits a null activity.
     */
    public static AppActivity app;
    /**
     * Cached once in `init`. The clipboard helpers do nothing or return an empty string while it
     * is still null.
     */
    private static ClipboardManager _clipBoardMgr;
    /**
     * Filled asynchronously by `onSupport` and stays null until the identifier SDK delivers a
     * non-null supplier.
     */
    private static String szOAID;

    @Override
    public void init(Context app) {
        // The cast assumes the framework passes the running `AppActivity`; any other context type
        // throws `ClassCastException` here.
        SysTools.app = (AppActivity) app;
        _clipBoardMgr = (ClipboardManager) SysTools.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Registers this object as the listener, so the OAID arrives later in `onSupport` rather
        // than being available as soon as `init` returns.
        MdidSdkHelper.InitSdk(app, true, this);
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        // A null supplier leaves any previously stored OAID untouched.
        if (supplier != null) {
            szOAID = supplier.getOAID();
        }
    }

    /**
     * 将文字复制到剪帖板
     *
     */
    public static void cpy2clp(String text) {
        // The clip is built even when the manager is null, but it is only stored once `init` has
        // cached the manager.
        ClipData clipData = ClipData.newPlainText("simple text", text);
        if (null != _clipBoardMgr) {
            _clipBoardMgr.setPrimaryClip(clipData);
        }
    }

    /**
     * 读取剪贴板中的全部文字
     */
    public static String getValueFromClp() {
        if (_clipBoardMgr == null) {
            return "";
        }
        if (_clipBoardMgr.hasPrimaryClip()) {
            ClipData clip = _clipBoardMgr.getPrimaryClip();
            String text = "";
            // Every clip item is converted to text with the activity as context and joined with no
            // separator; items "ab" and "c" yield "abc".
            for (int i = 0; i < clip.getItemCount(); i++) {
                text += clip.getItemAt(i).coerceToText(app);
            }
            return text;
        }
        return "";
    }

    /**
     * 获取IMEI标识码
     */
    public static String getDeviceId() {

        // Stays empty and is returned as-is whenever the required phone-state permission is
        // missing.
        String szIMEI = "";
        // 权限判定
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Up to Android P, the standard phone-state permission gates the read. Later versions
            // check the privileged permission instead, which ordinary apps normally do not hold,
            // so there this method usually returns an empty string.
            if (ActivityCompat.checkSelfPermission(app, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 没有获取 READ_PHONE_STATE 权限
                return szIMEI;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(app, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                // 没有获取 READ_PRIVILEGED_PHONE_STATE 权限
                return szIMEI;
            }
        }

        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // Before Lollipop the legacy `getDeviceId` is used. Later versions call `getImei` by
            // reflection, so a missing method or a security error is only logged and leaves the
            // empty result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                szIMEI = tm.getDeviceId();
            } else {
                try {
                    Method getImei = tm.getClass().getMethod("getImei");
                    szIMEI = (String) getImei.invoke(tm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Normalises a null identifier to an empty string so callers never receive null.
        return (szIMEI == null) ? "" : szIMEI;
    }

    /**
     * Same permission and version rules as the no-argument overload, but it asks for the IMEI of a
     * given SIM slot through the reflective `getImei(int)`; below Lollipop the slot is ignored.
     */
    public static String getDeviceId(int slotId) {
        Log.d("getDeviceId", slotId + "===>");
        String szIMEI = "";

        // 权限判定
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(app, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 没有获取 READ_PHONE_STATE 权限
                return szIMEI;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(app, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                // 没有获取 READ_PRIVILEGED_PHONE_STATE 权限
                return szIMEI;
            }
        }

        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                szIMEI = tm.getDeviceId();
            } else {
                try {
                    Method getImei = tm.getClass().getMethod("getImei", int.class);
                    szIMEI = (String) getImei.invoke(tm, slotId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getDeviceId", slotId + " -> " + szIMEI);
        return (szIMEI == null) ? "" : szIMEI;
    }

    public static String getExternalStoragePublicDirectory(String type) {

        // Only a mounted external storage state yields a path; every other state, or a null
        // directory, gives an empty string.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File file = Environment
                    .getExternalStoragePublicDirectory(type);
            if (file != null) {
                return file.getAbsolutePath();
            } else {
                return "";
            }
        } else {
            Log.w("DragonSky", "getExternalStoragePublicDirectory: no sdcard");
            return "";
        }
    }

    public static String getDownloadCacheDirectory() {
        return Environment.getDownloadCacheDirectory().getAbsolutePath();
    }

    /**
     * 获取MEID标识码
     */
    public static String getMeId() {
        // Logging only; these calls do not affect the result.
        Log.d("getOSVersion: ", getOSVersion());
        Log.d("getOSBrand: ", getOSBrand());
        String szId = "";
        // 权限判定
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(app, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 没有获取 READ_PHONE_STATE 权限
                return "";
            }
        } else {
            if (ActivityCompat.checkSelfPermission(app, "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                // 没有获取 READ_PRIVILEGED_PHONE_STATE 权限
                return "";
            }
        }

        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // Three branches by version: before M the legacy device id, from M up to but not
            // including O the hidden `SystemProperties` value `ril.cdma.meid` read by reflection,
            // and from O the reflective `getMeid`.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                szId = tm.getDeviceId();
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Method get;
                    try {
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        get = c.getMethod("get", String.class, String.class);
                        szId = (String) get.invoke(null, "ril.cdma.meid", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed property lookup sets null, which the final return turns into an
                        // empty string.
                        szId = null;
                    }
                } else {
                    Method getMeid = tm.getClass().getMethod("getMeid");
                    szId = (String) getMeid.invoke(tm);
                }
            }
            Log.d("getMeId", szId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (szId == null) ? "" : szId;
    }

    /**
     * 获取AndroidID
     *
     */
    public static String getAndroidId() {
        // A null Android ID is mapped to an empty string.
        String androidId = Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return null == androidId ? "" : androidId;
    }


    /**
     * UA
     */
    public static String getUserAgent() {
        // Reads the JVM `http.agent` system property and falls back to an empty string when it is
        // unset.
        String userAgent = System.getProperty("http.agent");
        if (null == userAgent) {
            userAgent = "";
        }
        Log.d("getUserAgent: ", userAgent);
        return userAgent;
    }


    public static String getAndroidVer() {
        // Returns the numeric API level as text, for example "28", not the release name.
        String version = "" + Build.VERSION.SDK_INT;
        Log.w("SysTools", version);
        return version;
    }

    /**
     * 启动一个App
     */
    public static void startApp(String pkg) {
        Log.d("startApp", pkg);
        // The launch intent is null when the package is not installed or has no launcher entry,
        // and the method then returns without doing anything.
        Intent resolveIntent = app.getPackageManager().getLaunchIntentForPackage(pkg);
        if (null == resolveIntent) {
            return;
        }
        app.startActivity(resolveIntent);
    }

    /**
     * 判断应用是否已安装
     *
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean checkAppInstalled(String packageName) {
        Log.d("systoolds", "checkAppInstalled " + packageName);
        // Null or empty names are rejected before the package manager is queried.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        PackageInfo packageInfo;
        try {
            // `NameNotFoundException` is the not-installed signal; it is logged and turned into
            // false.
            packageInfo = app.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            Log.d("systoolds", "checkAppInstalled true");
            return true;
        }
    }

    public static void showToast(String text) {
        // The toast is posted to the UI thread so callers on other threads, such as the script
        // bridge, can use this method.
        app.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static boolean isFeatures() {
        // The light sensor lookup only feeds a log line; the method returns false in every case.
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Log.i("基带版本:", String.valueOf(sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)));
        return false;
    }

    /**
     * 按系统版本选择获取MAC地址的方式
     */
    public static String getMAC() {
        // The three version ranges cover every API level, so the initial string is always replaced
        // by one of the three strategies below.
        String macSerial = "02:00:00:00:00:00";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macSerial = getMacDefault();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            macSerial = getMacAddress();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macSerial = getMacFromHardware();
        }
        return macSerial;
    }

    /**
     * mac 6.0<
     *
     */
    private static String getMacDefault() {
        // Returns this fixed string when the activity or Wi-Fi manager is missing, but null when
        // connection info is unavailable or its lookup throws.
        String mac = "02:00:00:00:00:00";

        if (null == app) {
            return mac;
        }

        Context context = app.getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null == wifi) {
            return mac;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        if (null == info) {
            return null;
        }
        mac = info.getMacAddress();
        return mac;
    }

    /**
     * mac 6.0 -- 7.0
     */
    private static String getMacAddress() {
        String WifiAddress = "02:00:00:00:00:00";
        // Reads the first line of the `wlan0` sysfs address file. An `IOException` keeps the fixed
        // string, and an empty file makes `readLine` return null.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            WifiAddress = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WifiAddress;
    }

    /**
     * mac 7.0
     */
    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named `wlan0`, matched case-insensitively, is considered; all
                // others are skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address gives an empty string, which differs
                // from the fixed fallback returned at the end.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, with negative bytes
                    // formatted as unsigned. For example, bytes 0x0A and 0xFF give "0A:FF:", and
                    // the trailing colon is removed below.
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when no `wlan0` interface exists or the enumeration throws.
        return "02:00:00:00:00:00";
    }

    public static void vibrate(int m) {
        // The argument is a duration in milliseconds, and devices without a vibrator are skipped
        // silently.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(m);
        }
    }

    /**
     * @return 获取版本(android4,android5,android6,android7）
     * @ex 6.0
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return 获取机型
     */
    public static String getOSBrand() {
        return Build.MODEL;
    }

    public static void installapk(String apkPath) {
        // Guards against calls before `init`, because the installer work below needs the activity.
        if (null == app) {
            return;
        }
        app.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A missing file only shows a toast that includes the path; no install intent is
                // started.
                File apkFile = new File(apkPath);
                if (!apkFile.exists()) {
                    Toast.makeText(app, "安装文件不存在: " + apkPath, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();

                // 安卓7.0以上需要使用ContentProvider 为URL授予临时权限的方式获取
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 1-注意AndroidManifest.xml里面的authorities属性 2.注意res/xml/file_paths.xml中的路径
                    // 3.注意代码中调用FileProvider.getUriForFile中的authority
                    String authority = app.getApplicationInfo().packageName + ".fileprovider";
                    // `FileProvider.getUriForFile` throws `IllegalArgumentException` when the file
                    // lies outside the paths configured for that authority.
                    Uri contentUri = FileProvider.getUriForFile(app, authority, apkFile);
                    // `FLAG_GRANT_READ_URI_PERMISSION` lets the package installer read the content
                    // URI, which it otherwise could not open.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

                    app.startActivity(intent);
                } else {
                    // 适配安卓7.0以前的安装
                    try {
                        Runtime.getRuntime().exec(new String[]{"chmod", "604", apkPath});
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                    app.startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取机器是否有双卡
     */
    public static boolean checkIsDoubleTelephone() {

        // Assumes the activity is set; unlike `installapk`, there is no null guard here.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isDoubleSim = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // Before M, dual SIM is detected through the reflective `getSimStateGemini`. A
                // non-null answer for slot 1 sets true, and any exception leaves the result false.
                Method method = TelephonyManager.class.getMethod("getSimStateGemini", int.class);
                //获取SIM卡1
                method.invoke(tm, 0);
                //获取SIM卡2
                if (method.invoke(tm, 1) != null) {
                    isDoubleSim = true;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("checkIsDoubleTelephone", isDoubleSim ? "YES" : "NO");
        } else {
            // From M onward the reported phone count decides, so two or more slots mean true.
            int count = tm.getPhoneCount();
            if (count > 1) {
                isDoubleSim = true;
            }
        }
        return isDoubleSim;
    }

    public static int getSimState(int phoneId) {
        Log.d("getSimState", "entry double" + phoneId);
        int simState = 0;
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Only from O is the per-slot query available; earlier versions ignore `phoneId` and
        // report the default SIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            simState = tm.getSimState(phoneId);
        } else {
            simState = tm.getSimState();
        }

        // The switch only logs a label; the raw `TelephonyManager` state constant is returned
        // unchanged, and unlisted states just skip the labelled log.
        switch (simState) {
            case TelephonyManager.SIM_STATE_UNKNOWN: {
                Log.d("getSimState", "simState:未知状态");
                break;
            }
            case TelephonyManager.SIM_STATE_ABSENT: {
                Log.d("getSimState", "simState:无卡");
                break;
            }
            case TelephonyManager.SIM_STATE_PIN_REQUIRED: {
                Log.d("getSimState", "simState:需要PIN解锁");
                break;
            }
            case TelephonyManager.SIM_STATE_PUK_REQUIRED: {
                Log.d("getSimState", "simState:需要PUK解锁");
                break;
            }
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED: {
                Log.d("getSimState", "simState:需要NetworkPIN解锁");
                break;
            }
            case TelephonyManager.SIM_STATE_READY: {
                Log.d("getSimState", "simState:良好");
                break;
            }

        }
        Log.d("getSimState", "simState:" + simState);
        return simState;
    }

    /**
     * 获取OAID
     */
    public static String getOAID() {
        // Returns null until the identifier SDK has called back with a supplier, so callers
        // reading it right after `init` can get null.
        return szOAID;
    }

}
