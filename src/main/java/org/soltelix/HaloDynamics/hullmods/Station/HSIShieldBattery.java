/*
 * Declares a hull mod that adds no behaviour beyond its base class.
 */
package org.soltelix.HaloDynamics.hullmods.Station;

import com.fs.starfarer.api.combat.BaseHullMod;

public class HSIShieldBattery extends BaseHullMod {
}
