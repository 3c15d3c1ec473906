// Stand-in for MagicLib's MagicSubsystemsManager: keeps each ship's subsystems and advances them every frame.
package org.magiclib.subsystems;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import org.lwjgl.input.Keyboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MagicSubsystemsManager {
    private static final String KEY = "MagicSubsystemsManager";
    /** The keyboard the subsystems read; a host without LWJGL's keyboard hands in its own. */
    public static java.util.function.IntPredicate keyDown = k -> Keyboard.isCreated() && Keyboard.isKeyDown(k);

    /** The combat plugin, one per engine, that holds the ships' subsystems and advances them. */
    private static class Runner extends BaseEveryFrameCombatPlugin {
        final Map<ShipAPI, List<MagicSubsystem>> byShip = new LinkedHashMap<>();

        @Override
        public void advance(float amount, List<InputEventAPI> events) {
            CombatEngineAPI engine = Global.getCombatEngine();
            boolean paused = engine.isPaused();
            Iterator<Map.Entry<ShipAPI, List<MagicSubsystem>>> it = byShip.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<ShipAPI, List<MagicSubsystem>> e = it.next();
                ShipAPI ship = e.getKey();
                if (!ship.isAlive() || ship.isHulk() || !engine.isEntityInPlay(ship)) {
                    for (MagicSubsystem s : e.getValue()) s.onShipDeath();
                    it.remove();
                    continue;
                }
                for (MagicSubsystem s : new ArrayList<>(e.getValue())) s.advanceInternal(amount, paused);
            }
        }
    }

    private static Runner runner(boolean create) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null) return null;
        Object r = engine.getCustomData().get(KEY);
        if (r == null && create) {
            r = new Runner();
            engine.getCustomData().put(KEY, r);
            engine.addPlugin((Runner) r);
        }
        return (Runner) r;
    }

    /** Adds the subsystem (at most one per class per ship), calling its init() first; hotkeys 1-9 follow getOrder(). */
    public static void addSubsystemToShip(ShipAPI ship, MagicSubsystem subsystem) {
        Runner r = runner(true);
        if (r == null) return;
        List<MagicSubsystem> list = r.byShip.computeIfAbsent(ship, k -> new ArrayList<>());
        for (MagicSubsystem s : list) if (s.getClass() == subsystem.getClass()) return;
        subsystem.init();
        list.add(subsystem);
        list.sort(Comparator.comparingInt(MagicSubsystem::getOrder));
        for (int i = 0; i < list.size(); i++) list.get(i).setHotkey(i < 9 ? Keyboard.KEY_1 + i : Keyboard.KEY_NONE);
    }

    /** A copy of the ship's subsystems in order, or null when it has none. */
    public static List<MagicSubsystem> getSubsystemsForShipCopy(ShipAPI ship) {
        Runner r = runner(false);
        List<MagicSubsystem> list = r == null ? null : r.byShip.get(ship);
        return list == null ? null : new ArrayList<>(list);
    }
}
