package org.soltelix.HaloDynamics.hullmods.LogisticsMod;

import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;

public interface HSILogisticsMod extends HullModEffect {

    // if false, mods can be placed on all ships.
    // if true, mods are only available on limited ships
    boolean isLimitedMod();

    /**
     * Takes the hull spec and mod id, so the count can differ per hull and per mod.
     */
    int getNumForLimitedMod(ShipHullSpecAPI spec, String HullModId);
}
