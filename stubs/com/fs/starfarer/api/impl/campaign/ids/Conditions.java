// Stand-in for the game's Conditions ids: the ones the mod names.
package com.fs.starfarer.api.impl.campaign.ids;

public class Conditions {
    public static final String WATER = "water";
    public static final String MILD_CLIMATE = "mild_climate";
}
