/*
 * Checks FileUtils licence storage: loadLicense returns null before anything is saved, and after
 * two saves returns exactly the bytes of the second one.
 */
package online.vallevia.verificator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void loadGivesNullUntilSavedThenTheLastSavedLicence() throws Exception {
        FileUtils files = new FileUtils(RuntimeEnvironment.getApplication());
        assertNull(files.loadLicense());

        // The first licence is longer than the second. A save that left old bytes in place would
        // add a tail that the array comparison catches.
        files.saveLicense("a longer first licence".getBytes(StandardCharsets.UTF_8));
        byte[] second = "second".getBytes(StandardCharsets.UTF_8);
        files.saveLicense(second);
        assertArrayEquals(second, files.loadLicense());
    }
}
