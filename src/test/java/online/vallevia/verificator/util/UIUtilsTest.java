/*
 * Exercises UIUtils' static dialog, toast and snackbar helpers on a live AboutActivity. The
 * loading dialog is shared static state across calls. A second show while one is up reuses that
 * dialog and only changes its cancelable flag. Only after hideProgressDialog does a later show
 * create a new dialog. tearDown hides it so that one test's dialog cannot carry over into the
 * next.
 */
package online.vallevia.verificator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import online.vallevia.verificator.R;
import online.vallevia.verificator.ui.about.AboutActivity;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {
    private AboutActivity activity;

    @Before
    public void setUp() {
        // AboutActivity is used only as a plain host with a content view.
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        UIUtils.hideProgressDialog();
    }

    @Test
    public void loadingDialogShowsOnceAndHides() {
        UIUtils.showTransparentLoadingDialog(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertFalse(shadowOf(first).isCancelable());

        // A repeat call adds no second dialog but switches the showing one to cancelable.
        UIUtils.showTransparentLoadingDialog(activity, true);
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(first).isCancelable());

        UIUtils.hideProgressDialog();
        assertFalse(first.isShowing());
        // After hiding, the helper builds a fresh dialog rather than reshowing the old one.
        UIUtils.showTransparentLoadingDialog(activity);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toastSnackbarsAndDialogShowTheirTexts() {
        UIUtils.showToast(activity, "toast text");
        assertEquals("toast text", ShadowToast.getTextOfLatestToast());

        View root = activity.findViewById(android.R.id.content);
        UIUtils.showSnack(root, "snack text");
        assertSnackbarShows("snack text");
        // The no-connection snackbar uses the same message string as the no-internet alert.
        UIUtils.showNoConnectionSnackbar(root);
        assertSnackbarShows(activity.getString(R.string.error_no_internet_message));

        UIUtils.showDialog(activity, "dialog title", "dialog message");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("dialog title", ((TextView) dialog.findViewById(
                androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("dialog message",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(android.R.string.ok),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    private void assertSnackbarShows(String text) {
        // Idling the looper for a second lets the snackbar be added and shown before its text is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView()
                .findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
    }
}
