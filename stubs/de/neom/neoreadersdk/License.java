/*
 * Stand-in for the NeoReader SDK's License (the SDK is not served by any registry). Its licence
 * server cannot be had: download always refuses, and no licence bytes ever validate.
 */
package de.neom.neoreadersdk;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class License {

    public License(Context context, String applicationId, byte[] bytes, String customerKey)
            throws NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException {
    }

    /**
     * Asks the licence server for a licence; the stand-in server refuses every request.
     */
    public static byte[] download(Context context, String applicationId, String customerKey,
                                  boolean option1, boolean option2, boolean option3,
                                  boolean option4, boolean option5, boolean option6,
                                  boolean option7, boolean option8,
                                  LicenseServerResponse response) throws IOException {
        throw new IOException("The licence server refused the request");
    }

    public void refresh(byte[] bytes) throws NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException {
    }

    public boolean isValid() {
        return false;
    }

    public boolean isQRUnlocked() {
        return false;
    }

    public long getExpirationMilis() {
        return 0;
    }
}
