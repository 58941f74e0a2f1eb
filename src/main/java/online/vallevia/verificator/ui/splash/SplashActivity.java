/*
 * Decides where app start goes. When the device is offline, it shows a blocking no-internet dialog
 * whose OK button closes this activity. Otherwise the first-launch flag from PrefManager picks
 * either the intro screen or the scanner.
 */
package online.vallevia.verificator.ui.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import online.vallevia.verificator.ui.intro.IntroActivity;
import online.vallevia.verificator.ui.scanner.ScannerActivity;
import online.vallevia.verificator.util.NetworkUtil;
import online.vallevia.verificator.util.PrefManager;
import online.vallevia.verificator.util.UIUtils;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Returning here leaves the dialog's OK button as the only way out of this screen.
        if (NetworkUtil.isOffline(this)) {
            UIUtils.showNoInternetAlertDialog(this);
            return;
        }
        if (new PrefManager(this).isFirstTimeLaunch()) {
            IntroActivity.start(this);
            finish();
        } else {
            ScannerActivity.start(this);
        }
    }


}
