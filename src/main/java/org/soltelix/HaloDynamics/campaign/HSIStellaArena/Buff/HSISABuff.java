/*
 * Declares per-ship buff hooks: a one-time apply and a per-frame advance.
 */
package org.soltelix.HaloDynamics.campaign.HSIStellaArena.Buff;

import com.fs.starfarer.api.combat.ShipAPI;

public interface HSISABuff {
	void applyToShip(ShipAPI ship);
	void advance(ShipAPI ship, float amount);
}
