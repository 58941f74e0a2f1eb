/*
 * Stand-in for the NeoReader SDK's ViewfinderListener (the SDK is not served by any registry): the
 * callbacks a ViewfinderView makes to its listeners.
 */
package de.neom.neoreadersdk;

import android.graphics.Rect;

public interface ViewfinderListener {
    void onViewfinderInitialized();

    void onDecodingRectChanged(Rect rect);

    void onLivestreamDecodingSucceeded(Code code);

    void onLivestreamDecodingFailed();

    void onSnapshotDecodingSucceeded(Code code);

    void onSnapshotDecodingFailed();

    void onPermissionNotGranted(int action);

    void onError(int errorCode, String errorMessage);
}
