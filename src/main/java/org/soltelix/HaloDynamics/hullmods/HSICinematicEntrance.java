/*
 * Starts the cinematic entrance effect from the first eligible ship to advance in combat. It uses
 * a per-ship flag so each ship triggers at most once, and an engine-wide lock entry so no new
 * plugin starts while one is registered.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.scripts.HSICinematicEntrancePlugin;

public class HSICinematicEntrance extends BaseHullMod
{
    /* Configs */
    public static final String TRIGGERED_KEY = "HSI_CINEMATIC_ENTRANCE_TRIGGERED";

    
    /* Run */
    @Override
    public void advanceInCombat(ShipAPI ship, float amount)
    {
        // The checks below run every frame until the ship triggers or stops qualifying.
        CombatEngineAPI engine = Global.getCombatEngine();

        /* Check */
        if (engine == null || engine.isPaused() || engine.isCombatOver() || engine.getViewport() == null) return;
        // Fighters, hulks, dead ships and ships not in play never start the effect.
        if (ship == null || ship.isFighter() || ship.isHulk() || !ship.isAlive() || !engine.isEntityInPlay(ship)) return;

        /* Already triggered check */
        if (ship.getCustomData().containsKey(TRIGGERED_KEY) ||
            engine.getCustomData().containsKey("HSI_CINEMATIC_ENTRANCE_ACTIVE_PLUGIN")) return;

        /* Add Plugin */
        HSICinematicEntrancePlugin plugin = new HSICinematicEntrancePlugin(ship);
        ship.setCustomData(TRIGGERED_KEY,true);                                                       // Mark trigger state
        engine.getCustomData().put("HSI_CINEMATIC_ENTRANCE_ACTIVE_PLUGIN", plugin);     // Global lock
        // The plugin is added only after the flag and the lock are set, so a later frame cannot
        // start a second one.
        engine.addPlugin(plugin);
    }
}
