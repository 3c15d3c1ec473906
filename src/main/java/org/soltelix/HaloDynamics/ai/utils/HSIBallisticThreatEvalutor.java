/*
 * Holds the ship it was built for, reports an empty list of threat timestamps and does nothing
 * when advanced.
 */
package org.soltelix.HaloDynamics.ai.utils;

import com.fs.starfarer.api.combat.ShipAPI;

import java.util.List;

public class HSIBallisticThreatEvalutor implements HSIThreatEvaluator {
    private ShipAPI ship;

    public HSIBallisticThreatEvalutor(ShipAPI ship){
        this.ship = ship;
    }

    @Override
    public List<Float> getThreatTimeStamp() {
        return List.of();
    }

    @Override
    public void advance(float amount) {

    }
}
