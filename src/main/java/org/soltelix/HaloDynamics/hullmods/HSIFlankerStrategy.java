/*
 * On about one frame in twenty, chosen at random, orders the ship to fire at each enemy missile
 * within 700 units that is not a flare and lies within 60 degrees of its facing.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.util.Misc;

import java.util.List;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;

public class HSIFlankerStrategy extends BaseHullMod {
	
	public void advanceInCombat(ShipAPI ship, float amount) {
			if (Math.random() >= 0.95f) {
				List<MissileAPI> mList = AIUtils.getNearbyEnemyMissiles(ship, 700);
				for (MissileAPI m : mList) {
					if (!m.isFlare() && !m.isDecoyFlare()) {
						// Compares the bearing from ship to missile with the ship's facing, as a
						// signed shortest turn.
						if (Math.abs(MathUtils.getShortestRotation(Misc.getAngleInDegrees(ship.getLocation(), m.getLocation()), ship.getFacing())) <= 60f) {
						ship.giveCommand(ShipCommand.FIRE, m.getLocation(), 0);
						}
					}
				}
		}
	}


}
