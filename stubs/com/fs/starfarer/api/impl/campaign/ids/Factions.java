// Stand-in for the game's Factions ids: the ones the mod names.
package com.fs.starfarer.api.impl.campaign.ids;

public class Factions {
    public static final String NEUTRAL = "neutral";
}
