/*
 * Stand-in for the update checker's error kinds (see AppUpdaterUtils).
 */
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE
}
