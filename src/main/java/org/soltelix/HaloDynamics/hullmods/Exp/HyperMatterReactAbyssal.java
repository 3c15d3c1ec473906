/*
 * Declares only tuning constants and overrides nothing, so the hull mod behaves exactly like its
 * base class.
 */
package org.soltelix.HaloDynamics.hullmods.Exp;

import com.fs.starfarer.api.combat.BaseHullMod;

public class HyperMatterReactAbyssal extends BaseHullMod {
	protected static final float FLUX_CAP_PENALTY = 0.25f;
	protected static final float RANGE = 3000f;

	protected static final float RECOVER_RATIO = 0.1f;
	protected static final float VENT_RECOVER_RATIO = 0.5f;
}
