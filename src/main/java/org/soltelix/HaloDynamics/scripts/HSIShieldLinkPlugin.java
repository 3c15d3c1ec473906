/*
 * Keeps one linking plugin per side. getInstance registers it in the engine's custom data under
 * KEY plus the owner number and adds it to the engine. On every unpaused frame, advance collects
 * that side's living ships that carry a turbulence shield and HSIShieldLinkFrame. For every pair
 * within HSIShieldLinkFrame.RANGE, it moves shield points from the higher-level shield to the
 * lower one through their HSITurbulanceShieldListenerV2 instances.
 */
package org.soltelix.HaloDynamics.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.ArrayList;
import java.util.List;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSIShieldLinkFrame;

/**
 * One per side and combat. Turbulence shields of HSIShieldLinkFrame ships within RANGE of each
 * other are linked: each second a pair moves FACTOR of their shield-level gap from the fuller
 * shield to the emptier one (scaled by the smaller cap), so no shield points are made or lost.
 */
public class HSIShieldLinkPlugin extends BaseEveryFrameCombatPlugin {
    protected static final String KEY = "HSIShieldLinkPlugin_";

    private final int owner;

    public HSIShieldLinkPlugin(int owner) {
        this.owner = owner;
    }

    /**
     * Returns null when there is no combat engine, so callers must check. Each owner gets its own
     * key, e.g. "HSIShieldLinkPlugin_0".
     */
    public static HSIShieldLinkPlugin getInstance(int owner) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null) return null;
        HSIShieldLinkPlugin plugin = (HSIShieldLinkPlugin) engine.getCustomData().get(KEY + owner);
        if (plugin == null) {
            plugin = new HSIShieldLinkPlugin(owner);
            engine.getCustomData().put(KEY + owner, plugin);
            engine.addPlugin(plugin);
        }
        return plugin;
    }

    /**
     * A ship needs both a turbulence shield and one installed hull mod whose effect is an
     * HSIShieldLinkFrame.
     */
    private static boolean isLinked(ShipAPI ship) {
        if (!HSITurbulanceShieldListenerV2.hasShield(ship)) return false;
        for (String id : ship.getVariant().getHullMods()) {
            if (Global.getSettings().getHullModSpec(id).getEffect() instanceof HSIShieldLinkFrame) return true;
        }
        return false;
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // Paused and zero-length frames return early, so no points move while the game is paused.
        if (engine == null || engine.isPaused() || amount <= 0f) return;
        List<HSITurbulanceShieldListenerV2> linked = new ArrayList<>();
        for (ShipAPI ship : engine.getShips()) {
            if (ship.getOwner() == owner && ship.isAlive() && !ship.isHulk() && isLinked(ship))
                linked.add(HSITurbulanceShieldListenerV2.getInstance(ship));
        }
        // Each unordered pair is handled once per frame, in list order. A later pair sees the
        // values already changed by earlier pairs in the same frame.
        for (int i = 0; i < linked.size(); i++) {
            for (int j = i + 1; j < linked.size(); j++) {
                HSITurbulanceShieldListenerV2.Shield a = linked.get(i).getShield();
                HSITurbulanceShieldListenerV2.Shield b = linked.get(j).getShield();
                if (Misc.getDistance(linked.get(i).getShip().getLocation(), linked.get(j).getShip().getLocation()) > HSIShieldLinkFrame.RANGE) continue;
                // Example: levels 0.8 and 0.2 with caps 1000 and 500 give flow = 0.6 × 500 ×
                // FACTOR × amount, positive, so a gives to b.
                float flow = (a.getShieldLevel() - b.getShieldLevel()) * Math.min(a.getShieldCap(), b.getShieldCap()) * HSIShieldLinkFrame.FACTOR * amount;
                // Positive flow goes a -> b; never more than the giver holds or the taker can hold.
                if (flow > 0f) flow = Math.min(flow, Math.min(a.getCurrent(), b.getShieldCap() - b.getCurrent()));
                else flow = -Math.min(-flow, Math.min(b.getCurrent(), a.getShieldCap() - a.getCurrent()));
                // The same clamped flow is taken from one shield and added to the other. If a
                // holds only 10 points, at most 10 move.
                a.setCurrent(a.getCurrent() - flow);
                b.setCurrent(b.getCurrent() + flow);
            }
        }
    }
}
