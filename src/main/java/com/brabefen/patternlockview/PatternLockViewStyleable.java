/*
 * Holds an int array and seventeen named index constants, each a position from 0 to 16 in that
 * array, so callers can pick an entry by name instead of a raw offset.
 */
package com.brabefen.patternlockview;

public final class PatternLockViewStyleable {

    /**
     * Order matters: each index constant below points at one slot here, so reordering, inserting
     * or removing entries changes which entry every constant reaches.
     */
    public static final int[] PatternLockView = new int[] {
            2130903581,
            2130903582,
            2130903583,
            2130903584,
            2130903585,
            2130903586,
            2130903587,
            2130903588,
            2130903589,
            2130903590,
            2130903591,
            2130903592,
            2130903593,
            2130903594,
            2130903595,
            2130903596,
            2130903597
    };
    /**
     * Indices run from 0 upward, one per array slot; reading the array at an index of 17 or more
     * would throw ArrayIndexOutOfBoundsException.
     */
    public static final int PatternLockView_lock_autoLink = 0;
    public static final int PatternLockView_lock_enableVibrate = 1;
    public static final int PatternLockView_lock_lineColor = 2;
    public static final int PatternLockView_lock_lineCorrectColor = 3;
    public static final int PatternLockView_lock_lineErrorColor = 4;
    public static final int PatternLockView_lock_lineWidth = 5;
    public static final int PatternLockView_lock_nodeCorrectSrc = 6;
    public static final int PatternLockView_lock_nodeErrorSrc = 7;
    public static final int PatternLockView_lock_nodeHighlightSrc = 8;
    public static final int PatternLockView_lock_nodeOnAnim = 9;
    public static final int PatternLockView_lock_nodeSize = 10;
    public static final int PatternLockView_lock_nodeSrc = 11;
    public static final int PatternLockView_lock_nodeTouchExpand = 12;
    public static final int PatternLockView_lock_padding = 13;
    public static final int PatternLockView_lock_size = 14;
    public static final int PatternLockView_lock_spacing = 15;
    /**
     * Last slot: 16 equals the array length minus one, so appending an entry would need a new
     * constant of 17.
     */
    public static final int PatternLockView_lock_vibrateTime = 16;
}
