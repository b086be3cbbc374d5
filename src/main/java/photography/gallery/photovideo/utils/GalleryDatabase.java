/*
 * Keeps two SQLite tables in a database file under the gallery folder: one for media marked as
 * favorite, and one for hidden media with both its original and new paths. Add methods copy a
 * MediaItem's fields into a row. Load methods read rows newest first, build model objects, and
 * delete rows whose file no longer exists on disk. Lookup and removal go by media id.
 */
package photography.gallery.photovideo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

import photography.gallery.photovideo.model.HiddenItem;
import photography.gallery.photovideo.model.MediaItem;

public class GalleryDatabase extends SQLiteOpenHelper {
    public GalleryDatabase(Context context) {
        // SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call, so creating the folder on the next line still comes before the
        // file is opened. Version 1 with an empty onUpgrade means only onCreate ever builds the
        // schema.
        super(context, GalleryState.galleryPathWithSlash + "gallery", null, 1);
        GalleryUtils.createDirectory(GalleryState.galleryPath);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        // The unique, case-insensitive _data column makes a second hide of the same original path
        // fail. SQLiteDatabase.insert reports that conflict by returning -1 rather than throwing.
        db.execSQL("CREATE TABLE hide(_id INTEGER PRIMARY KEY AUTOINCREMENT,media_id INTEGER,media_type INTEGER,datetaken INTEGER,bucket_id TEXT,bucket_display_name TEXT,_data TEXT UNIQUE COLLATE NOCASE,new_data TEXT)");
        // media_id is unique here, so marking the same media as favorite twice leaves a single
        // row.
        db.execSQL("CREATE TABLE favorite(_id INTEGER PRIMARY KEY AUTOINCREMENT,media_id INTEGER UNIQUE,media_type INTEGER,datetaken INTEGER,bucket_id TEXT,bucket_display_name TEXT,_data TEXT)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addFavorite(MediaItem mediaItem) {
        SQLiteDatabase wd = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("media_id", Integer.valueOf(mediaItem.getMediaId()));
        contentValues.put("media_type", Integer.valueOf(mediaItem.getMediaType()));
        contentValues.put("datetaken", Long.valueOf(mediaItem.getMediaTakenMilli()));
        contentValues.put("bucket_id", mediaItem.getMediaBucketId());
        contentValues.put("bucket_display_name", mediaItem.getMediaParent());
        contentValues.put("_data", mediaItem.getMediaPath());
        wd.insert("favorite", null, contentValues);
        // Each add closes the connection; the next get call on the helper opens it again.
        wd.close();
    }

    public boolean isFavorite(int mediaId) {
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM favorite WHERE media_id=" + mediaId, null);
            // Any row with this media id counts as favorite, and an exception while querying is
            // reported as not favorite.
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void addHidden(MediaItem mediaItem, String newPath) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("media_id", Integer.valueOf(mediaItem.getMediaId()));
        contentValues.put("media_type", Integer.valueOf(mediaItem.getMediaType()));
        contentValues.put("datetaken", Long.valueOf(mediaItem.getMediaTakenMilli()));
        contentValues.put("bucket_id", mediaItem.getMediaBucketId());
        contentValues.put("bucket_display_name", mediaItem.getMediaParent());
        contentValues.put("_data", mediaItem.getMediaPath());
        contentValues.put("new_data", newPath);
        writableDatabase.insert("hide", null, contentValues);
        writableDatabase.close();
    }

    /**
     * Only the original-path column changes; new_data, where the file was hidden to, stays as it
     * was. Every row with this media id is updated.
     */
    public void updateHiddenPath(int mediaId, String path) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", path);
        writableDatabase.update("hide", contentValues, "media_id=" + mediaId, null);
    }

    public ArrayList<HiddenItem> loadHidden() {
        ArrayList<HiddenItem> array = new ArrayList<>();
        try {
            // Highest _id first, so the most recently hidden items come first.
            Cursor rawQuery = getReadableDatabase().rawQuery("SELECT * FROM hide ORDER BY _id DESC", null);
            if (rawQuery.moveToFirst()) {
                while (!rawQuery.isAfterLast()) {
                    // Existence is checked at the hidden location (new_data), not at the original
                    // path.
                    if (new File(rawQuery.getString(rawQuery.getColumnIndex("new_data"))).exists()) {
                        HiddenItem hiddenItem = new HiddenItem();
                        hiddenItem.setMediaId(rawQuery.getInt(rawQuery.getColumnIndex("media_id")));
                        hiddenItem.setMediaType(rawQuery.getInt(rawQuery.getColumnIndex("media_type")));
                        hiddenItem.setMediaTakenMilli(rawQuery.getLong(rawQuery.getColumnIndex("datetaken")));
                        hiddenItem.setMediaTakenTime("");
                        hiddenItem.setMediaBucketId(rawQuery.getString(rawQuery.getColumnIndex("bucket_id")));
                        hiddenItem.setMediaParent("Favorite");
                        hiddenItem.setMediaPath(rawQuery.getString(rawQuery.getColumnIndex("_data")));
                        hiddenItem.setMediaNewPath(rawQuery.getString(rawQuery.getColumnIndex("new_data")));
                        array.add(hiddenItem);
                    } else {
                        // The hidden file is gone, drop its stale entry
                        removeHidden(rawQuery.getInt(rawQuery.getColumnIndex("media_id")));
                    }
                    rawQuery.moveToNext();
                }
                rawQuery.close();
                return array;
            }
            rawQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null, not an empty list, comes back when the table has no rows or the query throws. A
        // table whose rows were all stale yields an empty list instead.
        return null;
    }

    public ArrayList<MediaItem> loadFavorites() {
        ArrayList<MediaItem> array = new ArrayList<>();
        try {
            Cursor rawQuery = getReadableDatabase().rawQuery("SELECT * FROM favorite ORDER BY _id DESC", null);
            if (rawQuery.moveToFirst()) {
                while (!rawQuery.isAfterLast()) {
                    // Favorites store only the one path, so that is the file that must still
                    // exist.
                    if (new File(rawQuery.getString(rawQuery.getColumnIndex("_data"))).exists()) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.setMediaId(rawQuery.getInt(rawQuery.getColumnIndex("media_id")));
                        mediaItem.setMediaType(rawQuery.getInt(rawQuery.getColumnIndex("media_type")));
                        mediaItem.setMediaTakenTime("");
                        mediaItem.setMediaTakenMilli(rawQuery.getLong(rawQuery.getColumnIndex("datetaken")));
                        mediaItem.setMediaBucketId(rawQuery.getString(rawQuery.getColumnIndex("bucket_id")));
                        mediaItem.setMediaParent("Favorite");
                        mediaItem.setMediaPath(rawQuery.getString(rawQuery.getColumnIndex("_data")));
                        array.add(mediaItem);
                    } else {
                        // The favorite file is gone, drop its stale entry
                        removeFavorite(rawQuery.getInt(rawQuery.getColumnIndex("media_id")));
                    }
                    rawQuery.moveToNext();
                }
                rawQuery.close();
                return array;
            }
            rawQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same null-versus-empty rule as loadHidden: null for no rows or a failure, an empty list
        // when every row was stale.
        return null;
    }

    public void removeFavorite(int mediaId) {
        // Removes every favorite row for this media id; an id with no row deletes nothing.
        getWritableDatabase().delete("favorite", "media_id=" + mediaId, null);
    }

    public void removeHidden(int mediaId) {
        getWritableDatabase().delete("hide", "media_id=" + mediaId, null);
    }
}
