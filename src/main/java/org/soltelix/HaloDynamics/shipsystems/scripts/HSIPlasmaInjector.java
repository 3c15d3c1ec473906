/*
 * Fighter system that steers the fighter every frame toward a lead point on a chosen target using
 * a PID controller. While active, it boosts speed and turning and forces all weapons to fire when
 * the fighter is lined up, fast enough and in range. When idle, it triggers itself if the fighter
 * is already on an attack run. Target choice prefers the carrier's fighter target, then the
 * carrier's ship target, then the nearest enemy. A target is kept while it is alive and cleared on
 * unapply.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.util.Misc;

import org.soltelix.HaloDynamics.kit.HSIAIUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.PIDController;

public class HSIPlasmaInjector extends BaseShipSystemScript {
    protected final static float SPEED = 300f;
    protected final static float ACC = 200f;
    protected final static float TURN = 90f;
    private final PIDController controller = new PIDController(2f, 1.5f, 1.5f, 2f);
    private ShipAPI ship = null;
    private ShipAPI target = null;
    private ShipAPI carrier = null;
    @Override
    public void apply (final MutableShipStatsAPI stats, final String id, final State state, final float effectLevel) {
        if (!(stats.getEntity() instanceof ShipAPI)) {
            return;
        }
        ship = (ShipAPI)stats.getEntity();
        // The carrier is read once and then kept for the life of this script.
        if (carrier == null && ship.getWing() != null && ship.getWing().getSourceShip() != null) {
            carrier = ship.getWing().getSourceShip();
        }
        // When the carrier recalls its fighters, system use is blocked for the frame and no
        // steering happens.
        if (carrier != null && carrier.isPullBackFighters()) {
            ship.blockCommandForOneFrame(ShipCommand.USE_SYSTEM);
            return;
        }
        acquireTarget();
        if (target == null) {
            return;
        }
        final float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
        // Beyond 5000 units the fighter is not steered at all.
        if (dist > 5000f) {
            return;
        }
        // Leads the target using at least 80% of max speed, so with a max of 400 and a current
        // speed of 200 the aim uses 320.
        final float speedForAim = Math.max(ship.getVelocity().length(), ship.getMaxSpeed() * 0.8f);
        final Vector2f aimPoint = HSIAIUtils.getAimPoint(ship.getLocation(), target, speedForAim);
        controller.move(aimPoint, ship);
        controller.rotate(VectorUtils.getAngle(ship.getLocation(), aimPoint), ship);
        if (effectLevel > 0f) {
            // Max speed and turning get the full flat bonus at any effect level, while
            // acceleration scales: effectLevel 0.5 adds 100.
            stats.getMaxSpeed().modifyFlat(id, SPEED);
            stats.getAcceleration().modifyFlat(id, ACC * effectLevel);
            stats.getMaxTurnRate().modifyFlat(id, TURN);
            stats.getTurnAcceleration().modifyFlat(id, TURN);
            if (!hasUsableWeapons()) {
                return;
            }
            // Aligned means the velocity heading is within 3 degrees of the direction to the aim
            // point.
            final boolean aligned = Math.abs(MathUtils.getShortestRotation(VectorUtils.getFacing(ship.getVelocity()),
                    VectorUtils.getAngle(ship.getLocation(), aimPoint))) <= 3f;
            // Ratio to the boosted max speed, so 360 against a 600 max gives 0.6, which just
            // counts as at speed.
            final float speedRatio = ship.getVelocity().length() / ship.getMaxSpeed();
            final boolean atSpeed = speedRatio >= 0.6f;
            final boolean inRange = dist <= 4000f;
            if (aligned && atSpeed && inRange) {
                for (WeaponAPI weapon : ship.getAllWeapons()) {
                    if (!weapon.isDecorative()) {
                        weapon.setForceFireOneFrame(true);
                    }
                }
            }
        } else if (state == State.IDLE && isInAttackRun(dist)) {
            ship.useSystem();
        }
    }
    @Override
    public void unapply (final MutableShipStatsAPI stats, final String id) {
        if (!(stats.getEntity() instanceof ShipAPI)) {
            return;
        }
        ship = (ShipAPI)stats.getEntity();
        // Clearing the target makes the next activation pick one again.
        target = null;
        stats.getMaxSpeed().unmodify(id);
        stats.getAcceleration().unmodify(id);
        stats.getTurnAcceleration().unmodify(id);
        stats.getMaxTurnRate().unmodify(id);
    }
    private void acquireTarget () {
        if (target != null && target.isAlive()) {
            return;
        }
        target = null;
        if (carrier != null) {
            if (carrier.getAIFlags() != null && carrier.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.CARRIER_FIGHTER_TARGET)) {
                target = (ShipAPI) carrier.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.CARRIER_FIGHTER_TARGET);
            }
            if (target == null) {
                target = carrier.getShipTarget();
            }
        }
        if (target == null) {
            target = AIUtils.getNearestEnemy(ship);
        }
    }
    /**
     * True if any non-decorative weapon either uses no ammo or still has ammo left.
     */
    private boolean hasUsableWeapons () {
        for (WeaponAPI weapon : ship.getAllWeapons()) {
            if (!weapon.isDecorative() && (!weapon.usesAmmo() || weapon.getAmmo() > 0)) {
                return true;
            }
        }
        return false;
    }
    /**
     * An attack run means the target is within 4500 units and the velocity heading is within 45
     * degrees of it. A heading of 30 against a target bearing of 70 gives a 40 degree difference,
     * which counts.
     */
    private boolean isInAttackRun (final float dist) {
        if (target == null) {
            return false;
        }
        if (dist > 4500f) {
            return false;
        }
        final float angleToTarget = VectorUtils.getAngle(ship.getLocation(), target.getLocation());
        final float velAngle = VectorUtils.getFacing(ship.getVelocity());
        final float diff = Math.abs(MathUtils.getShortestRotation(velAngle, angleToTarget));
        return diff <= 45f;
    }
}
