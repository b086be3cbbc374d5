package photography.gallery.photovideo.model;

/**
 * One album tile: a bucket with its display name, the path of its cover item, the number of items
 * and the cover item's media type (3 is a video).
 */
public class Album {
    private String bucketId;
    private String name;
    private String path;
    private int count;
    private int mediaType;

    public Album(String bucketId, String name, String path, int count, int mediaType) {
        this.bucketId = bucketId;
        this.name = name;
        this.path = path;
        this.count = count;
        this.mediaType = mediaType;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    /**
     * The cover item's file path; its parent is the album folder.
     */
    public String getPath() {
        return path;
    }

    public String getMediaPath() {
        return path;
    }

    public String getThumbnailPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public int getMediaType() {
        return mediaType;
    }
}
