/*
 * Stand-in for the update checker's found update (see c.f.a.a.a_2); a() is its latest version.
 */
package c.f.a.a.j;

public class b_2 {
    private final String latestVersion;

    public b_2(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String a() {
        return latestVersion;
    }
}
