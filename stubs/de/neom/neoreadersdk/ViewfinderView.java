/*
 * Stand-in for the NeoReader SDK's ViewfinderView (the SDK is not served by any registry) and for
 * the camera device behind it: a plain View with no camera, so the camera and flash calls do
 * nothing, and decoding refuses to start without a valid licence.
 */
package de.neom.neoreadersdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void release() {
    }

    public void releaseCamera() {
    }

    public boolean hasFlash() {
        return getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void turnOnFlash() {
    }

    public void turnOffFlash() {
    }

    /**
     * Returns 0: the stand-in has no stream that can fail to start.
     */
    public int startLivestream() {
        return 0;
    }

    public void startLivestreamDecoding(License license) throws InsufficientLicenseException {
        if (license == null || !license.isValid()) {
            throw new InsufficientLicenseException("No valid licence for decoding");
        }
    }

    public void stopLivestreamDecoding() {
    }

    public void autofocus() {
    }

    public void setLicense(License license) {
    }

    /**
     * No camera device here.
     */
    public Camera getCamera() {
        return null;
    }

    public void setFocusMode(String focusMode) {
    }

    public void useQREngine(boolean qrEngine) {
    }

    public void addViewfinderListener(ViewfinderListener listener) {
    }

    public void removeViewfinderListener(ViewfinderListener listener) {
    }
}
