/*
 * Stand-in for the NeoReader SDK's InsufficientLicenseException (the SDK is not served by any
 * registry): thrown when the licence does not allow what was asked.
 */
package de.neom.neoreadersdk;

public class InsufficientLicenseException extends Exception {
    public InsufficientLicenseException(String message) {
        super(message);
    }
}
