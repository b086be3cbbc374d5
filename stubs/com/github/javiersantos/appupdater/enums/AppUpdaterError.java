/*
 * Stand-in for the update checker's error kinds (see c.f.a.a.a_2).
 */
package c.f.a.a.i;

public enum a_2 {
    NETWORK_NOT_AVAILABLE
}
