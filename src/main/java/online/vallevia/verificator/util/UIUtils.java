/*
 * Static helpers for user feedback: toasts, snackbars, plain and no-internet alert dialogs, and
 * one shared loading spinner. The spinner lives in a static field, so show and hide calls from any
 * screen act on the same dialog. A new spinner can only appear after hideProgressDialog has
 * cleared the old one.
 */
package online.vallevia.verificator.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import online.vallevia.verificator.R;

public class UIUtils {

    /**
     * Null means no spinner is up. Non-null means one was shown and not yet hidden.
     */
    private static ProgressDialog progressDialog;
    public static void showTransparentLoadingDialog(Context c) {
        showTransparentLoadingDialog(c, false);
    }

    public static void showTransparentLoadingDialog(Context c, boolean cancelable) {
        // A repeat call while a spinner is up only updates its cancelable setting, rather than
        // stacking a second dialog.
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
            return;
        }
        progressDialog = new ProgressDialog(c, R.style.TransparentDialogTheme);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();

    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when already null, so the next show call builds a new dialog with the
        // caller's Context.
        progressDialog = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnack(View rootView, String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showNoConnectionSnackbar(View rootView) {
        Snackbar.make(rootView, R.string.error_no_internet_message, Snackbar.LENGTH_LONG).show();
    }

    public static void showDialog(Context c, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(c.getString(android.R.string.ok), null);
        builder.show();
    }

    public static void showNoInternetAlertDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error_no_internet_title);
        builder.setMessage(R.string.error_no_internet_message);
        builder.setCancelable(false);
        // OK dismisses the dialog and finishes the calling activity. Because setCancelable(false)
        // is set above, the back button cannot close the dialog without also closing the activity.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            activity.finish();
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

}
