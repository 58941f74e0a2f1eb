/*
 * Checks SplashActivity's two routes. Offline, it shows a non-cancelable no-internet alert and
 * starts nothing until OK finishes it. Online, it starts IntroActivity on a first launch, and
 * ScannerActivity once the PrefManager first-launch flag is cleared; it finishes itself on both
 * routes.
 */
package online.vallevia.verificator.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import online.vallevia.verificator.R;
import online.vallevia.verificator.ui.intro.IntroActivity;
import online.vallevia.verificator.ui.scanner.ScannerActivity;
import online.vallevia.verificator.util.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void offlineShowsTheNoInternetAlertWhoseOkFinishes() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network puts the splash on its offline path.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.error_no_internet_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                        .toString());
        assertEquals(context.getString(R.string.error_no_internet_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Nothing is started while the alert is up; the splash only leaves through OK.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so any work the click posted runs before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchStartsTheIntroAndLaterLaunchesTheScanner() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The flag is stored through PrefManager, so the second, separately built splash reads it
        // back and routes to the scanner.
        new PrefManager(first).setIsFirstTimeLaunch(false);
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ScannerActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
