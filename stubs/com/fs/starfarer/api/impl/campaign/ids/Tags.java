// Stand-in for the game's Tags ids: the ones the mod names.
package com.fs.starfarer.api.impl.campaign.ids;

public class Tags {
    public static final String THEME_SPECIAL = "theme_special";
    public static final String THEME_MISC = "theme_misc";
    public static final String THEME_MISC_SKIP = "theme_misc_skip";
}
