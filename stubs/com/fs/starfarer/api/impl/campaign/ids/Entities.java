// Stand-in for the game's Entities ids: the ones the mod names.
package com.fs.starfarer.api.impl.campaign.ids;

public class Entities {
    public static final String WRECK = "wreck";
}
