/*
 * Points the ship at a different vent texture sheet and, when a combat engine exists, registers a
 * per-ship effect object with the shared combat renderer.
 */
package org.soltelix.HaloDynamics.hullmods.FxMod;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.ShipAPI;

import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSICombatRendererV2;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSISpecialVentRendererObject;

public class HSISpecialVentMod extends BaseHullMod {

	public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
		ship.setFluxVentTextureSheet("graphics/fx/HSI_Empty_16px.png");

		// With no combat engine there is nothing to register the object with, so only the texture
		// swap above takes effect.
		if (Global.getCombatEngine() == null) return;
		HSICombatRendererV2.getInstance().addFxObject(new HSISpecialVentRendererObject(ship));
	}

}
