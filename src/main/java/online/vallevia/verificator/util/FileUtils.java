/*
 * Reads and writes license bytes in a private file named "temp" in the app's internal files
 * directory. saveLicense replaces the file's whole contents. loadLicense reads the file back in
 * full, or returns null when it has never been written.
 */
package online.vallevia.verificator.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private Context mContext;

    public FileUtils(Context context) {
        this.mContext = context;
    }

    public byte[] loadLicense() throws IOException {
        File dir = mContext.getFilesDir();
        File file = new File(dir, "temp");
        if (!file.exists())
            return null;
        FileInputStream in = null;
        int len = 0;
        byte[] licenseFromFile;
        try {
            // The buffer is sized from the file length taken before opening, so a later change in
            // file size is not seen by the read loop.
            licenseFromFile = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int r = 0;
            // Read until the buffer is full or the stream ends
            while (r != -1 && len != licenseFromFile.length) {
                // A single read may return fewer bytes than asked, so the loop resumes at offset
                // len. For example, a 300-byte file could fill as 256 and then 44 bytes.
                r = in.read(licenseFromFile, len, licenseFromFile.length - len);
                if (r != -1) {
                    len += r;
                }
            }
            // When the stream ends before the buffer is full, len stays short and the method
            // throws instead of returning a partly filled array.
            if (len != licenseFromFile.length) {
                throw new IOException("" + (licenseFromFile.length - len) + " of " + licenseFromFile.length + "byte(s) of license not loaded");
            }
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception x) { }
            }
        }
        return licenseFromFile;
    }

    public void saveLicense(byte[] licenseBytes) throws IOException{
        FileOutputStream out = null;
        try {
            out = mContext.openFileOutput("temp", Context.MODE_PRIVATE);
            out.write(licenseBytes);
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException x) { }
            }
        }

    }
}
