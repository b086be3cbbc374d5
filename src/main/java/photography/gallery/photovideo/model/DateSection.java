/*
 * Holds a timestamp string and an item count, both set once in the constructor; toString prints
 * both fields for logging.
 */
package photography.gallery.photovideo.model;

public class DateSection {
    private String timestamp;
    private int itemCount;

    public DateSection(String timestamp, int itemCount) {
        this.timestamp = timestamp;
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "Section{" +
                "timestamp='" + timestamp + '\'' +
                ", itemCount=" + itemCount +
                '}';
    }
}
