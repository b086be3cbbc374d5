/*
 * Stand-in for the device's media store (Robolectric has none): the "external" files table of
 * MediaStore, with the columns and selections the app uses, kept in an in-memory SQLite table.
 * Like a device's scanner, it is filled from the pictures and videos under external storage and
 * by the MEDIA_SCANNER_SCAN_FILE broadcast. Registered by the tests and the start (Host).
 */
package standin;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private SQLiteDatabase db;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scanFile(new File(intent.getData().getPath()));
        }
    };

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, media_type INTEGER,"
                + " mime_type TEXT, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, _display_name TEXT, _size INTEGER)");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(scanReceiver, filter);
        return true;
    }

    /** Adds every picture and video below the folder, as a device's scanner would at boot. */
    public void scanTree(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    scanTree(child);
                } else {
                    scanFile(child);
                }
            }
        }
    }

    /** Adds or refreshes the file's row, or drops it when the file is gone. */
    public void scanFile(File file) {
        String path = file.getAbsolutePath();
        if (!file.exists()) {
            db.delete("files", "_data=?", new String[]{path});
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        int mediaType = mimeType == null ? 0 : mimeType.startsWith("image/") ? 1 : mimeType.startsWith("video/") ? 3 : 0;
        if (mediaType == 0) {
            return;
        }
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("media_type", mediaType);
        values.put("mime_type", mimeType);
        values.put("datetaken", file.lastModified());
        values.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", parent.getName());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        if (db.update("files", values, "_data=?", new String[]{path}) == 0) {
            db.insert("files", null, values);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }
}
