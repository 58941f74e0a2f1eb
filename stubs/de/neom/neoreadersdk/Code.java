/*
 * Stand-in for the NeoReader SDK's Code (the SDK is not served by any registry): a decoded code,
 * whose text toString() returns.
 */
package de.neom.neoreadersdk;

public class Code {
    private final String text;

    public Code(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
