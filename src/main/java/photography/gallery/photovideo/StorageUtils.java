/*
 * Classifies Storage Access Framework tree URIs from the external storage documents provider. A
 * URI counts as a secondary storage root when it comes from that provider, its tree document id
 * ends in ":", and that id does not contain "primary".
 */
package photography.gallery.photovideo;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.DocumentsContract;

public class StorageUtils {

    public static boolean isSecondaryStorageRoot(Uri uri) {
        // With &&, the authority is checked first, so the tree id is only read for URIs from that
        // provider.
        return isExternalStorageUri(uri) && isTreeRoot(uri) && !isPrimaryStorage(uri);
    }

    /**
     * Check whether URI represents primary external storage.
     */
    @SuppressLint("NewApi")
    public static boolean isPrimaryStorage(Uri uri) {
        return isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    /**
     * Check whether URI represents external storage.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    @SuppressLint("NewApi")
    private static boolean isTreeRoot(Uri uri) {
        String docId = DocumentsContract.getTreeDocumentId(uri);
        return docId.endsWith(":");
    }

}
