/*
 * Shared constants for dark and light dialog and preference themes. They hold four theme IDs, a
 * text size per theme, and colors packed as 0xAARRGGBB ints.
 */
package com.samsung.swift.util;

public interface ThemeInterface {
    /**
     * The theme IDs run from 1 to 4, with dialog themes first, then preference themes.
     */
    public static final int KIESAIR_DIALOG_DARK_THEME = 1;
    public static final int KIESAIR_DIALOG_LIGHT_THEME = 2;
    public static final int KIESAIR_PREFERENCE_DARK_THEME = 3;
    public static final int KIESAIR_PREFERENCE_LIGHT_THEME = 4;

    /**
     * Text sizes are plain ints: 19 for the dark theme and 22 for the light one.
     */
    public static final int DARK_THEME_TEXT_SIZE_PIEXL = 19;
    /**
     * A top byte of FF means fully opaque, so 0xFF000000 is opaque black.
     */
    public static final int DARK_THEME_DIALOG_TITLE_TEXT_COLOR = 0xFFF5F5F5;
    public static final int DARK_THEME_DIALOG_BODY_TEXT_COLOR = 0xFFF5F5F5;
    public static final int DARK_THEME_BUTTON_TEXT_COLOR = 0xFF000000;

    public static final int LIGHT_THEME_TEXT_SIZE_PIEXL = 22;
    public static final int LIGHT_THEME_DIALOG_TITLE_TEXT_COLOR = 0xFFFFFFFF;
    public static final int LIGHT_THEME_DIALOG_BODY_TEXT_COLOR = 0xFF000000;
    public static final int LIGHT_THEME_BUTTON_TEXT_COLOR = 0xFF000000;

    /**
     * Within each theme, the disabled title and disabled summary share one color: 0xFF6A6A6A for
     * light and 0xFF6B6B6B for dark.
     */
    public static final int LIGHT_THEME_PREFERENCE_TITLE_COLOR = 0xFF000000;
    public static final int LIGHT_THEME_PREFERENCE_SUMMARY_COLOR = 0xFF666666;
    public static final int LIGHT_THEME_PREFERENCE_TITLE_DISABLE_COLOR = 0xFF6A6A6A;
    public static final int LIGHT_THEME_PREFERENCE_SUMMARY_DISABLE_COLOR = 0xFF6A6A6A;
    public static final int DARK_THEME_PREFERENCE_TITLE_COLOR = 0xFFF5F5F5;
    public static final int DARK_THEME_PREFERENCE_SUMMARY_COLOR = 0xFF8D9CA3;
    public static final int DARK_THEME_PREFERENCE_SUMMARY_DISABLE_COLOR = 0xFF6B6B6B;
    public static final int DARK_THEME_PREFERENCE_TITLE_DISABLE_COLOR = 0xFF6B6B6B;
}
