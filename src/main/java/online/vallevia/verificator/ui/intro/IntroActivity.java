/*
 * Shows a three-slide introduction in a ViewPager and leads into the scanner. Selecting a page
 * updates an "n/3" counter and, on the last slide, swaps the Next button for the start-scan
 * button; Next only moves forward. The start button finishes this screen when PrefManager reports
 * the first launch is over, and otherwise asks for camera and storage permission together. When
 * both are granted, the first-launch flag is cleared and ScannerActivity opens; any refusal only
 * shows a toast naming what was denied.
 */
package online.vallevia.verificator.ui.intro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import online.vallevia.verificator.R;
import online.vallevia.verificator.ui.scanner.ScannerActivity;
import online.vallevia.verificator.util.PrefManager;

public class IntroActivity extends AppCompatActivity {

    /**
     * Request code echoed back to onRequestPermissionsResult; only this value is handled there.
     */
    private static final int REQUEST_CAMERA = 3;

    //Device's storage
    private PrefManager prefManager;

    // Views
    private ViewPager viewPager;
    private AppCompatTextView totalItemsText;

    private AppCompatImageButton nextButton;
    private AppCompatButton startScanButton;

    // Layouts
    private int[] layouts;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);

        // Read by the start button and written once both permissions are granted, so the choice
        // between finishing and asking for permission survives restarts.
        prefManager = new PrefManager(this);

        viewPager = findViewById(R.id.vpIntro);
        totalItemsText = findViewById(R.id.totalItemsText);

        startScanButton = findViewById(R.id.startScannerButton);
        startScanButton.setOnClickListener(startScanClickListener);

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(nextClickListener);

        // Must run after viewPager and the buttons are found, because it attaches the adapter and
        // the page listener that drives the counter and buttons.
        initViews();

    }

    /**
     * Starts the Intro Activity
     *
     * @param activity current activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, IntroActivity.class);
        // With CLEAR_TOP, any activities above an existing IntroActivity in the task are cleared
        // rather than a new copy being stacked on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityCompat.startActivity(activity, intent, null);
    }

    /**
     * Initializes views
     */
    protected void initViews() {
        // layouts must be assigned before the adapter is set, because getCount and instantiateItem
        // read it.
        layouts = new int[]{
                R.layout.intro_slide0,
                R.layout.intro_slide1,
                R.layout.intro_slide2};

        initIntroViewPager();
    }

    /**
     * Get the item after the current one in the ViewPager
     *
     * @return 0-based index of the next ViewPager item
     */
    private int getNextItem() {
        // Example: on the second slide getCurrentItem is 1, so this returns 2; on the last slide
        // it returns 3, which equals layouts.length.
        return viewPager.getCurrentItem() + 1;
    }

    private void initIntroViewPager() {
        viewPager.setAdapter(new IntroViewPagerAdapter());

        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    /**
     * View pager page change listener
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // Positions are 0-based and the counter is 1-based: position 2 gives itemIndex 3, the
            // text "3/3", Next hidden and the start button shown. The literal 3 must match
            // layouts.length. The listener is not called for the first page when the adapter is
            // set, so nothing here sets the counter or buttons until the first page change.
            int itemIndex = position + 1;

            totalItemsText.setText(itemIndex + "/" + 3);

            nextButton.setVisibility(itemIndex == 3 ? View.GONE : View.VISIBLE);
            startScanButton.setVisibility(itemIndex == 3 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public class IntroViewPagerAdapter extends PagerAdapter {
        IntroViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            // Each slide is inflated without attaching and then added to the container by hand;
            // the returned View is itself the page key that isViewFromObject and destroyItem
            // receive.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

            @Override
            public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View)object);
            }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // An identity check is enough because instantiateItem returns the view as its own key.
            return view == object;
        }
    }

    /**
     * Start scanner listener
     */
    private final View.OnClickListener startScanClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Checking camera permission
            // If the device is running Android >= Marshmallow,
            // it should ask for permission at runtime
            if (!prefManager.isFirstTimeLaunch()) {
                finish();
            } else {
                requestCameraPermission();
            }
        }
    };

    /**
     * Increment page index of ViewPager
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // checking for last page
            final int next = getNextItem();
            // On the last page next equals layouts.length, so nothing happens.
            if (next < layouts.length) {
                // move to next screen
                viewPager.setCurrentItem(next);
            }
        }
    };

    /**
     * Requests Camera permission at runtime
     */
    private void requestCameraPermission() {
        // Camera is at index 0 and storage at index 1; onRequestPermissionsResult reads
        // grantResults in that order.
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
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {

                    // The flag is cleared before ScannerActivity.start, which also finishes this
                    // activity, so later launches of the intro take the finish path.
                    prefManager.setIsFirstTimeLaunch(false);
                    ScannerActivity.start(this);
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED ){

                    // Only the camera was refused. Nothing else changes, so pressing start again
                    // retries the request.
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.camera_denied),
                            Toast.LENGTH_LONG).show();
                } else if (grantResults[1] == PackageManager.PERMISSION_DENIED
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ){

                    Toast.makeText(getApplicationContext(),
                            getString(R.string.storage_denied),
                            Toast.LENGTH_LONG).show();
                } else {

                    // Reached when both permissions are refused.
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.camera_storage_denied),
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Public but not an override in this class. Only action value 16 re-issues the permission
     * request; any other value is ignored.
     */
    public void onPermissionNotGranted(int action) {
        switch (action) {
            case 16:
                requestCameraPermission();
                break;
            default:
                break;
        }
    }
}
