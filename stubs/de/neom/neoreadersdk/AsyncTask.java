/*
 * Stand-in for the NeoReader SDK's AsyncTask (the SDK is not served by any registry): it hands on
 * to android.os.AsyncTask.
 */
package de.neom.neoreadersdk;

public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
