/*
 * Stand-in for the NeoReader SDK's LicenseServerResponse (the SDK is not served by any registry):
 * the holder that License.download is handed for the server's answer.
 */
package de.neom.neoreadersdk;

public class LicenseServerResponse {
}
