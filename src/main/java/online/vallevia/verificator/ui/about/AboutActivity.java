package online.vallevia.verificator.ui.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import online.vallevia.verificator.R;

/**
 * A plain screen with the app's name and a short text about it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
    }

    /**
     * Starts the About Activity
     *
     * @param activity current activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityCompat.startActivity(activity, intent, null);
    }
}
