/*
 * Holds an integer key and a label string, both set once in the constructor.
 */
package photography.gallery.photovideo.model;

public class LabelledKey {
    private String label;
    private int key;

    public LabelledKey(int key, String label) {
        this.key = key;
        this.label = label;
    }

    public int getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
