/*
 * Runs the code scanner screen on top of the neoreader SDK's ViewfinderView. onCreate stops early
 * when offline; otherwise it builds the views and, once camera and storage permission are both
 * held, starts InitializationTask. That task loads settings and a license in the background,
 * downloading and saving the license when none is stored or it is invalid. onPostExecute then
 * configures the viewfinder and starts live decoding. The bits in mState tie the lifecycle,
 * delayed MSG_RESUME messages and dialogs together: while STARTING is set, resumes are retried
 * every 500 ms, and while DIALOG is set, resume() does not start decoding. A decoded code that is
 * a valid URL with an accepted prefix opens in a Custom Tab; anything else shows a blocking
 * dialog.
 */
package online.vallevia.verificator.ui.scanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.neom.neoreadersdk.AsyncTask;
import de.neom.neoreadersdk.Code;
import de.neom.neoreadersdk.InsufficientLicenseException;
import de.neom.neoreadersdk.License;
import de.neom.neoreadersdk.LicenseServerResponse;
import de.neom.neoreadersdk.ViewfinderListener;
import de.neom.neoreadersdk.ViewfinderView;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import online.vallevia.verificator.R;
import online.vallevia.verificator.app.AppConfig;
import online.vallevia.verificator.ui.about.AboutActivity;
import online.vallevia.verificator.ui.intro.IntroActivity;
import online.vallevia.verificator.util.FileUtils;
import online.vallevia.verificator.util.NetworkUtil;
import online.vallevia.verificator.util.Settings;
import online.vallevia.verificator.util.UIUtils;

