/*
 * Before the ship is built, switches the variant's hull spec between HSI_Vision and HSI_Vision_M,
 * depending on whether HSI_Vision_Modernization is installed. Upgrading also strips
 * HSI_TorpedoDesign from the variant.
 */
package org.soltelix.HaloDynamics.hullmods.ShieldMod;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

public class HSICanBeModernized extends HSIBaseShieldModEffect {

	public void applyEffectsBeforeShipCreation(ShipAPI.HullSize hullSize, MutableShipStatsAPI stats, String id) {
		ShipVariantAPI v = stats.getVariant();
		if (v == null) {
			return;
		}

		// Variants whose base hull id does not start with HSI_Vision are left untouched.
		if (v.getHullSpec().getBaseHullId().startsWith("HSI_Vision")) {
			if (v.hasHullMod("HSI_Vision_Modernization")) {
				// The exact-id check means an already modernized hull is not set again on each
				// call.
				if (v.getHullSpec().getBaseHullId().equals("HSI_Vision")) {
					v.setHullSpecAPI(Global.getSettings().getHullSpec("HSI_Vision_M"));
					// The mod is removed both as a permanent mod and as a regular mod, so neither
					// kind remains.
					v.removePermaMod("HSI_TorpedoDesign");
					v.removeMod("HSI_TorpedoDesign");
				}
			} else {
				if (v.getHullSpec().getBaseHullId().equals("HSI_Vision_M")) {
					v.setHullSpecAPI(Global.getSettings().getHullSpec("HSI_Vision"));
				}
			}
		}
	}
}
