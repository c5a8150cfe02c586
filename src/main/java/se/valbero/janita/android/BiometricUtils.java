package se.valbero.janita.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class BiometricUtils {

    public static boolean isBiometricPromptEnabled() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /*
     * Condition I: Check if the android version in device is at least
     * Marshmallow, since fingerprint authentication is only supported
     * from Android 6.0.
     *
     * */
    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /*
     * Condition II: Check if the device has fingerprint sensors.
     *
     * */
    public static boolean isHardwareSupported(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /*
     * Condition III: Check if the user has configured at least
     * one fingerprint to unlock their device.
     *
     * */
    public static boolean isFingerprintAvailable(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    /*
     * Condition IV: Check if the app has permission to access
     * the fingerprint hardware.
     *
     * */
    public static boolean isPermissionGranted(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                ==   PackageManager.PERMISSION_GRANTED);
    }
}