public class ScannerActivity extends AppCompatActivity implements
        ViewfinderListener,
        Handler.Callback,
        Toolbar.OnMenuItemClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code for the combined camera and storage request; onRequestPermissionsResult reacts
     * only to this value.
     */
    private static final int REQUEST_CAMERA = 0;

    /**
     * Neomedia Technologies variables
     */
    private static final int MSG_RESUME = 2;

    /**
     * The state flags are separate bits, so several can be held at once in mState; for example,
     * STARTING plus DIALOG is 1 | 16 = 17.
     */
    private static final int ACTIVITY_STARTING = 1;
    private static final int ACTIVITY_RUNNING = 2;
    private static final int ACTIVITY_FINISHING = 4;
    private static final int ACTIVITY_PAUSING = 8;
    private static final int ACTIVITY_DIALOG = 16;

    /**
     * Delivers MSG_RESUME to handleMessage on the thread that created it; it is only created when
     * onCreate gets past the offline check.
     */
    private Handler mHandler;

    private ViewfinderView mViewFinder;
    private License mLicense;
    private Settings mSettings;

    /**
     * Held so that onPause can cancel the task when the activity finishes.
     */
    private InitializationTask mInitTask;
    /**
     * Whichever dialog was shown last, either the license download progress dialog or the
     * invalid-URL dialog; both the init task and onDestroy dismiss it through this field.
     */
    private Dialog mDialog;

    /**
     * Bit set of the ACTIVITY_* flags, changed through setState and unsetState. It is read through
     * isSetState everywhere except onTouchEvent, which compares the whole value.
     */
    private int mState;

    private FileUtils mFileUtils;

    /**
     * Set by the first onMenuItemClick; until then, flash icon updates are skipped.
     */
    private MenuItem flashMenuItem;

    private boolean isFlashOn = false;

    static {
        // Loads the native library when the class is first initialized, before any instance
        // exists.
        System.loadLibrary("lavalib");
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // unsetState(-1) clears every bit (~-1 is 0), so each instance starts with STARTING alone.
        unsetState(-1);
        setState(ACTIVITY_STARTING);

        // When offline, no layout, handler or viewfinder is created; onPause, onResume and
        // onDestroy test mViewFinder for null to cope with this.
        if (NetworkUtil.isOffline(this)) {
            UIUtils.showNoInternetAlertDialog(this);
            return;
        }

        mHandler = new Handler(this);
        mFileUtils = new FileUtils(this);

        setContentView(R.layout.scanner_activity);

        initViews();
        initScanner();
    }

    private void initViews() {
        final Toolbar toolbar = findViewById(R.id.toolbar_home);
        toolbar.setLogo(R.mipmap.ic_launcher);
        mViewFinder = findViewById(R.id.scannerFinderView);

        BottomNavigationView navigation = findViewById(R.id.navigation_bottom_home);
        navigation.setOnNavigationItemSelectedListener(this);

        // The viewfinder's onCreate runs before hasFlash is asked. The flash menu and its click
        // listener exist only when the device reports a flash.
        mViewFinder.onCreate();
        if (mViewFinder.hasFlash()) {
            toolbar.inflateMenu(R.menu.options);
            toolbar.setOnMenuItemClickListener(this);
        }
    }

    private void toggleFlashClick() {
        if (isFlashOn) {
            turnOffFlash();
            Toast.makeText(this, R.string.toast_flash_off, Toast.LENGTH_SHORT).show();
        } else {
            turnOnFlash();
            Toast.makeText(this, R.string.toast_flash_on, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Offline, onCreate returned before the handler and the viewfinder were made.
        if (mViewFinder == null)
            return;
        // Drops any pending delayed resume, so resume() cannot run while paused.
        mHandler.removeMessages(MSG_RESUME);
        turnOffFlash();
        // When finishing, the init task is cancelled and FINISHING is set, which makes
        // onLivestreamDecodingSucceeded and handleMessage ignore late events. A plain pause swaps
        // RUNNING for PAUSING; handleMessage skips resumes while PAUSING is set, and resume()
        // clears it.
        if (isFinishing()) {
            if (mInitTask != null) {
                mInitTask.cancel(true);
                mInitTask = null;
            }
            unsetState(ACTIVITY_STARTING | ACTIVITY_RUNNING);
            setState(ACTIVITY_FINISHING);
        } else {
            if (isSetState(ACTIVITY_RUNNING)) {
                unsetState(ACTIVITY_RUNNING);
                setState(ACTIVITY_PAUSING);
            }
        }
        // Any failure while releasing the camera is ignored, so the viewfinder's onPause still
        // runs.
        try {
            mViewFinder.releaseCamera();
        } catch (final Exception ignored) {
        }
        mViewFinder.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewFinder == null)
            return;
        mViewFinder.onResume();

        if (null != flashMenuItem) {
            flashMenuItem.setIcon(isFlashOn ? R.drawable.ic_flash_off : R.drawable.ic_flash_on);
        }

        // Until initialization finishes, starting the stream is deferred: handleMessage re-posts
        // MSG_RESUME every 500 ms until onPostExecute clears STARTING.
        if (isSetState(ACTIVITY_STARTING)) {
            final Message msg = Message.obtain();
            msg.what = MSG_RESUME;
            // Retry after a short delay
            mHandler.sendMessageDelayed(msg, 500);
        } else {
            resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Settings exist only after the init task has created or loaded them; they are written
        // back to the same preferences file the task reads.
        if (mSettings != null) {
            mSettings.save(getSharedPreferences("ValidatorPrefs",
                            MODE_PRIVATE));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewFinder != null) {
            mViewFinder.removeViewfinderListener(this);
            mViewFinder.onDestroy();
            mViewFinder.release();
        }
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * Starts the Scanner Activity
     *
     * @param activity current activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ScannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityCompat.startActivity(activity, intent, null);
        // The calling activity is finished, so it does not stay under the scanner.
        activity.finish();
    }

    /**
     * Restarts the live stream and, if no dialog is shown, the decoding
     */
    private void resume() {
        // PAUSING is swapped for RUNNING before the stream starts, so a retry scheduled below
        // still finds the activity running.
        if (isSetState(ACTIVITY_PAUSING)) {
            unsetState(ACTIVITY_PAUSING);
        }

        setState(ACTIVITY_RUNNING);

        final int error = mViewFinder.startLivestream();
        if (error != 0) {
            // Only results 4 and 7 schedule another attempt through MSG_RESUME. Any other non-zero
            // result falls through, and decoding is still started.
            if (error == 4 || error == 7) {
                final Message msg = Message.obtain();
                msg.what = MSG_RESUME;
                // Retry after a short delay
                mHandler.sendMessageDelayed(msg, 500);
                return;
            }
        }

        // Decoding is withheld while DIALOG is set by a dialog, a license problem or error 6; the
        // invalid-URL dialog's OK button restarts it.
        if (!isSetState(ACTIVITY_DIALOG)) {
            startLiveStreamDecoding();
        }
    }

    private void initScanner() {
        boolean cameraPermissionMissing = ContextCompat
                .checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED;

        boolean storageWritePermissionMissing = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;

        // Missing either permission requests both again; initialization then starts from
        // onRequestPermissionsResult.
        if (cameraPermissionMissing || storageWritePermissionMissing) {
            requestCameraPermission();
        } else {
            startInitTask();
        }
    }

    private void startInitTask() {
        mInitTask = new InitializationTask();
        mInitTask.execute();
    }

    private void startCodeReader() {
        startLiveStreamDecoding();
        // Clears every flag, including STARTING and DIALOG, and leaves only RUNNING.
        // onTouchEvent autofocuses only in exactly this state.
        unsetState(-1);
        setState(ACTIVITY_RUNNING);
    }

    /**
     * Requests Camera permission at runtime
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA:
                // An interrupted request delivers no results
                if (grantResults.length < 2) {
                    break;
                }
                // Only a double grant starts initialization. After any refusal only a toast
                // appears: STARTING stays set, so delayed resumes keep waiting and no decoding
                // begins.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startInitTask();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.camera_denied),
                            Toast.LENGTH_LONG).show();
                } else if (grantResults[1] == PackageManager.PERMISSION_DENIED
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.storage_denied),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.camera_storage_denied),
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionNotGranted(int action) {
        // Only action value 16 re-issues the permission request; any other value is ignored.
        switch (action) {
            case 16:
                requestCameraPermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(final int errorCode, final String errorMessage) {
        // Only error code 6 is acted on. Setting DIALOG keeps resume() from starting decoding.
        if (errorCode == 6) {
            // Custom error handling
            setState(ACTIVITY_DIALOG);
        }
    }

    @Override
    public void onLivestreamDecodingSucceeded(final Code code) {
        // Results that arrive after the activity began finishing are dropped.
        if (isSetState(ACTIVITY_FINISHING))
            return;

        // Decoding stops on the first result, so one code is handled at a time. It restarts
        // through resume() after returning from the Custom Tab, or through the invalid-URL
        // dialog's OK button.
        mViewFinder.stopLivestreamDecoding();

        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 150 ms; the null check covers a missing vibrator service.
            vibrator.vibrate(150);
        }

        attemptLinkPreview(code.toString());
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Autofocus runs only when mState is exactly RUNNING, so any extra flag such as DIALOG
            // suppresses it. ACTION_DOWN is consumed either way.
            if (mState == ACTIVITY_RUNNING) {
                mViewFinder.autofocus();
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onViewfinderInitialized() {
        // Nothing to do.
    }

    @Override
    public void onDecodingRectChanged(Rect rect) {
        // Nothing to do.
    }

    @Override
    public void onLivestreamDecodingFailed() {
        // Nothing to do.
    }

    @Override
    public void onSnapshotDecodingFailed() {
        // Nothing to do.
    }

    @Override
    public void onSnapshotDecodingSucceeded(final Code code) {
        // Nothing to do.
    }

    /**
     * Opens the QR code result if it is a valid URL with
     * one of the valid prefixes, otherwise shows an error dialog
     *
     * @param code QR result
     */
    private void attemptLinkPreview(final String code) {
        // Surrounding whitespace is trimmed before both checks, and the trimmed text is what gets
        // opened.
        final String urlCode = code.trim();

        // Check if this is a valid URL
        if (URLUtil.isValidUrl(urlCode) && hasValidPrefix(urlCode)) {
            openValidUrl(urlCode);
        } else {
            mViewFinder.stopLivestreamDecoding();
            showInvalidUrlDialog();
        }
    }

    /**
     * Builds a new custom tab intent and opens the url
     *
     * @param url fiscal code url
     */
    private void openValidUrl(final String url) {
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // Adds the browser's default share action to the tab's menu.
        builder.addDefaultShareMenuItem();

        final CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Invalid URL dialog
     */
    private void showInvalidUrlDialog() {
        // DIALOG is set first, so a resume while the dialog is up does not restart decoding.
        setState(ACTIVITY_DIALOG);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ScannerActivity.this);
        dialogBuilder.setTitle(R.string.title_invalid_format);
        dialogBuilder.setMessage(R.string.error_qr_code_invalid_url);
        // The dialog is not cancelable, so the OK button is the only way to clear DIALOG and
        // restart decoding.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            unsetState(ACTIVITY_DIALOG);
            startLiveStreamDecoding();
        });

        final AlertDialog alertDialog = dialogBuilder.create();
        // Kept so onDestroy can dismiss it.
        mDialog = alertDialog;
        alertDialog.show();
    }

    /**
     * Checks if a string has one of the valid prefixes
     *
     * @param code string to match
     * @return true if a valid prefix is found, false otherwise
     */
    private boolean hasValidPrefix(String code) {
        // Matching is case-sensitive and stops at the first prefix that fits; an empty prefix list
        // rejects every code.
        for (final String prefix : AppConfig.VALID_URL_PREFIXES) {
            if (code.startsWith(prefix))
                return true;
        }
        return false;
    }

    private void startLiveStreamDecoding() {
        try {
            // If the license does not cover live decoding, DIALOG is set, and decoding stays off
            // until something clears that flag.
            mViewFinder.startLivestreamDecoding(mLicense);
        } catch (final InsufficientLicenseException e) {
            setState(ACTIVITY_DIALOG);
        }
    }


    /**
     * Performs asynchronous initialization of the scanner
     */
    private class InitializationTask extends AsyncTask<Void, Integer, Exception> {
        @Override
        protected Exception doInBackground(final Void... params) {
            // Names the worker thread after this class.
            Thread.currentThread().setName(getClass().getSimpleName());
            final LicenseServerResponse serverResponse = new LicenseServerResponse();

            try {
                // Cancellation is checked between steps, so a cancel from onPause stops the work
                // early; a cancelled run returns null.
                if (isCancelled())
                    return null;

                final SharedPreferences preferences = getSharedPreferences("ValidatorPrefs",
                        MODE_PRIVATE);
                // No stored uuid means no saved settings: defaults are built with a fresh random
                // UUID, which onStop then saves.
                if (preferences.getString("uuid", null) == null) {
                    mSettings = new Settings(
                            5,
                            false,
                            false,
                            false,
                            true,
                            false,
                            false,
                            UUID.randomUUID());
                } else {
                    mSettings = new Settings(preferences);
                }

                if (isCancelled())
                    return null;

                // A stored license is reused. Only when none is stored is one downloaded and
                // saved, with progress 0 and 1 around the download so the UI can show the wait
                // dialog and clear DIALOG.
                byte[] license = mFileUtils.loadLicense();

                if (isCancelled())
                    return null;

                if (license == null) {
                    publishProgress(0);
                    license = License.download(ScannerActivity.this,
                            "13699",
                            AppConfig.NEOMEDIA_CUSTOMER_KEY,
                            false,
                            false,
                            true,
                            false,
                            false,
                            true,
                            false,
                            true,
                            serverResponse);

                    if (isCancelled())
                        return null;

                    mFileUtils.saveLicense(license);
                    publishProgress(1);

                    if (isCancelled())
                        return null;
                }

                // The license bytes, whether stored or freshly downloaded, are wrapped using the
                // same identifier and key that were used to fetch them.
                mLicense = new License(ScannerActivity.this,
                        "13699",
                        license,
                        AppConfig.NEOMEDIA_CUSTOMER_KEY);

                if (isCancelled())
                    return null;

                // An invalid license is downloaded again with a different set of options, saved,
                // and loaded into the same License object.
                if (!mLicense.isValid()) {
                    publishProgress(0);
                    license = License.download(ScannerActivity.this,
                            "13699",
                            AppConfig.NEOMEDIA_CUSTOMER_KEY,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            false,
                            serverResponse);

                    if (isCancelled())
                        return null;

                    mFileUtils.saveLicense(license);

                    mLicense.refresh(license);
                    publishProgress(1);

                    if (isCancelled())
                        return null;

                    final long exp = mLicense.getExpirationMilis();
                    final long now = System.currentTimeMillis();

                    // Example: if the refreshed license expires at a time earlier than now, this
                    // throws, and the task returns the exception as a failure.
                    if (now > exp) {
                        throw new InsufficientLicenseException("- License expired. -");
                    }
                }
            } catch (final NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException
                    | NoSuchPaddingException | BadPaddingException | IOException
                    | InsufficientLicenseException e) {
                // Errors are returned rather than thrown, so that onPostExecute can report them.
                return e;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final Integer... progress) {
            super.onProgressUpdate(progress);
            // Progress 0 replaces any earlier wait dialog with a non-cancelable one and sets
            // DIALOG. Progress 1 only clears DIALOG and leaves the dialog on screen until
            // onPostExecute dismisses it.
            if (progress[0] == 0) {
                setState(ACTIVITY_DIALOG);
                // The reference is kept so onPostExecute and onDestroy can dismiss the dialog. A
                // dialog from an earlier download is closed first.
                if (mDialog != null)
                    mDialog.dismiss();
                mDialog = ProgressDialog.show(ScannerActivity.this, "",
                        "Please wait while downloading license...",
                        true,
                        false,
                        null);
            } else if (progress[0] == 1) {
                unsetState(ACTIVITY_DIALOG);
            }
        }

        @Override
        protected void onPostExecute(final Exception result) {
            // On success, startCodeReader runs only if setupScannerActivity did not throw
            // InsufficientLicenseException.
            if (result == null) {
                try {
                    // If setup throws, the exception is passed back through onPostExecute, which
                    // takes the failure branch; STARTING is then cleared by both calls.
                    setupScannerActivity();

                    // The instanceof test limits this step to the download progress dialog.
                    if (mDialog != null && mDialog instanceof ProgressDialog) {
                        mDialog.dismiss();
                        unsetState(ACTIVITY_DIALOG);
                    }
                    startCodeReader();
                } catch (InsufficientLicenseException e) {
                    e.printStackTrace();
                    onPostExecute(e);
                }
            } else {
                // On failure DIALOG is set, so resume() never starts decoding. The download
                // dialog is closed and the failure is told.
                setState(ACTIVITY_DIALOG);
                if (mDialog != null)
                    mDialog.dismiss();
                Toast.makeText(ScannerActivity.this, R.string.error_license, Toast.LENGTH_LONG)
                        .show();
            }

            // Clearing STARTING after both success and failure lets the next MSG_RESUME or
            // onResume reach resume().
            unsetState(ACTIVITY_STARTING);
        }

        private void setupScannerActivity()
                throws InsufficientLicenseException {
            // The license is handed to the viewfinder before anything else is configured.
            mViewFinder.setLicense(mLicense);

            int count = 0;
            // Waits for the camera in 500 ms steps and gives up after three sleeps (about 1.5 s)
            // or on interruption. For example, if the camera is still null after the third sleep,
            // the loop ends and the focus mode is left unset. The sleeps block the thread that
            // runs onPostExecute.
            while (mViewFinder.getCamera() == null) {
                try {
                    Thread.sleep(500);
                } catch (final InterruptedException ignored) {
                    break;
                }
                if (isCancelled()) {
                    return;
                }

                count++;
                if (count == 3) {
                    break;
                }
            }

            if (mViewFinder.getCamera() != null) {
                mViewFinder.setFocusMode("auto");
            }

            if (isCancelled()) {
                return;
            }

            // The QR engine setting is applied only when the license unlocks QR.
            if (mLicense.isQRUnlocked()) {
                mViewFinder.useQREngine(mSettings.isQr());
            }

            if (isCancelled()) {
                return;
            }
            // The listener is added last and skipped on cancellation, so decode callbacks arrive
            // only after setup has finished.
            mViewFinder.addViewfinderListener(ScannerActivity.this);
        }
    }

    /**
     * Handles delayed resume messages.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_RESUME:
                // The message is copied with Message.obtain because the Handler recycles the
                // original after dispatch. A resume runs only when neither FINISHING nor PAUSING
                // is set.
                if (isSetState(ACTIVITY_STARTING)) {
                    mHandler.sendMessageDelayed(Message.obtain(msg), 500);
                } else if (!(isSetState(ACTIVITY_FINISHING) || isSetState(ACTIVITY_PAUSING))) {
                    resume();
                }
                break;
            default:
                break;
        }

        return false;
    }

    private void turnOffFlash() {
        // The flag is cleared and the icon reset even when no menu item has been stored yet.
        isFlashOn = false;
        mViewFinder.turnOffFlash();
        if (null != flashMenuItem) {
            flashMenuItem.setIcon(R.drawable.ic_flash_on);
        }
    }

    private void turnOnFlash() {
        isFlashOn = true;
        mViewFinder.turnOnFlash();
        if (null != flashMenuItem) {
            flashMenuItem.setIcon(R.drawable.ic_flash_off);
        }
    }

    private void setState(final int state) {
        // Example: with mState 1 (STARTING), setState(16) gives 17.
        mState |= state;
    }

    private void unsetState(final int state) {
        // Example: with mState 17, unsetState(16) leaves 1; unsetState(-1) clears everything.
        mState &= ~state;
    }

    private boolean isSetState(final int state) {
        // True only when every bit passed in is set: with mState 17, isSetState(16) is true and
        // isSetState(2) is false.
        return (mState & state) == state;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Storing the clicked item is what lets turnOnFlash, turnOffFlash and onResume update its
        // icon later.
        flashMenuItem = item;
        if (item.getItemId() == R.id.action_flash) {
            toggleFlashClick();
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Help reopens the intro and About opens its own screen. Returning false leaves the bar's
        // selected item unchanged.
        switch (item.getItemId()) {
            case R.id.action_about:
                AboutActivity.start(this);
                break;
            case R.id.action_help:
                IntroActivity.start(this);
                break;
        }
        return false;
    }
}
