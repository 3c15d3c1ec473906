/*
 * Enforces phasing for diving ships every frame. getInstance finds or registers the single plugin
 * under KEY. advance phases every living ship whose DIVE_KEY custom data is Boolean.TRUE and
 * records it in diving. It then unphases and forgets recorded ships that no longer qualify.
 * Without an engine, getInstance returns a plugin that does nothing.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One per battle, kept in the engine's custom data. A ship whose custom data holds
 * HSI_DeepDive_Key = true (set by HSIPhantom once the ship has jumped and left its phantom
 * behind) is diving: it is kept phased, so it cannot be hit and does not collide, until the key
 * turns false or the ship dies.
 */
public class HSIDeepDiveEnginePlugin extends BaseEveryFrameCombatPlugin {
    public static final String KEY = "HSIDeepDiveEnginePlugin";
    public static final String DIVE_KEY = "HSI_DeepDive_Key";

    private final CombatEngineAPI engine;
    private final Set<ShipAPI> diving = new HashSet<>();

    private HSIDeepDiveEnginePlugin(CombatEngineAPI engine) {
        this.engine = engine;
    }

    public static HSIDeepDiveEnginePlugin getInstance(CombatEngineAPI engine) {
        if (engine == null) return new HSIDeepDiveEnginePlugin(null);
        Object existing = engine.getCustomData().get(KEY);
        if (existing instanceof HSIDeepDiveEnginePlugin) return (HSIDeepDiveEnginePlugin) existing;
        HSIDeepDiveEnginePlugin plugin = new HSIDeepDiveEnginePlugin(engine);
        engine.getCustomData().put(KEY, plugin);
        engine.addPlugin(plugin);
        return plugin;
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        if (engine == null) return;
        for (ShipAPI ship : engine.getShips()) {
            // Boolean.TRUE.equals treats a missing key, a false value or a non-Boolean value alike
            // as not diving.
            if (ship.isAlive() && Boolean.TRUE.equals(ship.getCustomData().get(DIVE_KEY))) {
                diving.add(ship);
                // Phasing is set again on every frame while the key holds.
                ship.setPhased(true);
            }
        }
        // Ships whose dive ended, that died or that left the battle are brought back.
        for (ShipAPI ship : new ArrayList<>(diving)) {
            // The set is walked through a copy so the remove below does not disturb the iteration.
            // Only ships that are alive, in play and still keyed stay phased.
            if (ship.isAlive() && engine.isEntityInPlay(ship) && Boolean.TRUE.equals(ship.getCustomData().get(DIVE_KEY))) continue;
            // Only ships recorded in diving are ever unphased by this plugin.
            ship.setPhased(false);
            diving.remove(ship);
        }
    }
}
