/*
 * Stand-in for the update checker's found update (see AppUpdaterUtils).
 */
package com.github.javiersantos.appupdater.objects;

public class Update {
    private final String latestVersion;

    public Update(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
