/*
 * Fires the ship's phase-cloak slot system once most of the allied fleet is engaged. Checks run
 * every 0.3–0.6 s, and only while the system is idle with charges left and this ship has enemies
 * in range. Every non-fighter, non-module ally's deployment points count toward the total. Ships
 * without the strike timer listener add a third of their points for any enemy in range and two
 * thirds for significant enemies. The system toggles when that engaged share exceeds 60% or when
 * this ship is the only one counted.
 */
package org.soltelix.HaloDynamics.ai.HSISystemAI;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.List;

import org.soltelix.HaloDynamics.shipsystems.scripts.HSIDeckLoadStrike;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class HSIFullEngageCarrierAI implements ShipSystemAIScript {
    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;

    private IntervalUtil threatChecker = new IntervalUtil(0.3f, 0.6f);

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.engine = engine;
        this.system = ship.getPhaseCloak();
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        boolean shouldToggle = false;
        // These checks come before the timer advances, so no time builds up while the system is
        // on, cooling down or out of charges.
        if (this.system.isOutOfAmmo() || this.system.isCoolingDown() || this.system.isOn())
            return;
        this.threatChecker.advance(amount);
        if (this.threatChecker.intervalElapsed() && this.ship.areAnyEnemiesInRange()){
            float totalDP = 0f;
            float engagingDP = 0f;
            int countedShips = 0;
            List<ShipAPI> allies = AIUtils.getAlliesOnMap(this.ship);
            // This ship is added so it counts toward totals and countedShips.
            allies.add(this.ship);
            for (ShipAPI s : allies){
                if (s.isFighter() || s.isStationModule())
                    continue;
                // Ships without a fleet member add 0 DP but can still raise countedShips.
                float DP = s.getFleetMember() != null ? s.getFleetMember().getDeploymentPointsCost() : 0f;
                totalDP += DP;
                // Ships already holding the timer listener add to total DP but not to engagement
                // or countedShips.
                if (s.hasListenerOfClass(HSIDeckLoadStrike.HSIDLSTimer.class))
                    continue;
                if (s.areAnyEnemiesInRange())
                    engagingDP += 0.33f * DP;
                if (s.areSignificantEnemiesInRange())
                    engagingDP += 0.67f * DP;
                countedShips++;
            }
            // Guards the division when no counted ship has a DP cost; a total of 0 becomes 1.
            if (totalDP == 0f)
                totalDP = 1f;
            // For example, with a total of 45 DP, a 30 DP ship with both kinds of enemies in range
            // gives 30/45 ≈ 0.67, so the system toggles. countedShips equals 1 when only one ship
            // passes the filters.
            shouldToggle = countedShips == 1 || engagingDP/ totalDP > 0.6f;
        }
        if (shouldToggle)
            this.ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, this.ship.getMouseTarget(), 0);
    }
}
