package kr.co.solrirex.smart.libraries;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.util.UUID;

public class CommonLibrary {
    /**
     * 유니크 ID
     */
    public String getUuid(Context context) {
        String uuid = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The device ids below are closed to apps from Android 10, so a random id is used.
            uuid = UUID.randomUUID().toString();
        }
        else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Without READ_PHONE_STATE the empty id is returned.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String tmDevice, tmSerial, android_id;

                // Concatenating null gives "null", so a missing value still hashes.
                tmDevice = "" + telephonyManager.getDeviceId();
                tmSerial = "" + telephonyManager.getSimSerialNumber();
                android_id = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The android_id hash fills the high 64 bits; the device hash sits in the upper 32
                // of the low half, the serial hash in its lower 32.
                UUID deviceUuid = new UUID(android_id.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
                uuid = deviceUuid.toString();
            }
        }

        return uuid;
    }
}
