package photography.gallery.photovideo.utils;

import java.security.SecureRandom;

/**
 * Makes file names of a fixed length from letters and digits, used for hidden copies.
 */
public class RandomNameGenerator {
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final int length;

    public RandomNameGenerator(int length) {
        this.length = length;
    }

    public String generate() {
        StringBuilder name = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            name.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return name.toString();
    }
}
