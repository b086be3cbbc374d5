package photography.gallery.photovideo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Turns a tree Uri of the external storage documents provider ("VOLUME:relative/path") into the
 * file-system path it stands for.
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
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isPrimary() ? "primary".equals(volumeId) : volumeId.equals(volume.getUuid())) {
                File directory = volume.getDirectory();
                return directory == null ? null : directory.getAbsolutePath();
            }
        }
        return null;
    }
}
