/*
 * Exercises ScannerActivity under Robolectric: the offline alert, permission requests with code 0,
 * the licence init task, stored settings, handling of decoded codes, the flash menu item and
 * bottom navigation. setUp routes AsyncTask work to a PausedExecutorService, so the init task's
 * background part runs only when runInitTask drains it. runInitTask then idles the main looper to
 * deliver the callbacks. startGranted grants both permissions before setup and completes the task.
 * build and start leave the task pending, so later getNextStartedActivity calls see only what the
 * test itself triggers.
 */
package online.vallevia.verificator.ui.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.neom.neoreadersdk.Code;
import online.vallevia.verificator.R;
import online.vallevia.verificator.ui.about.AboutActivity;
import online.vallevia.verificator.ui.intro.IntroActivity;
import online.vallevia.verificator.util.FileUtils;
import online.vallevia.verificator.util.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    private static final String[] PERMISSIONS =
            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    /**
     * The message of the progress dialog that the init task shows while the licence is fetched.
     */
    private static final String DOWNLOADING = "Please wait while downloading license...";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds queued AsyncTask work until runAll. shutdownNow in tearDown discards anything left, so
     * it cannot run in a later test.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    /** Runs the init task's background work, then its progress and result on the main thread. */
    private void runInitTask() {
        // Background work goes first so that its posted progress and result callbacks are queued
        // before the looper idles.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the scanner; the permission dialog's intent is dropped from the started ones. */
    private ActivityController<ScannerActivity> build() {
        ActivityController<ScannerActivity> controller =
                Robolectric.buildActivity(ScannerActivity.class).setup();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    private ScannerActivity start() {
        return build().get();
    }

    private ActivityController<ScannerActivity> startGranted() {
        // Permissions are granted before setup so the activity can start its init task without a
        // permission result; runInitTask then completes that task.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<ScannerActivity> controller =
                Robolectric.buildActivity(ScannerActivity.class).setup();
        runInitTask();
        return controller;
    }

    /**
     * The alert title id comes from appcompat and the message id from the platform.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void offlineShowsOnlyTheAlertAndOkFinishesWithoutACrash() {
        // With no active network, the scanner shows only the no-internet alert: no viewfinder is
        // inflated and no permission is requested.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ActivityController<ScannerActivity> controller =
                Robolectric.buildActivity(ScannerActivity.class).setup();
        ScannerActivity scanner = controller.get();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_no_internet_title),
                text(alert, androidx.appcompat.R.id.alertTitle));
        assertNull(scanner.findViewById(R.id.scannerFinderView));
        assertNull(shadowOf(scanner).getLastRequestedPermission());

        // OK finishes the activity. The full pause, stop and destroy sequence afterwards checks
        // that teardown runs even though no viewfinder was set up.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void onlineShowsToolbarViewfinderAndNavigationAndAsksForBoth() {
        ScannerActivity scanner = start();
        Toolbar toolbar = scanner.findViewById(R.id.toolbar_home);
        assertNotNull(toolbar.getLogo());
        assertNotNull(scanner.findViewById(R.id.scannerFinderView));
        assertNotNull(scanner.findViewById(R.id.navigation_bottom_home));
        // With no camera-flash feature declared, the toolbar menu has no flash item; the flash
        // test declares the feature to get one.
        assertNull(toolbar.getMenu().findItem(R.id.action_flash));

        PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        // An online start asks for both permissions at once, with request code 0.
        assertEquals(0, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // Granting both queues the init task; once it runs, the latest dialog is the licence
        // progress dialog.
        scanner.onRequestPermissionsResult(0, PERMISSIONS, new int[]{GRANTED, GRANTED});
        runInitTask();
        assertEquals(DOWNLOADING,
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void permissionDenialsToastAndShortResultsDoNothing() {
        ScannerActivity scanner = start();
        // A one-element result array is ignored without a toast.
        scanner.onRequestPermissionsResult(0, PERMISSIONS, new int[]{GRANTED});
        assertNull(ShadowToast.getLatestToast());

        int[][] results = {{DENIED, GRANTED}, {GRANTED, DENIED}, {DENIED, DENIED}};
        int[] toasts = {R.string.camera_denied, R.string.storage_denied,
                R.string.camera_storage_denied};
        for (int i = 0; i < results.length; i++) {
            scanner.onRequestPermissionsResult(0, PERMISSIONS, results[i]);
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // No call granted both permissions, so no init task was queued and no dialog ever appears.
        runInitTask();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsGetAFreshUuidThatLaterStartsKeep() {
        // The scanner keeps its Settings in this private preferences file.
        SharedPreferences preferences = app.getSharedPreferences("ValidatorPrefs",
                Context.MODE_PRIVATE);
        ActivityController<ScannerActivity> first = startGranted();
        assertEquals(DOWNLOADING,
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertFalse(new File(app.getFilesDir(), "temp").exists());
        // The checks below run after pause and stop, by which point the settings, including a
        // fresh uuid and qr true, have been written.
        first.pause().stop();
        String uuid = preferences.getString("uuid", null);
        assertNotNull(uuid);
        assertTrue(preferences.getBoolean("qr", false));
        first.destroy();

        // A changed number must survive a second start. Together with the unchanged uuid, this
        // shows that later starts read the stored settings back instead of writing new defaults.
        preferences.edit().putInt("number", 9).commit();
        startGranted().pause().stop();
        assertEquals(uuid, preferences.getString("uuid", null));
        assertEquals(9, preferences.getInt("number", 0));
    }

    @Test
    public void savedLicenceIsLoadedAndKeptWhenTheServerRefuses() throws Exception {
        // The init task loads this saved licence. When the licence download fails, it hides the
        // progress dialog, toasts error_license, and leaves the bytes in the "temp" file exactly
        // as saved.
        byte[] saved = "saved licence".getBytes(StandardCharsets.UTF_8);
        new FileUtils(app).saveLicense(saved);
        startGranted();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(DOWNLOADING, shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.error_license), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(saved, Files.readAllBytes(new File(app.getFilesDir(), "temp").toPath()));
    }

    @Test
    public void validSiteUrlOpensTrimmedInACustomTab() {
        ScannerActivity scanner = start();
        // Surrounding spaces and the trailing newline are trimmed before the prefix check. A match
        // vibrates for 150 ms and starts an ACTION_VIEW intent for the trimmed URL.
        scanner.onLivestreamDecodingSucceeded(new Code("  https://vallevia.online/check/1 \n"));
        assertEquals(150, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://vallevia.online/check/1", intent.getDataString());
    }

    @Test
    public void otherSitesAndTextShowTheInvalidFormatDialogWhoseOkClosesIt() {
        ScannerActivity scanner = start();
        // The third code shows the prefix check is case sensitive. Each code gets a non-cancelable
        // dialog that OK closes, and none of them opens a page.
        for (String code : new String[]{"https://example.com/check/1", "not a link",
                "HTTPS://VALLEVIA.ONLINE/check/1"}) {
            scanner.onLivestreamDecodingSucceeded(new Code(code));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.title_invalid_format),
                    text(dialog, androidx.appcompat.R.id.alertTitle));
            assertEquals(app.getString(R.string.error_qr_code_invalid_url),
                    text(dialog, android.R.id.message));
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(code, dialog.isShowing());
        }
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void resultWhileFinishingIsIgnored() {
        ActivityController<ScannerActivity> controller = build();
        // The activity is finished and paused before the decode result arrives. The result must
        // then produce no vibration, no dialog and no start.
        controller.get().finish();
        controller.pause();
        controller.get().onLivestreamDecodingSucceeded(new Code("https://vallevia.online/"));
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE))
                .getMilliseconds());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void flashItemTogglesWithToastsAndIconsAndPauseTurnsItOff() {
        // Declaring a camera flash is what makes the flash item appear in the toolbar menu.
        shadowOf(app.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<ScannerActivity> controller = build();
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar_home);
        MenuItem flash = toolbar.getMenu().findItem(R.id.action_flash);

        // Each tap flips the torch. The toast names the new state, and the icon shows what the
        // next tap would do: ic_flash_off while the light is on.
        toolbar.getMenu().performIdentifierAction(R.id.action_flash, 0);
        assertEquals(app.getString(R.string.toast_flash_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getIcon()).getCreatedFromResId());

        toolbar.getMenu().performIdentifierAction(R.id.action_flash, 0);
        assertEquals(app.getString(R.string.toast_flash_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getIcon()).getCreatedFromResId());

        // The flash is on when the activity pauses, and pause resets the icon to ic_flash_on.
        // After resume, the next tap turns the flash on again, so pause also reset the state.
        toolbar.getMenu().performIdentifierAction(R.id.action_flash, 0);
        controller.pause();
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getIcon()).getCreatedFromResId());
        controller.resume();
        toolbar.getMenu().performIdentifierAction(R.id.action_flash, 0);
        assertEquals(app.getString(R.string.toast_flash_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomNavigationOpensAboutAndHelpWhoseScanButtonJustFinishes() {
        ScannerActivity scanner = start();
        scanner.findViewById(R.id.action_about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

        // With the first-launch flag cleared, the intro opened by Help only finishes on Scan,
        // leaving the scanner running underneath.
        new PrefManager(scanner).setIsFirstTimeLaunch(false);
        scanner.findViewById(R.id.action_help).performClick();
        Intent help = shadowOf(scanner).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), help.getComponent().getClassName());
        // Replaying the help intent builds the intro the scanner asked for, so the Scan click runs
        // in that instance.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, help).setup().get();
        intro.findViewById(R.id.startScannerButton).performClick();
        assertTrue(intro.isFinishing());
        assertFalse(scanner.isFinishing());
    }
}
