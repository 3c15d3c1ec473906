/*
 * Retargets a multi-barrel weapon by rewriting the angle offset of each fire point. Every 0.06 to
 * 0.12 s it drops stale targets from three ranked slots, with C0 nearest. It then ranks enemy
 * missiles and small ships inside range and a forward arc by squared distance. Every frame it aims
 * all points straight ahead when C0 is empty, or splits them over C0 to C2 when C0 is weak enough.
 */
package org.soltelix.HaloDynamics.weapons.scripts.beam;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class HWIGuardianEveryframeEffect implements EveryFrameWeaponEffectPlugin {
    /**
     * Pruning and ranking run only when this interval elapses; aiming runs every frame on the
     * current slots.
     */
    private final IntervalUtil aiInterval = new IntervalUtil(0.06f, 0.12f);

    /**
     * Slots stay in ascending score order. A score is the squared distance at ranking time and is
     * not refreshed later.
     */
    private CombatEntityAPI C0 = null;
    private CombatEntityAPI C1 = null;
    private CombatEntityAPI C2 = null;
    private float score0 = INITSCORE;
    private float score1 = INITSCORE;
    private float score2 = INITSCORE;

    /**
     * Being static, it is set before the score fields read it. 4,000,000 is 2000 squared, so an
     * empty slot only takes targets nearer than 2000 units.
     */
    private static float INITSCORE = 4000000f;

    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        aiInterval.advance(amount);
        // Clear targets
        if (aiInterval.intervalElapsed()) {
            // A target that is gone, or has left the weapon's range or arc, resets its score to
            // INITSCORE, so its slot ranks as empty.
            if (C0 != null) {
                // Is gone or out of reach
                if (C0.isExpired() || C0.wasRemoved() || !engine.isEntityInPlay(C0) || C0.getOwner() == 100 || outOfReach(weapon, C0)) {
                    C0 = null;
                    score0 = INITSCORE;
                }
            }
            if (C1 != null) {
                // Is gone or out of reach
                if (C1.isExpired() || C1.wasRemoved() || !engine.isEntityInPlay(C1) || C1.getOwner() == 100 || outOfReach(weapon, C1)) {
                    C1 = null;
                    score1 = INITSCORE;
                }
            }
            if (C2 != null) {
                // Is gone or out of reach
                if (C2.isExpired() || C2.wasRemoved() || !engine.isEntityInPlay(C2) || C2.getOwner() == 100 || outOfReach(weapon, C2)) {
                    C2 = null;
                    score2 = INITSCORE;
                }
            }

            // Rearrange targets
            if (C0 == null) {
                // Each slot shifts up at most one place, refilling a cleared C0 or C1 from the
                // slot behind it.
                if (C1 != null) {
                    C0 = C1;
                    score0 = score1;
                    C1 = C2;
                    score1 = score2;
                    C2 = null;
                    score2 = INITSCORE;
                }
            } else if (C1 == null) {
                if (C2 != null) {
                    C1 = C2;
                    score1 = score2;
                    C2 = null;
                    score2 = INITSCORE;
                }
            }

            // The query reaches range plus 100, but the exact range test below decides. Flares,
            // fizzling or fading missiles and ones with no collision are skipped.
            for (MissileAPI m : AIUtils.getNearbyEnemyMissiles(weapon.getShip(), weapon.getRange() + 100f)) {
                if (m.isFizzling() || m.isFading() || m.isFlare() || m.isDecoyFlare()) continue;
                if (m.getCollisionClass().equals(CollisionClass.NONE)) continue;
                // A hardpoint accepts 30 degrees either side of its facing, a turret 15, so a
                // hardpoint facing 0 degrees ignores a missile bearing 40.
                if (Math.abs(MathUtils.getShortestRotation(weapon.getCurrAngle(),
                        Misc.getAngleInDegrees(weapon.getLocation(), m.getLocation())))
                        > (weapon.getSlot().isHardpoint() ? 30f : 15f)) continue;

                float ds = MathUtils.getDistanceSquared(weapon.getLocation(), m.getLocation());
                // Already ranked entities are skipped, so no target fills two slots.
                if (ds > weapon.getRange() * weapon.getRange() || m == C0 || m == C1 || m == C2) continue;
                // Sorted insertion: with scores 100, 400 and empty, a new 250 takes C1, and the
                // old C1 moves to C2.
                if (ds < score0) {
                    if (C0 != null) {
                        if (C1 != null) {
                            C2 = C1;
                            score2 = score1;
                        }
                        C1 = C0;
                        score1 = score0;
                    }
                    C0 = m;
                    score0 = ds;
                } else if (ds < score1) {
                    if (C1 != null) {
                        C2 = C1;
                        score2 = score1;
                    }
                    C1 = m;
                    score1 = ds;
                } else if (ds < score2) {
                    C2 = m;
                    score2 = ds;
                }
            }

            for (ShipAPI s : AIUtils.getNearbyEnemies(weapon.getShip(), weapon.getRange() + 100f)) {
                // Ships rank after missiles against the same scores. Any hull size ordered after
                // FRIGATE in the HullSize enum is skipped.
                if (!s.isTargetable() || s.getCollisionClass().equals(CollisionClass.NONE) ||
                        s.getHullSize().compareTo(ShipAPI.HullSize.FRIGATE) > 0 ||
                        Math.abs(MathUtils.getShortestRotation(weapon.getCurrAngle(),
                                Misc.getAngleInDegrees(weapon.getLocation(), s.getLocation())))
                                > (weapon.getSlot().isHardpoint() ? 30f : 15f)) continue;
                float ds = MathUtils.getDistanceSquared(weapon.getLocation(), s.getLocation());
                if (ds > weapon.getRange() * weapon.getRange() || s == C0 || s == C1 || s == C2) continue;
                if (ds < score0) {
                    if (C0 != null) {
                        if (C1 != null) {
                            C2 = C1;
                            score2 = score1;
                        }
                        C1 = C0;
                        score1 = score0;
                    }
                    C0 = s;
                    score0 = ds;
                } else if (ds < score1) {
                    if (C1 != null) {
                        C2 = C1;
                        score2 = score1;
                    }
                    C1 = s;
                    score1 = ds;
                } else if (ds < score2) {
                    C2 = s;
                    score2 = ds;
                }
            }
        }


        if (C0 == null) {
            // A weapon at (0,0) facing 90 degrees with range 600 focuses on (0,600).
            Vector2f focusLoc = Vector2f.add(weapon.getLocation(), (Vector2f) Misc.getUnitVectorAtDegreeAngle(weapon.getCurrAngle()).scale(weapon.getRange()), null);
            // No target: converge all fire points straight ahead at max range
            weapon.ensureClonedSpec();
            if (weapon.getSlot().isHardpoint()) {
                // Each offset is the bearing from that fire point minus the facing: facing 10 with
                // a bearing of 12 gives 2. The fire-offset list sets the size of the angle list
                // being written, so both lists must match in length.
                for (int i = 0; i < weapon.getSpec().getHardpointFireOffsets().size(); i++)
                    weapon.getSpec().getHardpointAngleOffsets().set(i, Misc.getAngleInDegrees(weapon.getFirePoint(i), focusLoc) - weapon.getCurrAngle());
            } else {
                for (int i = 0; i < weapon.getSpec().getTurretFireOffsets().size(); i++)
                    weapon.getSpec().getTurretAngleOffsets().set(i, Misc.getAngleInDegrees(weapon.getFirePoint(i), focusLoc) - weapon.getCurrAngle());
            }
        } else {
            // When C0 is an easy kill, spread the fire points over C0 to C2
            float hp = (C0 instanceof ShipAPI) ? C0.getHitpoints() * 2f : C0.getHitpoints();
            // C0 counts as cheap when its hitpoints, doubled for ships, are below
            // computeDamageDealt(0.15f) plus 100; if that call returns 300, this is 400. Otherwise
            // offsets keep the values from an earlier frame.
            if (hp < weapon.getDamage().computeDamageDealt(0.15f) + 100f) {
                // Distribute points as needed.
                // 5 points with C0 and C1
                int numCostOnC0 = (int) Math.ceil(((C0 instanceof ShipAPI) ? C0.getHitpoints() * 2 : C0.getHitpoints())
                        / (0.2f * weapon.getDamage().computeDamageDealt(0.1f)));

                // C0 needs hitpoints over a fifth of computeDamageDealt(0.1f), rounded up: with
                // that call at 200, a 90-hitpoint missile needs ceil(90/40) = 3 of 5 points.
                int numCostOnC1 = 0;
                if (numCostOnC0 < 5) {
                    int left = 5 - numCostOnC0;
                    // With no C1, C0 takes all 5 points.
                    if (C1 != null) {
                        float hp2 = (C1 instanceof ShipAPI) ? C1.getHitpoints() * 2f : C1.getHitpoints();
                        // The threshold is scaled by the points left: with 400 and 2 left, C1
                        // needs under 160.
                        if (hp2 < (weapon.getDamage().computeDamageDealt(0.15f) + 100f) * (left / 5f)) {
                            numCostOnC1 = (int) Math.ceil(((C1 instanceof ShipAPI) ? C1.getHitpoints() * 2 : C1.getHitpoints())
                                    / (0.2f * weapon.getDamage().computeDamageDealt(0.1f))
                            );
                        }

                        // Special case
                        if (numCostOnC1 < left && C2 == null)
                            numCostOnC1 = left;
                    } else numCostOnC0 = 5;
                }

                weapon.ensureClonedSpec();
                int fpSize;
                if (weapon.getSlot().isHardpoint())
                    fpSize = weapon.getSpec().getHardpointFireOffsets().size();
                else
                    fpSize = weapon.getSpec().getTurretFireOffsets().size();

                // Points go in index order: the first numCostOnC0 to C0, the next numCostOnC1 to
                // C1, the rest to C2.
                for (int i = 0; i < fpSize; i++) {
                    if (i < numCostOnC0) {
                        if (weapon.getSlot().isHardpoint()) {
                            weapon.getSpec().getHardpointAngleOffsets().set(i, Misc.getAngleInDegrees(weapon.getFirePoint(i), C0.getLocation()) - weapon.getCurrAngle());
                        } else {
                            weapon.getSpec().getTurretAngleOffsets().set(i, Misc.getAngleInDegrees(weapon.getFirePoint(i), C0.getLocation()) - weapon.getCurrAngle());
                        }
                    } else if (i < numCostOnC0 + numCostOnC1) {
                        if (weapon.getSlot().isHardpoint()) {
                            weapon.getSpec().getHardpointAngleOffsets().set(i, Misc.getAngleInDegrees(weapon.getFirePoint(i), C1.getLocation()) - weapon.getCurrAngle());
                        } else {
                            weapon.getSpec().getTurretAngleOffsets().set(i, Misc.getAngleInDegrees(weapon.getFirePoint(i), C1.getLocation()) - weapon.getCurrAngle());
                        }
                    } else {
                        if (weapon.getSlot().isHardpoint()) {
                            weapon.getSpec().getHardpointAngleOffsets().set(i, Misc.getAngleInDegrees(weapon.getFirePoint(i), C2.getLocation()) - weapon.getCurrAngle());
                        } else {
                            weapon.getSpec().getTurretAngleOffsets().set(i, Misc.getAngleInDegrees(weapon.getFirePoint(i), C2.getLocation()) - weapon.getCurrAngle());
                        }
                    }
                }
            }
        }
    }

    /** True when the target lies beyond the weapon's range or outside the arc that ranking takes. */
    private static boolean outOfReach(WeaponAPI weapon, CombatEntityAPI c) {
        // Range 500 gives 250,000, so a target 510 away (260,100) is out. The arc matches the
        // ranking test, so a target that drifts outside it is dropped on the next tick.
        return MathUtils.getDistanceSquared(weapon.getLocation(), c.getLocation()) > weapon.getRange() * weapon.getRange()
                || Math.abs(MathUtils.getShortestRotation(weapon.getCurrAngle(),
                Misc.getAngleInDegrees(weapon.getLocation(), c.getLocation())))
                > (weapon.getSlot().isHardpoint() ? 30f : 15f);
    }
}
