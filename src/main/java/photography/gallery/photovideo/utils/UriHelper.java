package photography.gallery.photovideo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Turns a tree Uri of the external storage documents provider ("VOLUME:relative/path") into the
 * file-system path it stands for. "primary" is the shared storage; a removable volume's id is the
 * name of its root folder, as in /storage/1A2B-3C4D.
 */
public class UriHelper {

    public static String getTreeUriPath(Uri treeUri, Context context) {
        String[] parts = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String volumePath = getVolumePath(parts[0], context);
        if (volumePath == null) {
            return File.separator;
        }
        if (parts.length < 2 || parts[1].isEmpty()) {
            return volumePath;
        }
        return volumePath + File.separator + parts[1];
    }

    private static String getVolumePath(String volumeId, Context context) {
        if ("primary".equals(volumeId)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // Each volume's app folder is <root>/Android/data/<package>/files.
        for (File filesDir : context.getExternalFilesDirs(null)) {
            if (filesDir != null) {
                File root = new File(filesDir.getAbsolutePath().split("/Android")[0]);
                if (root.getName().equals(volumeId)) {
                    return root.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
