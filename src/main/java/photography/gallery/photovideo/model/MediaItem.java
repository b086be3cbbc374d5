/*
 * A mutable record for one media entry: id, type, taken time as both a long and a string, bucket
 * id, parent and file path. It is filled either by the full constructor or through setters; the
 * no-argument constructor leaves the strings null and the numbers 0. TimeLineFragment reads
 * getMediaType, where 3 marks a video, and getMediaPath to build the URI it hands back when an
 * item is picked.
 */
package photography.gallery.photovideo.model;

public class MediaItem {
    private String mediaBucketId;
    private String mediaParent;
    private String mediaPath; // file path
    private String mediaTakenTime;
    private long mediaTakenMilli;
    private int mediaType; // 3 -> Video
    private int mediaId;

    public MediaItem(){
    }

    /**
     * The parameter order differs from the field order: callers pass id, type, taken milli, taken
     * time, bucket id, parent, then path.
     */
    public MediaItem(int mediaId, int mediaType, long mediaTakenMilli, String mediaTakenTime, String mediaBucketId, String mediaParent, String mediaPath) {
        this.mediaBucketId = mediaBucketId;
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.mediaTakenMilli = mediaTakenMilli;
        this.mediaTakenTime = mediaTakenTime;
        this.mediaParent = mediaParent;
        this.mediaPath = mediaPath;
    }

    public String getMediaBucketId() {
        return mediaBucketId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaTakenMilli(long mediaTakenMilli) {
        this.mediaTakenMilli = mediaTakenMilli;
    }

    public void setMediaBucketId(String mediaBucketId) {
        this.mediaBucketId = mediaBucketId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaParent(String mediaParent) {
        this.mediaParent = mediaParent;
    }

    public String getMediaParent() {
        return mediaParent;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaTakenTime(String mediaTakenTime) {
        this.mediaTakenTime = mediaTakenTime;
    }

    public long getMediaTakenMilli() {
        return mediaTakenMilli;
    }

    public String getMediaTakenTime() {
        return mediaTakenTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Prints only id, parent and path, and leaves type and time out.
     */
    @Override
    public String toString() {
        return "CustomMedia{" +
                "mediaId=" + mediaId +
                ", mediaParent='" + mediaParent + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                '}';
    }
}
