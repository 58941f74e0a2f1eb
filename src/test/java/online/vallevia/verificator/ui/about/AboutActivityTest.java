/*
 * Checks that AboutActivity.start, called from a live activity, records an intent for
 * AboutActivity. It also checks that the screen built from that intent shows both the app name and
 * the about text.
 */
package online.vallevia.verificator.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import online.vallevia.verificator.R;
import online.vallevia.verificator.ui.intro.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void startOpensAScreenWithTheAppsNameAndText() {
        // IntroActivity only serves as a real host for start. Robolectric records the started
        // intent instead of launching it.
        IntroActivity host = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AboutActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent is replayed through a new controller, so the screen is built with
        // the flags start added.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        View root = about.findViewById(android.R.id.content);
        for (int text : new int[]{R.string.app_name, R.string.about_text}) {
            String expected = about.getString(text);
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches by substring and ignores case, so the stream below also
            // insists on an exact text match.
            root.findViewsWithText(found, expected, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(expected, found.stream()
                    .anyMatch(view -> ((TextView) view).getText().toString().equals(expected)));
        }
    }
}
