/*
 * Decides each frame whether to toggle the ship's phase cloak slot system, which the ship AI
 * treats as a dive. Two timers drive it. Every 0.2–0.3 s it rebuilds a list of enemy weapons whose
 * padded range covers this ship. Every 0.05–0.15 s it weighs incoming damage against a defensive
 * budget built from the turbulence shield, hull and the local balance of fleet strength, and later
 * rules in that pass can override earlier ones. A 90% hard-flux cap applies on every frame, the
 * result becomes at most one toggle command, and while the cloak is on the AI is pushed into a
 * reckless attack run.
 */
package org.soltelix.HaloDynamics.ai.HSISystemAI;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.util.ArrayList;
import java.util.List;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.PIDController;

public class HSIDeepDiveAIV2 implements ShipSystemAIScript {
    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;
    /**
     * Paces the main decision pass. Threat-based activate and deactivate requests are only raised
     * on frames where this interval elapses.
     */
    private IntervalUtil threatChecker = new IntervalUtil(0.05f, 0.15f);
    /**
     * Refreshes weaponPotentialHit less often than the threat pass, so the in-dive check reads a
     * list that can be up to about 0.3 s old.
     */
    private IntervalUtil weaponChecker = new IntervalUtil(0.2f, 0.3f);

    /**
     * Accumulates projectile directions, turned sideways and scaled by damage, during each
     * off-dive threat pass; it is not cleared between passes.
     */
    private Vector2f weightedDefensiveDir = new Vector2f();

    /**
     * Enemy weapons whose range, padded by 10%, reaches this ship; only read while the system is
     * on.
     */
    private List<WeaponAPI> weaponPotentialHit = new ArrayList<>();

    /**
     * Both request flags are cleared at the start of every advance, so each frame's command
     * depends only on that frame's rules.
     */
    private boolean shouldActivate = false;

    private boolean shouldDeactivate = false;

    private PIDController controller = new PIDController(2f,2f,6f, 0.5f);

    /**
     * Charge-up duration read once in init; get_DIVE_TIME adds the remaining cooldown on top of
     * it.
     */
    private float _DIVE_TIME;
    private int rotationSide = 0;
    private float keep = 0;
    /**
     * Size-weighted mean range of usable weapons, recomputed each threat pass and subtracted from
     * the gap to the maneuver target.
     */
    private float _AVG_RANGE = 0;
    /**
     * Captain personality saved so it can be restored after the dive, because the reckless
     * override replaces it while the cloak is on.
     */
    private String _PERSONALITY;

    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.engine = engine;
        // The system is taken from getPhaseCloak rather than the passed argument, so isOn and
        // getChargeUpDur refer to the slot that TOGGLE_SHIELD_OR_PHASE_CLOAK flips.
        this.system = ship.getPhaseCloak();
        // rotationSide is -1 or 1 for the whole fight. It picks which side the defensive direction
        // is rotated toward.
        rotationSide = Math.random() > 0.5 ? -1 : 1;

        // Skipped when getShipAI returns null, leaving the config untouched.
        if (ship.getShipAI() != null){
            ship.getShipAI().getConfig().alwaysStrafeOffensively = true;
            ship.getShipAI().getConfig().turnToFaceWithUndamagedArmor = false;
        }
        // A ship with no captain falls back to "reckless", and that value is restored when the
        // cloak goes off.
        _PERSONALITY = ship.getCaptain() != null ? ship.getCaptain().getPersonalityAPI().getId() : "reckless";

        _DIVE_TIME = system.getChargeUpDur();
    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        this.threatChecker.advance(amount);
        this.weaponChecker.advance(amount);


        if (this.weaponChecker.intervalElapsed()){
            this.weaponPotentialHit.clear();
            for ( ShipAPI e : AIUtils.getNearbyEnemies(this.ship, ship.getCollisionRadius() + 4000f)){
                for (WeaponAPI weapon : e.getAllWeapons()){
                    if (weapon.isDecorative() || weapon.isDisabled())
                        continue;
                    // 1.21 is 1.1 squared, so comparing squared values keeps weapons whose ship's
                    // centre lies within 110% of their range without taking a square root; a
                    // 700-range weapon counts out to 770 units.
                    if (1.21f * weapon.getRange() * weapon.getRange() >= MathUtils.getDistanceSquared(this.ship.getLocation(), e.getLocation()))
                        this.weaponPotentialHit.add(weapon);
                }
            }
        }

