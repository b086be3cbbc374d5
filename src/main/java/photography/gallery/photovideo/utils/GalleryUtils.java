/*
 * Static helpers for the gallery: reading image and video entries from MediaStore, grouping them
 * into albums and date sections, and renaming, deleting, copying, sharing and scanning files.
 * loadMediaItems fills GalleryState.mediaList newest first, with a date label per item. loadAlbums
 * and buildDateSections then derive their lists from that list, so it must run before them. Album
 * loading also reads favorites through GalleryDatabase, and copyFile keeps its stream and buffer
 * in static fields rather than locals.
 */
package photography.gallery.photovideo.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.model.Album;
import photography.gallery.photovideo.model.DateSection;
import photography.gallery.photovideo.model.HiddenItem;
import photography.gallery.photovideo.model.MediaItem;

public class GalleryUtils {


    public static boolean showLoadProgress;
    public static boolean pickImages;
    public static boolean sortAscending;
    public static int viewMode;
    public static boolean selectionMode;
    public static int scrollOffset;
    public static int mediaPreloaded;
    public static int albumsNeedRefresh;

    /**
     * Buffer and stream state used only by copyFile; as static fields they are shared by every
     * call.
     */
    private static byte[] bytearray;
    private static int bufferSize = 1024 * 1024;
    private static FileInputStream inputStream;
    private static int bytesAvailable, bytesRead, chunkSize;

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static File getAlbumDirectory() {
        // mkdir creates only one directory level, so Pictures is made first and Gallery inside it.
        File picturesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_PICTURES);
        if (!picturesDir.exists()) {
            picturesDir.mkdir();
        }
        File galleryDir = new File(picturesDir, "Gallery");
        if (!galleryDir.exists()) {
            galleryDir.mkdir();
        }
        return galleryDir;
    }

    public static String formatFileSize(long file_size) {
        // Zero or negative sizes return before the logarithm, which is undefined there.
        if (file_size <= 0) {
            return "0";
        }
        DecimalFormat decimalFormat = new DecimalFormat("###0.##");
        // The index is the power of 1024 below the size. For 1536 bytes the log ratio is about
        // 1.06, so the index is 1, and 1536/1024 prints as 1.5 KB. Sizes must stay below 1024^5
        // bytes to keep the index within the five units.
        int unitIndex = (int) (Math.log10(file_size) / Math.log10(1024.0d));
        StringBuilder sb = new StringBuilder();
        sb.append(decimalFormat.format(file_size / Math.pow(1024.0d, unitIndex)));
        sb.append(" ");
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        sb.append(units[unitIndex]);
        return sb.toString();
    }

    public static String formatDateLabel(Context context, long timeMillis) {
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(timeMillis);
        Calendar todayCal = Calendar.getInstance();
        // Year and day-of-year must both match, so the same day in another year falls through to
        // the dated format.
        if (todayCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR)
                && todayCal.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR)) {
            // The trailing spaces in Today and Yesterday are part of the label, and
            // buildDateSections groups by the exact label text, ignoring only case.
            return "Today ";
        }
        // Stepping the current calendar back one day lets Calendar handle month and year rollover,
        // so on the first day of a year the last day of the previous year still counts as
        // yesterday.
        todayCal.add(Calendar.DAY_OF_YEAR, -1);
        if (todayCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR)
                && todayCal.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday ";
        }
        return DateFormat.format("dd MMM yyyy", targetCal).toString();
    }

    @SuppressLint({"WrongConstant", "NewApi"})
    public static String renameMedia(Context context, MediaItem mediaItem, String newName) {
        File file = new File(mediaItem.getMediaPath());
        File newFile = new File(file.getParent() + File.separator + newName);
        // Null comes back if the source is missing, the target name is already taken, or the
        // rename fails. The checks short-circuit, so renameTo runs only after the first two pass.
        if (!file.exists() || newFile.exists() || !file.renameTo(newFile) || !newFile.exists()) {
            return null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Files.FileColumns.DATA, newFile.getAbsolutePath());
        // Points the MediaStore row with this id at the new path, so later queries find the
        // renamed file.
        context.getContentResolver().update(MediaStore.Files.getContentUri("external"), contentValues, "_id=" + mediaItem.getMediaId(), null);
        Toast.makeText(context, "Rename successfully", Toast.LENGTH_SHORT).show();
        return newFile.getAbsolutePath();
    }

    public static String relocateHiddenItem(Context context, HiddenItem hiddenItem, String newName) {
        // Only the recorded original path in the database row changes; no file on disk is moved
        // here. Null means the target name already exists or the update threw.
        File newFile = new File(new File(hiddenItem.getMediaPath()).getParent() + File.separator + newName);
        if (!newFile.exists()) {
            try {
                GalleryDatabase galleryDatabase = new GalleryDatabase(context);
                galleryDatabase.updateHiddenPath(hiddenItem.getMediaId(), newFile.getAbsolutePath());
                galleryDatabase.close();
                return newFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void loadAlbums(Context context) {
        GalleryState.albumList.clear();
        HashSet<String> bucketSet = new HashSet();
        for (MediaItem element : GalleryState.mediaList) {
            if (!bucketSet.contains(element.getMediaBucketId())) {
                // Runs once per distinct bucket. The first item seen for a bucket supplies the
                // album's name, cover path and type; it is the newest when mediaList came from
                // loadMediaItems. The count comes from a fresh MediaStore query of images (type 1)
                // and videos (type 3) in that bucket.
                Cursor query = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns.MEDIA_TYPE, "bucket_id"}, "(media_type=1 OR media_type=3) AND bucket_id=?", new String[]{element.getMediaBucketId()}, null);
                Album album = new Album(element.getMediaBucketId(), element.getMediaParent(), element.getMediaPath(), query.getCount(), element.getMediaType());
                GalleryState.albumList.add(album);
                query.close();
                bucketSet.add(element.getMediaBucketId());
            }
        }
        GalleryDatabase galleryDatabase = new GalleryDatabase(context);
        try {
            ArrayList<MediaItem> loadFavorites = galleryDatabase.loadFavorites();
            if (loadFavorites != null) {
                // The favorites album goes to the front, with the first, most recently added
                // favorite as its cover and the list size as its count. A null result, meaning no
                // rows or a failed query, skips it.
                MediaItem mediaItem = loadFavorites.get(0);
                if (mediaItem != null) {
                    GalleryState.albumList.add(0, new Album(mediaItem.getMediaBucketId(), mediaItem.getMediaParent(), mediaItem.getMediaPath(), loadFavorites.size(), mediaItem.getMediaType()));
                }
                loadFavorites.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            galleryDatabase.close();
        }
    }

    public static void scanMediaFile(Context context, File file) {
        // From KitKat on, a scan-file broadcast is sent and the method returns. Older versions
        // scan through MediaScannerConnection with a callback that does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @SuppressLint({"WrongConstant"})
    public static void shareImages(Context context, ArrayList<Uri> files_to_share) {
        if (files_to_share != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // This action replaces the ACTION_SEND given to the constructor, so the chooser
                // receives one multiple-send of the whole uri list. A null list does nothing.
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files_to_share);
                context.startActivity(Intent.createChooser(intent, "Share Image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showAlbumDetails(final Context context, final Album album) {
        try {
            long file_size = 0;
            // Size is summed over every loaded item in the album's bucket by reading each file's
            // length from disk; File.length gives 0 for a missing file.
            for (MediaItem item : GalleryState.mediaList) {
                if (item.getMediaBucketId().equals(album.getBucketId())) {
                    file_size += new File(item.getMediaPath()).length();
                }
            }
            final Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_album_detail);
            ((TextView) dialog.findViewById(R.id.txtTitle)).setText(album.getName());
            ((TextView) dialog.findViewById(R.id.txtSize)).setText(formatFileSize(file_size));
            ((TextView) dialog.findViewById(R.id.txtCount)).setText(String.valueOf(album.getCount()));
            ((TextView) dialog.findViewById(R.id.txtPath)).setText(new File(album.getPath()).getParent());
            dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.dismissDialog(dialog);
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            file.setExecutable(true);
        }
    }

    @SuppressLint({"NewApi"})
    public static boolean deleteMedia(Context context, MediaItem mediaItem) {
        File file = new File(mediaItem.getMediaPath());
        if (!file.exists()) {
            return false;
        }
        // The MediaStore row is deleted first, and the file is removed only if it still exists, so
        // true means the file is gone either way.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_id=" + mediaItem.getMediaId(), null);
        return !file.exists() || file.delete();
    }

    public static boolean deleteHiddenFile(Context context, HiddenItem hiddenItem) {
        // Works on the hidden location, not the original path, and returns false if that file is
        // already missing.
        File file = new File(hiddenItem.getMediaNewPath());
        if (!file.exists()) {
            return false;
        }
        file.delete();
        return !file.exists();
    }

    // Appends the contents of the source file to the destination file
    public static boolean copyFile(String sourcePath, String destinationPath) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(sourcePath);
            try {
                // Append mode keeps any existing destination content and adds the source after it.
                // Failing to open the destination returns false before the source is opened.
                fileOutputStream = new FileOutputStream(destinationPath, true);
            } catch (FileNotFoundException e) {
                return false;
            }
            inputStream = new FileInputStream(file);
            bytesAvailable = inputStream.available();
            // Chunk sizes follow available(), capped at 1 MiB. A 2.5 MiB file reads as 1, 1 and
            // 0.5 MiB; then available() gives 0, a zero-length read returns 0 and the loop ends.
            // An empty source writes nothing and still returns true.
            chunkSize = Math.min(bytesAvailable, bufferSize);
            bytearray = new byte[chunkSize];
            bytesRead = inputStream.read(bytearray, 0, chunkSize);
            while (bytesRead > 0) {
                fileOutputStream.write(bytearray, 0, chunkSize);
                bytesAvailable = inputStream.available();
                chunkSize = Math.min(bytesAvailable, bufferSize);
                bytesRead = inputStream.read(bytearray, 0, chunkSize);
            }
            inputStream.close();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            // A failed read or write still closes both files.
            try {
                fileOutputStream.close();
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static int getAlbumCoverResId(String albumName) {
        // Tests run in this order and the first case-sensitive substring match wins. A name
        // containing both Camera and Favorite gets the camera cover, and a name matching none gets
        // the default cover.
        if (albumName.contains("Camera")) {
            return R.drawable.album_cover_camera;
        }
        if (albumName.contains("Favorite")) {
            return R.drawable.album_cover_favorite;
        }
        if (albumName.contains("WhatsApp")) {
            return R.drawable.album_cover_whatsapp;
        }
        if (albumName.contains("facebook")) {
            return R.drawable.album_cover_facebook;
        }
        if (albumName.contains("hike")) {
            return R.drawable.album_cover_hike;
        }
        if (albumName.contains("Instagram")) {
            return R.drawable.album_cover_instagram;
        }
        if (albumName.contains("Skype")) {
            return R.drawable.album_cover_skype;
        }
        if (albumName.contains("Twitter")) {
            return R.drawable.album_cover_twitter;
        }
        return R.drawable.album_cover_null;
    }

    @SuppressLint({"SimpleDateFormat"})
    public static String getTimestampName() {
        // The pattern gives a 15-character name: year, month and day digits, an underscore, then
        // hour, minute and second digits, in the default time zone.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    public static void loadMediaItems(Context context) {
        // Only images (media type 1) and videos (media type 3) are read, newest date taken first.
        Cursor query = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id", MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE, "datetaken", "bucket_id", "bucket_display_name"}, "media_type=1 OR media_type=3", null, "datetaken DESC");
        GalleryState.mediaList.clear();
        // On an empty result isAfterLast is already true, so the loop is skipped and mediaList
        // stays empty.
        query.moveToFirst();
        while (!query.isAfterLast()) {
            long dateTakenLong = query.getLong(query.getColumnIndex("datetaken"));
            GalleryState.mediaList.add(new MediaItem(query.getInt(query.getColumnIndex("_id")), query.getInt(query.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)), dateTakenLong, formatDateLabel(context, dateTakenLong), query.getString(query.getColumnIndex("bucket_id")), query.getString(query.getColumnIndex("bucket_display_name")), query.getString(query.getColumnIndex(MediaStore.Files.FileColumns.DATA))));
            query.moveToNext();
        }
        query.close();
    }

    // Groups consecutive media items with the same date label into sections
    public static void buildDateSections(Context context) {
        String dateSectionLabel;
        int itemCount = 0;
        // mediaList must hold at least one item, since the first label is read before the loop.
        dateSectionLabel = GalleryState.mediaList.get(0).getMediaTakenTime();
        GalleryState.dateSectionList.clear();

        for (int i = 0; i < GalleryState.mediaList.size(); i++) {
            // Only adjacent items are merged, so the list must already be ordered by date. Labels
            // Today, Today, Yesterday give the sections (Today, 2) and (Yesterday, 1). The first
            // iteration always matches the seeded label.
            if (GalleryState.mediaList.get(i).getMediaTakenTime().equalsIgnoreCase(dateSectionLabel)) {
                itemCount++;
                continue;
            }
            GalleryState.dateSectionList.add(new DateSection(dateSectionLabel, itemCount));
            dateSectionLabel = GalleryState.mediaList.get(i).getMediaTakenTime();
            itemCount = 1;
        }
        // The loop never closes the last run, so it is added here.
        GalleryState.dateSectionList.add(new DateSection(dateSectionLabel, itemCount));
    }
}
