package org.soltelix.HaloDynamics.campaign.HSIStellaArena;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.soltelix.HaloDynamics.campaign.HSIStellaArena.Buff.HSISABuff;

/**
 * Arena battles: each ship whose fleet member has buffs gets applyToShip once, when it first
 * appears, then advance every unpaused frame while it is alive.
 */
public class HSISABuffManager extends BaseEveryFrameCombatPlugin {
    /** Buffs by fleet member id, filled on the campaign side before the battle. */
    protected static final Map<String, List<HSISABuff>> BUFFS = new HashMap<>();

    protected final Set<ShipAPI> applied = new HashSet<>();

    public static void addBuff(String fleetMemberId, HSISABuff buff) {
        BUFFS.computeIfAbsent(fleetMemberId, k -> new ArrayList<>()).add(buff);
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || engine.isPaused()) return;
        for (ShipAPI ship : engine.getShips()) {
            if (ship.getFleetMember() == null || !ship.isAlive()) continue;
            List<HSISABuff> buffs = BUFFS.get(ship.getFleetMember().getId());
            if (buffs == null) continue;
            if (applied.add(ship)) {
                for (HSISABuff buff : buffs) buff.applyToShip(ship);
            }
            for (HSISABuff buff : buffs) buff.advance(ship, amount);
        }
    }
}
