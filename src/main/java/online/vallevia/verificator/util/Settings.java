/*
 * Holds eight scanner settings as final fields and copies them to and from SharedPreferences. save
 * writes each field under a fixed key. The SharedPreferences constructor reads the same keys back
 * into the full constructor, so both sides must use identical key names. The uuid has no default
 * and must already be stored before the settings are read.
 */
package online.vallevia.verificator.util;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The scanner's settings. Only the QR engine switch is read by the app; the other values are kept
 * as they are stored.
 */
public class Settings {
    /**
     * Both save and the reading constructor use this key. The other keys are literals that must be
     * spelled the same in both places, or a saved value would read back as its default.
     */
    private static final String KEY_UUID = "uuid";

    private final int number;
    private final boolean option1;
    private final boolean option2;
    private final boolean option3;
    private final boolean qr;
    private final boolean option5;
    private final boolean option6;
    private final UUID uuid;

    /**
     * Stores the values as given. uuid must not be null, since save calls toString on it.
     */
    public Settings(int number, boolean option1, boolean option2, boolean option3, boolean qr,
                    boolean option5, boolean option6, UUID uuid) {
        this.number = number;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.qr = qr;
        this.option5 = option5;
        this.option6 = option6;
        this.uuid = uuid;
    }

    /**
     * Reads back what save wrote; the caller checks first that a "uuid" is stored.
     */
    public Settings(SharedPreferences preferences) {
        // The defaults apply only to keys that were never saved: number 5, qr true, and every
        // other flag false. A first read after a save therefore returns exactly what was written.
        this(preferences.getInt("number", 5),
                preferences.getBoolean("option1", false),
                preferences.getBoolean("option2", false),
                preferences.getBoolean("option3", false),
                preferences.getBoolean("qr", true),
                preferences.getBoolean("option5", false),
                preferences.getBoolean("option6", false),
                UUID.fromString(preferences.getString(KEY_UUID, null)));
    }

    public void save(SharedPreferences preferences) {
        // commit writes synchronously, so the values are in storage when save returns. Each key
        // here matches the one the reading constructor asks for.
        preferences.edit()
                .putInt("number", number)
                .putBoolean("option1", option1)
                .putBoolean("option2", option2)
                .putBoolean("option3", option3)
                .putBoolean("qr", qr)
                .putBoolean("option5", option5)
                .putBoolean("option6", option6)
                .putString(KEY_UUID, uuid.toString())
                .commit();
    }

    public boolean isQr() {
        return qr;
    }
}
