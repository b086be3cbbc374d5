/*
 * A mutable media record that carries a second path, mediaNewPath, next to the original mediaPath.
 * It has only the default constructor, so every field is filled through setters and stays null or
 * 0 until set. mediaBucketId, mediaParent and mediaTakenTime have setters but no getters, so they
 * can be read back only through toString. Its fields match MediaItem's, plus the extra path.
 */
package photography.gallery.photovideo.model;

public class HiddenItem {

    private String mediaBucketId;
    private String mediaNewPath;
    private String mediaParent;
    private String mediaPath;
    private String mediaTakenTime;
    private long mediaTakenMilli;
    private int mediaType;
    private int mediaId;

    public int getMediaId() {
        return mediaId;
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

    public String getMediaNewPath() {
        return mediaNewPath;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaNewPath(String mediaNewPath) {
        this.mediaNewPath = mediaNewPath;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaParent(String mediaParent) {
        this.mediaParent = mediaParent;
    }

    public long getMediaTakenMilli() {
        return mediaTakenMilli;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaTakenTime(String mediaTakenTime) {
        this.mediaTakenTime = mediaTakenTime;
    }

    /**
     * Prints all eight fields, whereas MediaItem's toString prints only three.
     */
    @Override
    public String toString() {
        return "CustomMediaPrivate{" +
                "mediaId=" + mediaId +
                ", mediaType=" + mediaType +
                ", mediaTakenMilli=" + mediaTakenMilli +
                ", mediaTakenTime='" + mediaTakenTime + '\'' +
                ", mediaBucketId='" + mediaBucketId + '\'' +
                ", mediaParent='" + mediaParent + '\'' +
                ", mediaPath='" + mediaPath + '\'' +
                ", mediaNewPath='" + mediaNewPath + '\'' +
                '}';
    }
}
