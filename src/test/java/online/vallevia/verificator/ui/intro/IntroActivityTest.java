/*
 * Drives IntroActivity's three-slide pager and its permission flow under Robolectric, on a freshly
 * set-up activity from setUp. The pager test reads the slide counter and the visibility of the
 * Next and Scan buttons. The permission tests either click Scan or call onRequestPermissionsResult
 * directly with request code 3 and the camera and storage permissions. They then check the toasts,
 * the first-launch flag kept by PrefManager, and whether ScannerActivity was started.
 */
package online.vallevia.verificator.ui.intro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import online.vallevia.verificator.R;
import online.vallevia.verificator.ui.scanner.ScannerActivity;
import online.vallevia.verificator.util.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * Result arrays below follow this order: index 0 is the camera result and index 1 is storage.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private IntroActivity intro;

    @Before
    public void setUp() {
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    /**
     * Checks the "n/3" counter together with both buttons, because the last slide swaps Next for
     * Scan.
     */
    private void assertPage(String counter, int next, int scan) {
        assertEquals(counter, ((TextView) intro.findViewById(R.id.totalItemsText)).getText()
                .toString());
        assertEquals(next, intro.findViewById(R.id.nextButton).getVisibility());
        assertEquals(scan, intro.findViewById(R.id.startScannerButton).getVisibility());
    }

    @Test
    public void nextMovesOneSlideOnUntilTheLastShowsTheScanButton() {
        View next = intro.findViewById(R.id.nextButton);
        ViewPager pager = intro.findViewById(R.id.vpIntro);
        assertEquals(3, pager.getAdapter().getCount());
        assertPage("1/3", View.VISIBLE, View.GONE);

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertPage("2/3", View.VISIBLE, View.GONE);

        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertPage("3/3", View.GONE, View.VISIBLE);

        // A click on the last slide leaves the pager on index 2 instead of wrapping or moving past
        // the end.
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertPage("3/3", View.GONE, View.VISIBLE);
    }

    @Test
    public void scanOnFirstLaunchAsksForBothAndGrantStartsTheScanner() {
        intro.findViewById(R.id.startScannerButton).performClick();
        // On a first launch, Scan requests both permissions with code 3 rather than starting the
        // scanner straight away.
        PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // Only when both permissions are granted does the intro clear the first-launch flag, start
        // ScannerActivity and finish itself.
        intro.onRequestPermissionsResult(3, PERMISSIONS, new int[]{GRANTED, GRANTED});
        assertFalse(new PrefManager(intro).isFirstTimeLaunch());
        assertEquals(ScannerActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void denialsToastAndKeepTheFlag() {
        // Each row pairs with the toast at the same index: camera denied, storage denied, then
        // both denied.
        int[][] results = {{DENIED, GRANTED}, {GRANTED, DENIED}, {DENIED, DENIED}};
        int[] toasts = {R.string.camera_denied, R.string.storage_denied,
                R.string.camera_storage_denied};
        for (int i = 0; i < results.length; i++) {
            intro.onRequestPermissionsResult(3, PERMISSIONS, results[i]);
            assertEquals(intro.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // After all three denial cases the flag is still set and nothing has been started.
        assertTrue(new PrefManager(intro).isFirstTimeLaunch());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void fewerThanTwoResultsOrAnotherCodeDoNothing() {
        // A one-element result array and request code 0 are both ignored: no toast, no start and
        // no flag change.
        intro.onRequestPermissionsResult(3, PERMISSIONS, new int[]{GRANTED});
        intro.onRequestPermissionsResult(0, PERMISSIONS, new int[]{GRANTED, GRANTED});
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(new PrefManager(intro).isFirstTimeLaunch());
    }

    @Test
    public void afterFirstLaunchScanJustFinishes() {
        // Clearing the flag first makes Scan just finish the intro, with no permission request.
        new PrefManager(intro).setIsFirstTimeLaunch(false);
        intro.findViewById(R.id.startScannerButton).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getLastRequestedPermission());
    }

    @Test
    public void onlyAction16AsksAgain() {
        // Action 1 asks for nothing. Action 16 re-requests with the same code 3 that the result
        // handler expects.
        intro.onPermissionNotGranted(1);
        assertNull(shadowOf(intro).getLastRequestedPermission());
        intro.onPermissionNotGranted(16);
        assertEquals(3, shadowOf(intro).getLastRequestedPermission().requestCode);
    }
}
