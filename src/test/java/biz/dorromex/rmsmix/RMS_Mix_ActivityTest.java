/*
 * Robolectric tests that start RMS_Mix_Activity through the package's launch intent before each
 * test, then check it through shadows of system services. Each test sets up fake audio devices,
 * content streams, network states or Build fields, then calls the activity and asserts on the
 * results. The controller and activity are rebuilt for every test, so no state carries from one
 * test to the next. Tests that check teardown drive pause, stop and destroy themselves through the
 * kept controller.
 */
package biz.dorromex.rmsmix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.facebook.FacebookSdk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class RMS_Mix_ActivityTest
{
    /**
     * The controller is kept alongside the activity so tests can move it through later lifecycle
     * steps, ending in destroy.
     */
    private ActivityController<RMS_Mix_Activity> m_controller;
    private RMS_Mix_Activity m_activity;

    @Before
    public void launch()
    {
        // Started as Android starts the app: from the manifest's launcher entry
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("biz.dorromex.rmsmix");
        // setup() runs the activity through create, start and resume, so anything it builds during
        // launch already exists when a test starts.
        m_controller = Robolectric.buildActivity(RMS_Mix_Activity.class, launch).setup();
        m_activity = m_controller.get();
    }

    @Test
    public void launchInitializesFacebookAndCreatesUnheldLocks()
    {
        // This confirms that the manifest's launcher entry resolves to RMS_Mix_Activity and not to
        // another activity.
        assertEquals(RMS_Mix_Activity.class.getName(), m_activity.getIntent().getComponent().getClassName());
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(m_activity.getString(R.string.app_id), FacebookSdk.getApplicationId());
        // The latest wake lock is the one the activity created during launch, so its tag
        // identifies it as the activity's lock.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("RMSWakeLock", shadowOf(wakeLock).getTag());
        assertFalse(wakeLock.isHeld());
        // The Wi-Fi lock may exist but must not be held after launch alone.
        assertEquals(0, wifiManager().getActiveLockCount());
        m_controller.pause().stop().destroy();
    }

    @Test
    public void audioListsDevicesAndNamesTheirTypes()
    {
        AudioManager audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        AudioDeviceInfo a2dp = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        shadowOf(audioManager).setInputDevices(Arrays.asList(headset));
        shadowOf(audioManager).setOutputDevices(Arrays.asList(a2dp));

        // initialize() is called only after the shadow device lists are staged, so it reads these
        // two devices.
        RMS_Mix_Activity.initialize();
        AudioDeviceInfo[] devices = m_activity.getDevices();
        // One input plus one output gives 2, so the activity is expected to return both lists
        // together.
        assertEquals(2, devices.length);
        assertTrue(Arrays.asList(devices).containsAll(Arrays.asList(headset, a2dp)));
        assertEquals("Wired Headset", m_activity.deviceTypeToString(headset.getType()));
        assertEquals("Bluetooth A2DP", m_activity.deviceTypeToString(a2dp.getType()));
        assertEquals("Unknown", m_activity.deviceTypeToString(AudioDeviceInfo.TYPE_UNKNOWN));
        assertEquals("Unknown", m_activity.deviceTypeToString(999));
    }

    @Test
    public void imageSelectorIsATitledChooserAroundAnImagePick()
    {
        Intent chooser = RMS_Mix_Activity.createImageSelectorIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Select Qr Code Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real pick request as its EXTRA_INTENT, and that inner intent
        // carries the image MIME filter.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void bitmapPathCopiesPhotosContentAndReadsDataColumn() throws Exception
    {
        byte[] image = {1, 2, 3, 4};
        Uri photo = Uri.parse("content://com.google.android.apps.photos.content/image/1");
        // A Google Photos content URI is expected to be copied to a file, so the check is on the
        // file's location in the cache dir and on its bytes.
        shadowOf(m_activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(image));
        File copy = new File(m_activity.getBitmapPath(photo));
        assertEquals(m_activity.getCacheDir(), copy.getParentFile());
        assertArrayEquals(image, Files.readAllBytes(copy.toPath()));

        // A provider stream that reports only its first part as available is still copied whole
        shadowOf(m_activity.getContentResolver()).registerInputStream(photo, new SequenceInputStream(
                new ByteArrayInputStream(new byte[] {1, 2}), new ByteArrayInputStream(new byte[] {3, 4})));
        assertArrayEquals(image, Files.readAllBytes(new File(m_activity.getBitmapPath(photo)).toPath()));

        // This registers a provider under a different authority. Such URIs are resolved by
        // querying the DATA column instead of copying the content.
        Robolectric.setupContentProvider(ImageProvider.class, "images.test");
        assertEquals("/sdcard/qr.png", m_activity.getBitmapPath(Uri.parse("content://images.test/qr")));
        // A query that returns no row must yield null, not an exception.
        assertNull(m_activity.getBitmapPath(Uri.parse("content://images.test/none")));
    }

    @Test
    public void networkAvailableTellsWifiMobileAndNone()
    {
        ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both networks connected, Wi-Fi is reported. Mobile is reported only after Wi-Fi
        // drops, and "NoNetwork" only once both are down.
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, true);
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, true);
        assertEquals("WiFiNetwork", m_activity.networkAvailable());
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, false);
        assertEquals("MobileNetwork", m_activity.networkAvailable());
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, false);
        assertEquals("NoNetwork", m_activity.networkAvailable());
        // A device without Wi-Fi
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals("NoNetwork", m_activity.networkAvailable());
    }

    @Test
    public void wakeLockHoldsEachLockOnceAndDestroyFreesThem()
    {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Two acquires followed by one release leave nothing held, so acquiring must not stack the
        // wake lock or the Wi-Fi lock.
        m_activity.wakeLockAcquire();
        m_activity.wakeLockAcquire();
        assertTrue(wakeLock.isHeld());
        assertEquals(1, wifiManager().getActiveLockCount());
        m_activity.wakeLockRelease();
        assertFalse(wakeLock.isHeld());
        assertEquals(0, wifiManager().getActiveLockCount());
        // A second release with nothing held must not throw, or the test fails here.
        m_activity.wakeLockRelease();

        m_activity.wakeLockAcquire();
        // Destroying the activity while the locks are held must free both of them.
        m_controller.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
        assertEquals(0, wifiManager().getActiveLockCount());
    }

    @Test
    public void deviceIdentityComesFromBuild()
    {
        // These Build fields are changed after launch, so the activity must read Build each time
        // it is called rather than keep values from startup.
        ShadowBuild.setModel("Pixel Test");
        ShadowBuild.setManufacturer("Dorromex");
        assertEquals("Pixel Test", m_activity.deviceName());
        assertEquals("Dorromex", m_activity.deviceManufacturer());
    }

    private ShadowWifiManager wifiManager()
    {
        // The Wi-Fi lock count is read from the application context's WifiManager.
        return shadowOf((WifiManager) m_activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
    }

    private static void setNetwork(ConnectivityManager cm, int type, boolean connected)
    {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The staged network is always marked available with subtype 0. Only the connection state
        // changes between CONNECTED and DISCONNECTED.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
    }

    // Answers the DATA column for "qr" and no row for anything else
    public static class ImageProvider extends ContentProvider
    {
        @Override
        public boolean onCreate()
        {
            // Returning true lets Robolectric finish setting up the provider, so queries reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
        {
            // The cursor always carries the DATA column, so callers can look it up even when no
            // row follows.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if ("qr".equals(uri.getLastPathSegment()))
                cursor.addRow(new Object[] {"/sdcard/qr.png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }
}
