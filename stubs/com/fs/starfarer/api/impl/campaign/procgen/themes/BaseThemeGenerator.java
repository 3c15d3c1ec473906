// Stand-in for the game's BaseThemeGenerator: the static helper the mod calls.
package com.fs.starfarer.api.impl.campaign.procgen.themes;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import java.util.Random;

public class BaseThemeGenerator {
    private static int count;

    public static SectorEntityToken addSalvageEntity(Random random, LocationAPI loc, String type, String factionId, Object pluginParams) {
        standin.Entity e = new standin.Entity(type + "_" + (++count), type, type, factionId);
        e.params = pluginParams;
        return ((standin.Location) loc).add(e);
    }
}
