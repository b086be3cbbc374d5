/*
 * Holds process-wide static state shared by the gallery's screens and helpers: the loaded media,
 * album, favorite, hidden and date-section lists, the storage folder path, fixed key strings, and
 * a few counters and flags.
 */
package photography.gallery.photovideo.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.util.ArrayList;

import photography.gallery.photovideo.model.Album;
import photography.gallery.photovideo.model.DateSection;
import photography.gallery.photovideo.model.HiddenItem;
import photography.gallery.photovideo.model.MediaItem;

public class GalleryState {
    public static ArrayList<Album> albumList = new ArrayList();
    /**
     * GalleryUtils.loadMediaItems fills this list newest first, and album and date-section
     * building both read from it.
     */
    public static ArrayList<MediaItem> mediaList = new ArrayList();
    public static String galleryPath = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Gallery");
    /**
     * Derived once from galleryPath when the class loads; GalleryDatabase builds its file name
     * from it.
     */
    public static String galleryPathWithSlash = (galleryPath + "/");
    public static ArrayList<MediaItem> favoriteList = new ArrayList();
    public static String albumNameKey = "INT_albumName";
    public static String bucketIdKey = "INT_bucketId";
    public static String imagePathKey = "INT_imgPath";
    public static String mediaIdKey = "INT_mediaID";
    public static String positionKey = "INT_position";
    public static ArrayList<HiddenItem> hiddenList = new ArrayList();
    public static ArrayList<DateSection> dateSectionList = new ArrayList();
    public static int selectedCount = 0;
    public static Bitmap placeholderBitmap = null;
    public static boolean refreshing = false;
    public static int columnCount = 8;

}
