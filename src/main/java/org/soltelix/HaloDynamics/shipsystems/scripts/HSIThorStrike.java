/*
 * Ship system that makes the ship fly in travel-drive mode with fighter collision while active and
 * drops an "annihilator" projectile every 0.15 seconds. Each projectile is spawned about 100
 * degrees to the left or right of the ship's facing, picked at random. Unapply turns the travel
 * drive off and restores ship collision for hulls that are not real fighters.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.IntervalUtil;

public class HSIThorStrike extends BaseShipSystemScript {
    private ShipAPI ship;
    /**
     * Taken once when the script object is built, so bomb() spawns into the engine that was
     * current at that moment.
     */
    private CombatEngineAPI engine = Global.getCombatEngine();
    private IntervalUtil bombing = new IntervalUtil(0.15f, 0.15f);

    @Override
    public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
        if (stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI) stats.getEntity();
        } else return;

        if(ship.getCollisionClass() != CollisionClass.FIGHTER) {
            ship.setCollisionClass(CollisionClass.FIGHTER);
        }
        ship.turnOnTravelDrive();

        // apply receives no frame time, so the engine's last-frame duration drives the drop timer.
        float amount = engine.getElapsedInLastFrame();
        bombing.advance(amount);
        if(bombing.intervalElapsed()){
            bomb();
        }

    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {
        if (stats.getEntity() instanceof ShipAPI) {
            ship = (ShipAPI) stats.getEntity();
        } else return;

        // Only non-fighter hulls are switched back, so a genuine fighter keeps its FIGHTER class.
        if(ship.getCollisionClass() == CollisionClass.FIGHTER && !ship.isFighter()) {
            ship.setCollisionClass(CollisionClass.SHIP);
        }
        ship.turnOffTravelDrive();
    }

    private void bomb(){
        float angle = ship.getFacing();
        if(Math.random() > 0.5){
            angle -= 100;
        } else {
            angle += 100;
        }
        // Wraps the angle into 0..360: facing 30 minus 100 gives -70, plus 360 is 290; facing 300
        // plus 100 gives 400, and the modulo gives 40.
        if(angle < 0){ angle += 360F; }
        angle %= 360f;
        engine.spawnProjectile(ship, null, "annihilator", ship.getLocation(), angle, ship.getVelocity());
    }
}
