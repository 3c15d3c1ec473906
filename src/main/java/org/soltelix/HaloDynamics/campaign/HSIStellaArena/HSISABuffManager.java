/*
 * Combat plugin that, each unpaused frame, walks every ship, looks up buffs in its captain's
 * memory and drives them. The applied set makes applyToShip happen once per ship object.
 */
package org.soltelix.HaloDynamics.campaign.HSIStellaArena;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.soltelix.HaloDynamics.campaign.HSIStellaArena.Buff.HSISABuff;

/**
 * Arena battles: the buffs an officer carries (a List of HSISABuff in its memory under BUFFS_KEY) go
 * with the ship it captains: applyToShip once, when the ship first appears, then advance every
 * unpaused frame while it is alive.
 */
public class HSISABuffManager extends BaseEveryFrameCombatPlugin {
    public static final String BUFFS_KEY = "$HSISA_Buffs";

    protected final Set<ShipAPI> applied = new HashSet<>();

    @Override
    @SuppressWarnings("unchecked")
    public void advance(float amount, List<InputEventAPI> events) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || engine.isPaused()) return;
        for (ShipAPI ship : engine.getShips()) {
            // Dead ships are skipped, so their buffs stop advancing, but they stay in the applied
            // set.
            if (ship.getCaptain() == null || !ship.isAlive()) continue;
            // A stored value that is not a List of HSISABuff throws ClassCastException here or in
            // the loops below.
            List<HSISABuff> buffs = (List<HSISABuff>) ship.getCaptain().getMemoryWithoutUpdate().get(BUFFS_KEY);
            if (buffs == null) continue;
            // add returns true only the first time, so a ship present over many frames is set up
            // once; an empty list still marks the ship.
            if (applied.add(ship)) {
                for (HSISABuff buff : buffs) buff.applyToShip(ship);
            }
            for (HSISABuff buff : buffs) buff.advance(ship, amount);
        }
    }
}
