/*
 * Android activity hosted by Qt that exposes device helpers returning plain strings and arrays:
 * image file paths, network type, device name and audio devices, plus screen and WiFi keep-awake
 * locks. The constructor stores the instance in a static field so the static initialize() can
 * build the audio helper on it. getDevices() and deviceTypeToString() dereference that helper, so
 * initialize() must run first. The locks are created in onCreate(), held between wakeLockAcquire()
 * and wakeLockRelease(), and released again in onDestroy().
 */
package biz.dorromex.rmsmix;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.qtproject.qt5.android.bindings.QtActivity;

public class RMS_Mix_Activity extends QtActivity
{
    // Setup variables
    private PowerManager.WakeLock m_wakeLock = null;
    private WifiManager.WifiLock m_wifiLock = null;

    /**
     * Shared with the static initialize(); each new instance overwrites it, so the most recently
     * constructed activity is the one used.
     */
    private static RMS_Mix_Activity m_instance;
    private RMS_Mix_Audio m_audio = null;

    public RMS_Mix_Activity() {
        m_instance = this;
    }

    // Application methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Prevent android sleep and WiFi sleep
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on; it is only created here and takes effect
        // once wakeLockAcquire() is called.
        m_wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK,
                "RMSWakeLock");

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // High-performance mode keeps the WiFi radio from dropping into power save while the lock
        // is held.
        m_wifiLock = wifiManager.createWifiLock(
                WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                "RMSWifiLock");
    }

    /**
     * Fails with a NullPointerException if no activity has been constructed yet, because
     * m_instance is still null.
     */
    public static void initialize() {
        m_instance.m_audio = new RMS_Mix_Audio(m_instance.getApplicationContext());
    }

    public AudioDeviceInfo[] getDevices() {
        // GET_DEVICES_ALL returns input and output devices together in one array.
        return m_audio.m_audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
    }

    public String deviceTypeToString(int type) {
        return m_audio.deviceTypeToString(type);
    }

    @Override
    protected void onResume()
    {
        super.onResume();    // Call the Activity onResume() method

        // Facebook method
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);  // Call Activity onSaveInstanceState() method
    }

    @Override
    public void onPause()
    {
        super.onPause();  // Call the Activity onPause() method

        // Facebook method
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();  // Call the Activity onDestroy() method
        // Releases any lock still held so the screen and WiFi locks do not outlive the activity.
        wakeLockRelease();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // Android methods
    public static Intent createImageSelectorIntent()
    {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        i.setType("image/*");
        // The chooser makes the user pick the picking app on every call rather than using a
        // remembered default.
        return Intent.createChooser(i, "Select Qr Code Image");
    }

    public String getBitmapPath(Uri selectedImage)
    {
        String imageLocation = null;
        // URIs from this authority go through a stream rather than a media-store path lookup: the
        // bytes are copied into a cache file and that file's path is returned.
        if (selectedImage.getAuthority().startsWith("com.google.android.apps.photos.content"))
        {
            InputStream is = null;
            try
            {
                is = getApplicationContext().getContentResolver().openInputStream(selectedImage);
                // A random part is added to the name, for example rms_mix1234.tmp, so each call
                // creates a new file; nothing here deletes it.
                File tempFile = File.createTempFile("rms_mix", ".tmp", getApplicationContext().getCacheDir());
                try (FileOutputStream fos = new FileOutputStream(tempFile))
                {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = is.read(buffer)) != -1)
                        fos.write(buffer, 0, count);
                }
                imageLocation = tempFile.getAbsolutePath();
            }
            catch (IOException e)
            {
                // If reading or writing fails before the path is assigned, the method returns
                // null.
                Log.w("IOException: ", e.getMessage());
            }
            finally
            {
                try {
                    if (is != null)
                        is.close();
                }
                catch (IOException ex)
                {
                    Log.w("IOException: ", ex.getMessage());
                    // A failure to close the input also discards the path, even after a complete
                    // copy.
                    imageLocation = null;
                }
            }
        }
        else
        {
            Cursor cursor = null;
            try
            {
                String[] proj = {MediaStore.Images.Media.DATA};
                // The DATA column holds the file's path; if the query finds no row, imageLocation
                // stays null.
                cursor = MediaStore.Images.Media.query(getApplicationContext().getContentResolver(), selectedImage, proj);
                if (cursor != null && cursor.moveToFirst())
                    imageLocation = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        return imageLocation;
    }

    public String networkAvailable()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // WiFi is checked first, so a device connected to both WiFi and mobile reports
            // "WiFiNetwork"; a null NetworkInfo throws here and is caught, giving "NoNetwork".
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                return "WiFiNetwork";
            else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
                return "MobileNetwork";
            else
                return "NoNetwork";
        }
        catch (Exception e)
        {
            Log.w("Exception: ", e.getMessage());
            return "NoNetwork";
        }
    }

    public void wakeLockAcquire()
    {
        // The isHeld() checks mean repeated calls acquire each lock only once, so one
        // wakeLockRelease() frees both.
        if (m_wakeLock != null && !m_wakeLock.isHeld())
        {
            m_wakeLock.acquire();
            Log.i("RMS_Mix_Activity", "Power Lock acquire!");
        }

        if (m_wifiLock != null && !m_wifiLock.isHeld())
        {
            m_wifiLock.acquire();
            Log.i("RMS_Mix_Activity", "WiFi Lock acquire!");
        }
    }

    public void wakeLockRelease()
    {
        // Releasing only held locks avoids the runtime exception a WakeLock throws when it is
        // released more times than it was acquired.
        if (m_wakeLock != null && m_wakeLock.isHeld())
        {
            m_wakeLock.release();
            Log.i("RMS_Mix_Activity", "Power Lock released!");
        }

        if (m_wifiLock != null && m_wifiLock.isHeld())
        {
            m_wifiLock.release();
            Log.i("RMS_Mix_Activity", "WiFi Lock released!");
        }
    }

    public String deviceName()
    {
        return Build.MODEL;
    }

    public String deviceManufacturer()
    {
        return Build.MANUFACTURER;
    }
}