        // Without a threat pass on this frame, only the 90% hard-flux rule below can request
        // anything.
        this.shouldActivate = false;
        this.shouldDeactivate = false;

        if (this.threatChecker.intervalElapsed()){
            float defenseCapacity = 0f;

            float shieldCapacity = 0f;
            // Starting at -100 shifts the mean down by 100/weight. For example, one weapon of size
            // ordinal 1 (weight 2) with range 600 gives (-100 + 1200) / 2 = 550. With no usable
            // weapons the value stays -100.
            this._AVG_RANGE = -100f;
            float weight = 0f;
            float cd_total = 0f;

            // Decorative and empty-ammo weapons are skipped. cd_total sums the remaining
            // cooldowns, and missile cooldowns are added in both places, so they count double.
            for (WeaponAPI weapon : this.ship.getAllWeapons()){
                if (weapon.isDecorative())
                    continue;
                if (weapon.usesAmmo() && weapon.getAmmo() <= 0)
                    continue;
                if (weapon.getType().equals(WeaponAPI.WeaponType.MISSILE))
                    cd_total += weapon.getCooldownRemaining();
                this._AVG_RANGE += weapon.getRange() * (float) Math.pow(2, weapon.getSize().ordinal());
                cd_total += weapon.getCooldownRemaining();
                weight += (float) Math.pow(2, weapon.getSize().ordinal());
            }
            if (weight > 0f)
                this._AVG_RANGE /= weight;
            // Current shield points divided by shield efficiency give the damage the shield can
            // still take. For example, 1000 points at efficiency 0.8 give 1250.
            if (HSITurbulanceShieldListenerV2.hasShield(this.ship))
                shieldCapacity += HSITurbulanceShieldListenerV2.getInstance(this.ship).getShield().getCurrent() / HSITurbulanceShieldListenerV2.getInstance(this.ship).getStats().getShieldEffciency().getModifiedValue();
            defenseCapacity += shieldCapacity;
            // A quarter of the remaining hull; 8000 max hitpoints at 50% hull level gives 1000.
            float hullCapacity = .25f * this.ship.getMaxHitpoints() * this.ship.getHullLevel();

            float localFFP = 0f;
            float localEFP = 0f;

            // Strength score per ship is points × speed/125 × unused flux share × hull level.
            // For example, 10 × (250/125) × 0.8 × 0.5 = 8.
            for (ShipAPI f : AIUtils.getNearbyAllies(this.ship, 4000f)){
                localFFP += (f.getFleetMember() != null ? f.getFleetMember().getFleetPointCost() : f.getHullSpec().getFleetPoints())
                * (f.getMaxSpeed() / 125f)
                * MathUtils.clamp(1f - f.getFluxTracker().getFluxLevel(), 0f, 1f)
                * MathUtils.clamp(f.getHullLevel(), 0f, 1f);
            }
            for (ShipAPI f : AIUtils.getNearbyEnemies(this.ship, 4000f)){
                localEFP += (f.getFleetMember() != null ? f.getFleetMember().getFleetPointCost() : f.getHullSpec().getFleetPoints())
                        * (f.getMaxSpeed() / 125f)
                        * MathUtils.clamp(1f - f.getFluxTracker().getFluxLevel(), 0f, 1f)
                        * MathUtils.clamp(f.getHullLevel(), 0f, 1f);
            }
            // When nearby enemies outscore allies, hull is left out and the shield budget drops by
            // 20%, so a smaller threat is enough to trigger the dive.
            if (localEFP > localFFP){
                defenseCapacity *= 0.8f;
            }else {
                defenseCapacity += hullCapacity;
            }


            // Off-dive, this totals the damage that can arrive within 1.25 times the dive time.
            if (!this.system.isOn()) {
                float potential = 0f;
                for (DamagingProjectileAPI proj : this.engine.getProjectiles()) {
                    // && binds before ||, so every NONE-class projectile is skipped whatever its
                    // owner, while own-side projectiles are skipped only when they are
                    // PROJECTILE_NO_FF.
                    if (proj.getOwner() == this.ship.getOwner() && proj.getCollisionClass().equals(CollisionClass.PROJECTILE_NO_FF) || proj.getCollisionClass().equals(CollisionClass.NONE))
                        continue;
                    float dist = MathUtils.getDistance(proj.getLocation(), this.ship.getLocation());
                    // A zero speed is treated as 1 to avoid dividing by zero. For example, a
                    // projectile 600 units away at speed 500 arrives in 1.2 s, so it counts when
                    // the dive time is at least 0.96.
                    if (dist / (proj.getMoveSpeed() == 0 ? 1 : proj.getMoveSpeed()) > this.get_DIVE_TIME() * 1.25f)
                        continue;
                    // Fragmentation damage counts at a quarter of its value.
                    potential += (proj.getDamageType().equals(DamageType.FRAGMENTATION) ? .25f : 1f) * proj.getDamage().getDamage();
                    Vector2f dir = VectorUtils.getDirectionalVector(this.ship.getLocation(), proj.getLocation());
                    // The rotation is 70–90° when rotationSide is 1 and 50–70° when it is -1,
                    // scaled by damage/10.
                    VectorUtils.rotate(dir, 70f + 20f * (float) Math.random() * rotationSide, dir);
                    dir.scale(proj.getDamageAmount() / 10f);
                    Vector2f.add(this.weightedDefensiveDir, dir, this.weightedDefensiveDir);
                }

                for (BeamAPI beam : this.engine.getBeams()) {
                    if (beam.getSource().getOwner() == this.ship.getOwner())
                        continue;
                    Vector2f nearest = MathUtils.getNearestPointOnLine(this.ship.getLocation(), beam.getFrom(), beam.getTo());
                    // A beam counts only if its line passes within 1.2 times the collision radius.
                    // Its damage is divided by 10 and multiplied by the dive time.
                    if (MathUtils.getDistance(this.ship.getLocation(), nearest) < this.ship.getCollisionRadius() * 1.2f) {
                        potential += (beam.getDamage().getDamage() / 10f) * this.get_DIVE_TIME();
                    }
                }

                if (potential > defenseCapacity)
                    this.shouldActivate = true;
            }
            else { // system is on
                // During the dive, this sums the damage of enemy weapons that could bear on the
                // ship and fire soon after it leaves phase.
                float potential = 0f;
                for (WeaponAPI weapon : this.weaponPotentialHit){
                    // A nonzero distance from the arc means the ship lies outside the weapon's
                    // firing arc.
                    if (Math.abs(weapon.distanceFromArc(this.ship.getLocation())) > 0f)
                        continue;
                    float TR = 0f;
                    // Turn rate combines hull and mount. The 0.1 keeps a fixed mount on a
                    // non-turning ship from dividing by zero. A weapon 90 degrees off with a
                    // combined rate of 30 needs 3 s, and it is skipped if that exceeds 1.5 times
                    // the dive time.
                    if (weapon.getTurnRate() == 0f)
                        TR = weapon.getShip().getMaxTurnRate() + 0.1f;
                    else
                        TR = weapon.getShip().getMaxTurnRate() + weapon.getTurnRate();
                    if (Math.abs(MathUtils.getShortestRotation(weapon.getCurrAngle(), VectorUtils.getAngle(weapon.getLocation(), this.ship.getLocation())))/ TR > 1.5f * this.get_DIVE_TIME() || weapon.getCooldownRemaining() > 2f * this.get_DIVE_TIME())
                        continue;
                    // Travel time to the ship's edge is checked only for projectile weapons with
                    // positive speed; beams skip this test.
                    if (!weapon.isBeam() && weapon.getProjectileSpeed() > 0f && (Misc.getDistance(weapon.getLocation(), this.ship.getLocation()) - this.ship.getCollisionRadius()) / weapon.getProjectileSpeed() > 1.5f * this.get_DIVE_TIME())
                        continue;
                    potential += weapon.getDamage().getDamage();
                }
                // A diving ship cannot be hit, so a threat it could not absorb holds the dive:
                // activation wins over the exit rules below.
                if (potential > 1.1f * defenseCapacity)
                    this.shouldActivate = true;
            }


            // For example, with a dive time of 2 this rule activates the system only at a cd_total
            // of 6 or more and hard flux of 10% or less. It asks to exit once cooldowns are nearly
            // done or hard flux reaches 40%.
            if (!this.system.isOn() && cd_total >= 3f * this.get_DIVE_TIME() && this.ship.getHardFluxLevel() <= 0.1f)
                this.shouldActivate = true;
            else if (this.system.isOn() && (cd_total <= 1f || this.ship.getHardFluxLevel() >= 0.4f))
                this.shouldDeactivate = true;

            if (HSITurbulanceShieldListenerV2.hasShield(this.ship)) {
                HSITurbulanceShieldListenerV2 shield = HSITurbulanceShieldListenerV2.getInstance(this.ship);
                float shieldLevel = shield.getShield().getShieldLevel();
                if (shieldLevel <= .8f && this.system.isOn())
                    this.shouldDeactivate = false;
                if (shieldLevel <= 0.1f && shield.getShield().isShieldRegenBlocked() && this.ship.getHardFluxLevel() <= 0.4f)
                    this.shouldActivate = true;
            }

            // If the gap beyond weapon range to the target is at least 600 with hard flux at or
            // below 10%, the pass activates and cancels any pending exit.
            float manuverDist = 0f;

            CombatEntityAPI manuverTarget = null;

            if (target != null)
                manuverTarget = target;
            else {
                if (this.ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.MANEUVER_TARGET) && this.ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET) instanceof CombatEntityAPI)
                    manuverTarget = (CombatEntityAPI) this.ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
            }

            // Edge-to-edge distance minus average weapon range. For example, centres 2000 apart
            // with radii 150 and 250 and a range of 500 give 1100.
            if (manuverTarget != null)
                manuverDist = Misc.getDistance(this.ship.getLocation(), manuverTarget.getLocation()) - this.ship.getCollisionRadius() - manuverTarget.getCollisionRadius() - this._AVG_RANGE;

            if (manuverDist >= 600f && this.ship.getHardFluxLevel() <= 0.1f){
                if (!this.shouldActivate)
                    this.shouldActivate = true;
                if (this.shouldDeactivate)
                    this.shouldDeactivate = false;
            }
        }

        // Runs every frame, including frames without a threat pass, and beats every earlier rule.
        if (this.ship.getHardFluxLevel() >= 0.9f){
            this.shouldActivate = false;
            this.shouldDeactivate = true;
        }

        // The command flips the cloak, so it is only sent when the current state differs from the
        // one requested.
        if (this.shouldActivate){
            if (!this.system.isOn()){
                this.ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, this.ship.getMouseTarget(), 0);
            }
        } else if (this.shouldDeactivate) {
            if (this.system.isOn())
                this.ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, this.ship.getMouseTarget(), 0);
        }

        // These flags are set again on every frame while the cloak stays on, and back-off is
        // cleared each time.
        if (this.system.isOn()){
            if (this.ship.getShipAI() != null){
                this.ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN_IN_GOOD_SPOT, 1f);
                this.ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.PHASE_ATTACK_RUN, 1f);
                this.ship.getAIFlags().removeFlag(ShipwideAIFlags.AIFlags.BACK_OFF);
                this.ship.getShipAI().getConfig().personalityOverride = "reckless";
            }

        } else {
            if (this.ship.getShipAI() != null)
                this.ship.getShipAI().getConfig().personalityOverride = this._PERSONALITY;
        }
    }

    /**
     * Dive time plus remaining system cooldown. For example, a charge-up of 1 with 2 s of cooldown
     * left gives 3, widening every time window that uses it.
     */
    private float get_DIVE_TIME(){
        if (this.system != null)
            return this._DIVE_TIME + this.system.getCooldownRemaining();
        return this._DIVE_TIME;
    }
}
