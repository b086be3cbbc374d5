/*
 * Holds an integer bucket id and a display name, both set only in the constructor and exposed
 * through getters.
 */
package photography.gallery.photovideo.model;

public class BucketInfo {
    private int bucketId;
    private String bucketName;

    public BucketInfo(int id, String name) {
        bucketId = id;
        bucketName = name;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getBucketId() {
        return bucketId;
    }
}
