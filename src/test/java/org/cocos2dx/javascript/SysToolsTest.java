/*
 * Runs SysTools' static helpers under Robolectric against a real AppActivity, whose onCreate hands
 * SysTools the activity before each test. Each test sets device state through Robolectric shadows
 * (telephony, clipboard, settings, package manager, vibrator, storage), calls SysTools, and checks
 * the value or the visible effect, such as a started intent or a toast. Missing data or a missing
 * permission is expected to give an empty string or false, never an exception. The stub
 * MdidSdkHelper holds the device's OAID in a static field, so tests that set it must clear it
 * afterwards.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** Each test starts AppActivity as Android does, then calls SysTools as the game's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class SysToolsTest {
    /**
     * The permission that the device-ID tests grant to let SysTools read IMEI and MEID; until it
     * is granted those reads give "".
     */
    private static final String PRIVILEGED = "android.permission.READ_PRIVILEGED_PHONE_STATE";
    private AppActivity activity;

    @Before
    public void start() {
        // setup() drives the activity through onCreate, which is where SysTools.app is set, so
        // every test starts with SysTools bound to this activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void clearOaid() {
        // deviceOaid is static and outlives a test, so it is reset here; otherwise a later
        // activity's init would pick up a stale OAID.
        MdidSdkHelper.deviceOaid = null;
    }

    /**
     * Shadows the same TelephonyManager instance that SysTools obtains from the activity, so
     * values set here are what SysTools reads.
     */
    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void startHandsTheActivityToSysTools() {
        assertSame(activity, SysTools.app);
    }

    @Test
    public void clipboardCopiesAndReadsBackAllItems() {
        // An empty clipboard gives "" rather than null.
        assertEquals("", SysTools.getValueFromClp());
        SysTools.cpy2clp("hello");
        assertEquals("hello", SysTools.getValueFromClp());

        // A clip with two items is read back as its items joined in order, "ab" + "cd" = "abcd",
        // not just the first item.
        ClipData clip = ClipData.newPlainText("two", "ab");
        clip.addItem(new ClipData.Item("cd"));
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        assertEquals("abcd", SysTools.getValueFromClp());
    }

    @Test
    public void imeiNeedsThePhoneStatePermission() {
        telephony().setImei("860000000000001");
        telephony().setImei(1, "860000000000002");
        // Without the permission both the default slot and slot 1 give "" instead of throwing.
        assertEquals("", SysTools.getDeviceId());
        assertEquals("", SysTools.getDeviceId(1));

        shadowOf(activity).grantPermissions(PRIVILEGED);
        assertEquals("860000000000001", SysTools.getDeviceId());
        assertEquals("860000000000002", SysTools.getDeviceId(1));
    }

    @Test
    public void meidNeedsThePhoneStatePermission() {
        telephony().setMeid("A0000000000001");
        assertEquals("", SysTools.getMeId());
        shadowOf(activity).grantPermissions(PRIVILEGED);
        assertEquals("A0000000000001", SysTools.getMeId());
    }

    @Test
    public void androidIdComesFromSecureSettings() {
        // A missing ANDROID_ID setting is mapped to "".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", SysTools.getAndroidId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", SysTools.getAndroidId());
    }

    @Test
    public void userAgentIsTheHttpAgentProperty() {
        // System properties are shared by the whole JVM, so the old value is saved here and put
        // back in finally; if there was none, the property stays cleared.
        String saved = System.getProperty("http.agent");
        try {
            System.setProperty("http.agent", "Dalvik/2.1.0");
            assertEquals("Dalvik/2.1.0", SysTools.getUserAgent());
            System.clearProperty("http.agent");
            assertEquals("", SysTools.getUserAgent());
        } finally {
            if (saved != null) {
                System.setProperty("http.agent", saved);
            }
        }
    }

    @Test
    public void versionsAndModelComeFromBuild() {
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setModel("Pixel 9");
        // The release set above does not feed getAndroidVer: it is expected to give "35" while
        // getOSVersion gives "15".
        assertEquals("35", SysTools.getAndroidVer());
        assertEquals("15", SysTools.getOSVersion());
        assertEquals("Pixel 9", SysTools.getOSBrand());
    }

    @Test
    public void storagePathsOnlyWhenMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String downloads = SysTools.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // When storage is mounted, the path must equal the framework's own directory for that
        // type.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), downloads);
        assertFalse(downloads.isEmpty());
        assertEquals(Environment.getDownloadCacheDirectory().getAbsolutePath(), SysTools.getDownloadCacheDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // When storage is unmounted the public directory gives "", while the download cache path
        // is checked only in the mounted case.
        assertEquals("", SysTools.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    @Test
    public void startAppStartsTheLaunchIntent() {
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        // The package manager resolves a launch intent for the package only when an activity with
        // a MAIN/LAUNCHER filter is registered, so both steps are needed.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);

        SysTools.startApp("com.example.game");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // A package with no launch intent starts nothing and raises no error.
        SysTools.startApp("com.example.missing");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkAppInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(SysTools.checkAppInstalled("com.example.game"));
        assertFalse(SysTools.checkAppInstalled("com.example.missing"));
        // Empty and null package names both count as not installed.
        assertFalse(SysTools.checkAppInstalled(""));
        assertFalse(SysTools.checkAppInstalled(null));
    }

    @Test
    public void showToastShowsTheText() {
        SysTools.showToast("saved");
        // The toast is checked only after the main looper has run its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isFeaturesLogsTheLightSensorAndReturnsFalse() {
        // Registers a light sensor so that isFeatures has one to find and log.
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(SysTools.isFeatures());
        // isFeatures always returns false here; the test only checks that the first entry logged
        // under that tag names a sensor.
        assertTrue(ShadowLog.getLogsForTag("基带版本:").get(0).msg.contains("Sensor"));
    }

    @Test
    public void macIsWlan0OrTheDefault() {
        // Whatever the source, the result must be six uppercase hex pairs separated by colons.
        assertTrue(SysTools.getMAC().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }

    @Test
    public void vibrateOnlyWithAVibrator() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator, vibrate is expected to do nothing.
        shadowOf(vibrator).setHasVibrator(false);
        SysTools.vibrate(300);
        assertFalse(shadowOf(vibrator).isVibrating());

        shadowOf(vibrator).setHasVibrator(true);
        SysTools.vibrate(300);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The argument is passed on unchanged as milliseconds.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void installapkViewsTheFileThroughTheFileProvider() throws Exception {
        File apk = new File(activity.getFilesDir(), "update.apk");
        // The file must exist, since installapk checks for it before starting anything.
        assertTrue(apk.createNewFile());
        SysTools.installapk(apk.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://org.cocos2dx.javascript.fileprovider/files/update.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The read grant lets the activity that handles the intent open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        String missing = new File(activity.getFilesDir(), "missing.apk").getAbsolutePath();
        SysTools.installapk(missing);
        shadowOf(Looper.getMainLooper()).idle();
        // For a missing file the toast carries the fixed message followed by the full path, and no
        // activity is started.
        assertEquals("安装文件不存在: " + missing, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dualSimWhenThePhoneCountIsOverOne() {
        // A phone count of 1 gives false and 2 gives true: dual SIM means more than one.
        telephony().setPhoneCount(1);
        assertFalse(SysTools.checkIsDoubleTelephone());
        telephony().setPhoneCount(2);
        assertTrue(SysTools.checkIsDoubleTelephone());
    }

    @Test
    public void simStateOfTheSlot() {
        telephony().setSimState(1, TelephonyManager.SIM_STATE_READY);
        // The state of the given slot is passed through as TelephonyManager's constant.
        assertEquals(TelephonyManager.SIM_STATE_READY, SysTools.getSimState(1));
    }

    @Test
    public void oaidIsWhatTheSdkReportedAtInit() {
        // The OAID is read from the stub when init runs, so it is set before a second activity is
        // built; the activity from start() saw none.
        MdidSdkHelper.deviceOaid = "5a3b9c1d-oaid";
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("5a3b9c1d-oaid", SysTools.getOAID());
    }
}
