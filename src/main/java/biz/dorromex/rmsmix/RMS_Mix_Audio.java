/*
 * Wraps the system AudioManager taken from a Context and turns AudioDeviceInfo type constants into
 * display names. The manager is fetched once, in the constructor, and kept in a package-visible
 * field rather than behind a getter. The name lookup uses no instance state.
 */
package biz.dorromex.rmsmix;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public class RMS_Mix_Audio
{
    // Read directly by RMS_Mix_Activity to list the devices
    AudioManager m_audioManager = null;

    /**
     * Callers read m_audioManager directly, so the object must be built with a Context before the
     * field is used; the field keeps whatever getSystemService returns.
     */
    public RMS_Mix_Audio(Context context)
    {
        m_audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // Gives a readable name for an AudioDeviceInfo type, "Unknown" for any other number
    public String deviceTypeToString(int type)
    {
        // Each case returns at once, so no case falls through to the next. For example,
        // TYPE_WIRED_HEADSET gives "Wired Headset" and TYPE_BLUETOOTH_A2DP gives "Bluetooth A2DP".
        switch (type)
        {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "Builtin Earpiece";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "Builtin Speaker";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE: return "Builtin Speaker Safe";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC: return "Builtin Mic";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "Wired Headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "Wired Headphones";
            case AudioDeviceInfo.TYPE_LINE_ANALOG: return "Line Analog";
            case AudioDeviceInfo.TYPE_LINE_DIGITAL: return "Line Digital";
            case AudioDeviceInfo.TYPE_AUX_LINE: return "Aux Line";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "Bluetooth SCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "Bluetooth A2DP";
            case AudioDeviceInfo.TYPE_BLE_HEADSET: return "BLE Headset";
            case AudioDeviceInfo.TYPE_BLE_SPEAKER: return "BLE Speaker";
            case AudioDeviceInfo.TYPE_BLE_BROADCAST: return "BLE Broadcast";
            case AudioDeviceInfo.TYPE_HEARING_AID: return "Hearing Aid";
            case AudioDeviceInfo.TYPE_HDMI: return "HDMI";
            case AudioDeviceInfo.TYPE_HDMI_ARC: return "HDMI ARC";
            case AudioDeviceInfo.TYPE_HDMI_EARC: return "HDMI EARC";
            case AudioDeviceInfo.TYPE_USB_DEVICE: return "USB Device";
            case AudioDeviceInfo.TYPE_USB_ACCESSORY: return "USB Accessory";
            case AudioDeviceInfo.TYPE_USB_HEADSET: return "USB Headset";
            case AudioDeviceInfo.TYPE_DOCK: return "Dock";
            case AudioDeviceInfo.TYPE_DOCK_ANALOG: return "Dock Analog";
            case AudioDeviceInfo.TYPE_FM: return "FM";
            case AudioDeviceInfo.TYPE_FM_TUNER: return "FM Tuner";
            case AudioDeviceInfo.TYPE_TV_TUNER: return "TV Tuner";
            case AudioDeviceInfo.TYPE_TELEPHONY: return "Telephony";
            case AudioDeviceInfo.TYPE_IP: return "IP";
            case AudioDeviceInfo.TYPE_BUS: return "Bus";
            case AudioDeviceInfo.TYPE_REMOTE_SUBMIX: return "Remote Submix";
            case AudioDeviceInfo.TYPE_ECHO_REFERENCE: return "Echo Reference";
            // Anything not listed lands here, including AudioDeviceInfo.TYPE_UNKNOWN and arbitrary
            // values such as 999, so the result is never null.
            default: return "Unknown";
        }
    }
}
