/*
 * Flies an escort drone that guards a protected ship by moving into the path of hostile
 * projectiles and beams headed for it, and that finally explodes. All drones guarding the same
 * ship share one CoordinationGroup, stored in the combat engine's custom data. The group rescans
 * threats at most every 0.2 seconds and bumps a version number. Each drone that sees a new version
 * re-ranks the shared list from its own position and claims the best threat no other member holds.
 * With no threat it holds a slot in an arc toward an enemy, rams targets in its last five seconds,
 * and self-destructs on overload or expiry.
 */
package org.soltelix.HaloDynamics.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.soltelix.HaloDynamics.kit.AjimusUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.PIDController;

public class HSIWingManAIV2 implements ShipAIPlugin {

    /**
     * Custom-data key for the map from protected ship to its CoordinationGroup, shared by every
     * instance in the same battle.
     */
    private static final String COORDINATOR_KEY = "HSI_WINGMAN_AI_V2_COORDINATORS";
    /**
     * Projectiles farther than this from the protected ship are ignored by the threat scan.
     */
    private static final float THREAT_SCAN_RANGE = 2200f;
    private static final float THREAT_SCAN_INTERVAL = 0.2f;
    private static final float MIN_PROJECTILE_DAMAGE = 200f;
    private static final float MIN_BEAM_DAMAGE = 500f;
    private static final float IDLE_ENEMY_RANGE = 2000f;
    /**
     * Idle drones spread over plus or minus this many degrees around the line from the protected
     * ship to the idle enemy.
     */
    private static final float IDLE_SECTOR_HALF_ANGLE = 12f;
    private static final float IDLE_ANGLE_WOBBLE = 2f;
    /**
     * Once remaining lifetime drops to this many seconds, threat interception stops and the drone
     * rams targets instead.
     */
    private static final float TERMINAL_ATTACK_TIME = 5f;
    private static final float EXPLOSION_DAMAGE = 500f;

    private final ShipAPI ship;
    /**
     * Not final: advance replaces a dead or missing source with the nearest ally.
     */
    private ShipAPI source;
    private final ShipwideAIFlags flags = new ShipwideAIFlags();
    private final PIDController controller = new PIDController(2f, 2f, 4f, 0.5f);
    /**
     * Random phase per drone so the idle wobble of drones sharing a group is not synchronized.
     */
    private final float idlePhase = (float) (Math.random() * Math.PI * 2.0);

    private final float maxLifeTime;
    /**
     * Lifetime clock; it only grows while the engine is unpaused and the drone has a ship to
     * guard.
     */
    private float elapsed;

    private ThreatCandidate assignedThreat;
    /**
     * Group versions start at 0 and only increase, so -1 guarantees the first snapshot is
     * processed.
     */
    private long processedThreatSnapshotVersion = -1L;
    private CombatEntityAPI finalTarget;
    private ShipAPI idleEnemy;
    /**
     * The source this drone is currently registered under; when source changes,
     * ensureCoordinationGroup uses it to leave the old group first.
     */
    private ShipAPI registeredSource;
    /**
     * Once set, advance only leaves the group and returns, and terminate becomes a no-op.
     */
    private boolean terminated;

    public HSIWingManAIV2(ShipAPI ship, ShipAPI source, float lifeTime) {
        this.ship = ship;
        this.source = source;
        this.maxLifeTime = lifeTime;
    }

    @Override
    public void advance(float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // A destroyed or terminated drone leaves its group on every call; releaseCoordination
        // returns at once after the first time because registeredSource is then null.
        if (engine == null || terminated || ship == null || ship.isAlive() == false) {
            releaseCoordination();
            return;
        }

        if (source == null || source.isAlive() == false) {
            source = AIUtils.getNearestAlly(ship);
        }

        // Without another ship to guard the drone issues no commands and its lifetime clock does
        // not advance.
        if (source == null || source == ship) {
            return;
        }

        flags.advance(amount);
        // Joining the group before anything else makes the drone move groups in the same frame its
        // source changes.
        CoordinationGroup group = ensureCoordinationGroup();
        keepShieldActive();

        // Checked before the lifetime, so an overload ends the drone immediately regardless of
        // time left.
        if (ship.getFluxTracker().isOverloaded()) {
            terminate();
            return;
        }

        if (engine.isPaused() == false) {
            elapsed += amount;
        }

        if (elapsed >= maxLifeTime) {
            terminate();
            return;
        }

        float remaining = maxLifeTime - elapsed;
        // Example: lifetime 20 and elapsed 15.2 give remaining 4.8, which is at most 5, so the
        // drone rams and skips the threat scan entirely.
        if (remaining <= TERMINAL_ATTACK_TIME) {
            advanceTerminalAttack();
            return;
        }

        // Only the first member to call in a 0.2 second window actually scans; the others just
        // read the same snapshot and version.
        group.refreshThreatSnapshot(source, this, false);
        // Assignments are recomputed only for a new snapshot; between scans the drone keeps its
        // threat unless the validity check below drops it.
        if (processedThreatSnapshotVersion != group.getThreatSnapshotVersion()) {
            updateThreatAssignment(group);
            idleEnemy = findIdleEnemy();
        }

        if (assignedThreat != null && assignedThreat.isValid(ship, source) == false) {
            releaseAssignedTarget();
        }

        if (assignedThreat != null) {
            moveToThreat(assignedThreat);
        } else {
            moveToIdleInterceptPosition();
        }
    }

    /**
     * Suppresses all movement and turning commands for the current frame only.
     */
    @Override
    public void cancelCurrentManeuver() {
        ship.blockCommandForOneFrame(ShipCommand.ACCELERATE);
        ship.blockCommandForOneFrame(ShipCommand.ACCELERATE_BACKWARDS);
        ship.blockCommandForOneFrame(ShipCommand.STRAFE_LEFT);
        ship.blockCommandForOneFrame(ShipCommand.STRAFE_RIGHT);
        ship.blockCommandForOneFrame(ShipCommand.TURN_LEFT);
        ship.blockCommandForOneFrame(ShipCommand.TURN_RIGHT);
    }

    @Override
    public ShipwideAIFlags getAIFlags() {
        return flags;
    }

    /**
     * No config is supplied; callers receive null.
     */
    @Override
    public ShipAIConfig getConfig() {
        return null;
    }

    /**
     * Forces a rescan that ignores the 0.2 second interval, then reassigns immediately; a rescan
     * already done at the same engine time is still reused.
     */
    @Override
    public void forceCircumstanceEvaluation() {
        if (source == null || source.isAlive() == false) {
            return;
        }

        CoordinationGroup group = ensureCoordinationGroup();
        group.refreshThreatSnapshot(source, this, true);
        updateThreatAssignment(group);
        idleEnemy = findIdleEnemy();
    }

    @Override
    public boolean needsRefit() {
        return false;
    }

    @Override
    public void setDoNotFireDelay(float amount) {
        // V2 does not use this AI-driven firing delay logic.
    }

    /**
     * Raises the shield only when it is off, so calling this every frame does not flip it back
     * off, and never while overloaded or venting.
     */
    private void keepShieldActive() {
        if (ship.getShield() != null && ship.getShield().isOff() && ship.getFluxTracker().isOverloadedOrVenting() == false) {
            ship.giveCommand(ShipCommand.TOGGLE_SHIELD_OR_PHASE_CLOAK, ship.getMouseTarget(), 0);
        }
    }

    /**
     * Drops this drone's own claim first, scales each shared threat by this drone's travel time,
     * sorts best first and claims the first one no other member holds. If every candidate is taken
     * the drone stays unassigned and idles, but the snapshot is still marked processed.
     */
    private void updateThreatAssignment(CoordinationGroup group) {
        group.release(this);
        assignedThreat = null;

        List<ThreatCandidate> candidates = new ArrayList<>();

        for (ThreatCandidate sharedThreat : group.getThreatSnapshot()) {
            ThreatCandidate localCandidate = sharedThreat.forInterceptor(ship, source);
            if (localCandidate != null) {
                candidates.add(localCandidate);
            }
        }

        // Descending order by score, so a threat scored 300 is tried before one scored 120.
        Collections.sort(candidates, new Comparator<ThreatCandidate>() {
            @Override
            public int compare(ThreatCandidate a, ThreatCandidate b) {
                return Float.compare(b.score, a.score);
            }
        });

        for (ThreatCandidate candidate : candidates) {
            if (group.isClaimedByOther(candidate.key, this) == false) {
                assignedThreat = candidate;
                group.claim(candidate.key, this);
                processedThreatSnapshotVersion = group.getThreatSnapshotVersion();
                return;
            }
        }

        processedThreatSnapshotVersion = group.getThreatSnapshotVersion();
    }

    /**
     * Builds the group's shared threat list around the protected ship; the scanning drone's source
     * is used, which equals the group's protected ship because prune removes members with any
     * other source.
     */
    private List<ThreatCandidate> collectThreatCandidates(CoordinationGroup group) {
        List<ThreatCandidate> result = new ArrayList<>();
        CombatEngineAPI engine = Global.getCombatEngine();

        for (DamagingProjectileAPI projectile : engine.getProjectiles()) {
            if (isHostileProjectile(projectile) == false) {
                continue;
            }
            if (projectile.getDamageAmount() < MIN_PROJECTILE_DAMAGE) {
                continue;
            }

            // Float.MAX_VALUE marks projectiles that will not hit the protected ship within 8
            // seconds.
            float timeToImpact = getTimeToImpact(projectile);
            if (timeToImpact == Float.MAX_VALUE) {
                continue;
            }

            // Example: 500 damage and 200 EMP give 570, times 1.25 for a missile is 712.5;
            // arriving in 1 second scores 712.5 / 1.35, about 528. The 0.35 keeps the score finite
            // at zero time.
            float threatValue = projectile.getDamageAmount() + (projectile.getEmpAmount() * 0.35f);
            if (projectile instanceof MissileAPI) {
                threatValue *= 1.25f;
            }

            float score = threatValue / (0.35f + timeToImpact);
            result.add(ThreatCandidate.forProjectile(projectile, projectile.getLocation(), score));
        }

        for (BeamAPI beam : engine.getBeams()) {
            if (isBeamThreatToSource(beam, group) == false) {
                continue;
            }
            // Burst beams and beams without a weapon are skipped.
            if (beam.getWeapon() == null || beam.getWeapon().isBurstBeam()) {
                continue;
            }
            if (beam.getDamage().getDamage() < MIN_BEAM_DAMAGE) {
                continue;
            }

            // Placeholder point; getCurrentInterceptPoint recomputes a point on the beam line each
            // time it is asked.
            Vector2f intercept = new Vector2f(source.getLocation());
            // Beams are not divided by time, so a 600 damage beam scores 1200 flat.
            float score = beam.getDamage().getDamage() * 2f;
            result.add(ThreatCandidate.forBeam(beam, intercept, score));
        }

        return result;
    }

    /**
     * Counts a beam hitting the protected ship, or one hitting a group member's drone while its
     * line still points at the protected ship, so a drone already blocking a beam keeps it listed.
     */
    private boolean isBeamThreatToSource(BeamAPI beam, CoordinationGroup group) {
        if (beam.getDamageTarget() == source) {
            return true;
        }

        return group.isMemberShip(beam.getDamageTarget()) && isBeamAimedAtShip(beam, source);
    }

    /**
     * Projects the target's centre onto the beam's direction from its emitter. The ray is not cut
     * at the beam's end, so targets beyond the tip count. Example: from (0,0) to (100,0), target
     * at (200,10) with radius 50 gives projection 2, closest point (200,0), distance 10, within
     * 75, so true.
     */
    private static boolean isBeamAimedAtShip(BeamAPI beam, ShipAPI target) {
        Vector2f direction = Vector2f.sub(beam.getTo(), beam.getFrom(), new Vector2f());
        float lengthSquared = direction.lengthSquared();
        // A beam shorter than one unit has no usable direction.
        if (lengthSquared < 1f) {
            return false;
        }

        Vector2f toTarget = Vector2f.sub(target.getLocation(), beam.getFrom(), new Vector2f());
        float projection = Vector2f.dot(toTarget, direction) / lengthSquared;
        // A negative projection means the target is behind the emitter.
        if (projection < 0f) {
            return false;
        }

        direction.scale(projection);
        Vector2f closest = Vector2f.add(beam.getFrom(), direction, new Vector2f());
        float hitRadius = target.getShieldRadiusEvenIfNoShield() + 25f;
        return Misc.getDistance(closest, target.getLocation()) <= hitRadius;
    }

    private boolean isHostileProjectile(DamagingProjectileAPI projectile) {
        if (projectile == null) {
            return false;
        }
        // Projectiles owned by 100 or by the protected ship's own side are excluded.
        if (projectile.getOwner() == 100 || projectile.getOwner() == source.getOwner()) {
            return false;
        }
        if (projectile.isFading()) {
            return false;
        }
        if (Global.getCombatEngine().isEntityInPlay(projectile) == false) {
            return false;
        }
        return Misc.getDistance(source.getLocation(), projectile.getLocation()) <= THREAT_SCAN_RANGE;
    }

    /**
     * Returns seconds until the projectile reaches the protected ship, or Float.MAX_VALUE if it
     * will miss. Guided missiles targeting it use distance over closing speed; everything else
     * uses closest approach on straight-line motion.
     */
    private float getTimeToImpact(DamagingProjectileAPI projectile) {
        if (projectile instanceof MissileAPI) {
            MissileAPI missile = (MissileAPI) projectile;
            if (missile.isGuided()
                    && missile.getAI() instanceof GuidedMissileAI
                    && ((GuidedMissileAI) missile.getAI()).getTarget() == source) {
                float relativeSpeed = Vector2f.sub(missile.getVelocity(), source.getVelocity(), new Vector2f()).length();
                // Speed is floored at 100: a missile 800 away closing at 400 gives 2 seconds, but
                // closing at 50 it is treated as 100 and gives 8.
                return Misc.getDistance(missile.getLocation(), source.getLocation()) / Math.max(100f, relativeSpeed);
            }
        }

        // Time of closest approach along the relative velocity; only counts if it passes within hit range
        Vector2f relativePosition = Vector2f.sub(source.getLocation(), projectile.getLocation(), new Vector2f());
        Vector2f relativeVelocity = Vector2f.sub(projectile.getVelocity(), source.getVelocity(), new Vector2f());
        float speedSquared = relativeVelocity.lengthSquared();
        // Almost no relative motion means the projectile never closes in.
        if (speedSquared < 1f) {
            return Float.MAX_VALUE;
        }

        // Example: a projectile 600 units away flying straight at a stationary ship at 300 per
        // second gives time 2.
        float time = Vector2f.dot(relativePosition, relativeVelocity) / speedSquared;
        // Negative time means the projectile is moving away; beyond 8 seconds it is ignored.
        if (time < 0f || time > 8f) {
            return Float.MAX_VALUE;
        }

        Vector2f projectileClosest = new Vector2f(projectile.getVelocity());
        projectileClosest.scale(time);
        Vector2f.add(projectile.getLocation(), projectileClosest, projectileClosest);

        Vector2f sourceClosest = new Vector2f(source.getVelocity());
        sourceClosest.scale(time);
        Vector2f.add(source.getLocation(), sourceClosest, sourceClosest);

        // Hit zone is the ship's shield radius plus the projectile's collision radius plus a 25
        // unit margin.
        float hitRadius = source.getShieldRadiusEvenIfNoShield() + projectile.getCollisionRadius() + 25f;
        if (Misc.getDistance(projectileClosest, sourceClosest) > hitRadius) {
            return Float.MAX_VALUE;
        }

        return time;
    }

    private void moveToThreat(ThreatCandidate candidate) {
        Vector2f destination = candidate.getCurrentInterceptPoint(ship, source);
        if (destination == null) {
            releaseAssignedTarget();
            moveToIdleInterceptPosition();
            return;
        }

        // The same PID controller drives both translation toward the intercept point and rotation
        // toward the threat.
        controller.move(destination, ship);

        Vector2f facingPoint = candidate.getFacingPoint(source);
        if (facingPoint != null) {
            controller.rotate(Misc.getAngleInDegrees(ship.getLocation(), facingPoint), ship);
        }
    }

    /**
     * Prefers the protected ship's own target if it is a live hostile within 2000 units of that
     * ship, otherwise the nearest live hostile in that range, or null.
     */
    private ShipAPI findIdleEnemy() {
        ShipAPI sourceTarget = source.getShipTarget();
        if (isValidIdleEnemy(sourceTarget)
                && Misc.getDistance(source.getLocation(), sourceTarget.getLocation()) <= IDLE_ENEMY_RANGE) {
            return sourceTarget;
        }

        ShipAPI nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (ShipAPI enemy : AIUtils.getNearbyEnemies(source, IDLE_ENEMY_RANGE)) {
            if (isValidIdleEnemy(enemy) == false) {
                continue;
            }

            float distance = Misc.getDistance(source.getLocation(), enemy.getLocation());
            if (distance < nearestDistance) {
                nearest = enemy;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Rejects null, dead and hulked ships and those owned by 100 or by the protected ship's side.
     */
    private boolean isValidIdleEnemy(ShipAPI enemy) {
        if (enemy == null || enemy.isAlive() == false || enemy.isHulk()) {
            return false;
        }
        if (enemy.getOwner() == 100 || enemy.getOwner() == source.getOwner()) {
            return false;
        }
        return true;
    }

    /**
     * Holds a guard slot around the protected ship: the base angle points at the idle enemy, else
     * along its velocity when faster than 10 per second, else along its facing. The slot offset
     * and wobble rotate that direction before the point is placed.
     */
    private void moveToIdleInterceptPosition() {
        if (isValidIdleEnemy(idleEnemy) == false
                || Misc.getDistance(source.getLocation(), idleEnemy.getLocation()) > IDLE_ENEMY_RANGE) {
            idleEnemy = findIdleEnemy();
        }

        CoordinationGroup group = ensureCoordinationGroup();
        float baseAngle;
        float enemyDistance = Float.MAX_VALUE;
        if (idleEnemy != null) {
            baseAngle = Misc.getAngleInDegrees(source.getLocation(), idleEnemy.getLocation());
            enemyDistance = Misc.getDistance(source.getLocation(), idleEnemy.getLocation());
        } else if (source.getVelocity().lengthSquared() > 100f) {
            baseAngle = Misc.getAngleInDegrees(source.getVelocity());
        } else {
            baseAngle = source.getFacing();
        }

        float slotAngle = group.getIdleSlotAngle(this, IDLE_SECTOR_HALF_ANGLE);
        // Wobble swings by up to 2 degrees with a period of about 7.85 seconds.
        float wobble = (float) Math.sin((elapsed * 0.8f) + idlePhase) * IDLE_ANGLE_WOBBLE;
        float angle = baseAngle + slotAngle + wobble;
        // Example: protected ship radius 150 and drone radius 20 give 150 plus 100, so 250; an
        // enemy 400 away caps it at max(80, 180), so the drone stands 180 out.
        float guardDistance = source.getCollisionRadius() + Math.max(100f, ship.getCollisionRadius() * 3f);
        if (enemyDistance != Float.MAX_VALUE) {
            guardDistance = Math.min(guardDistance, Math.max(80f, enemyDistance * 0.45f));
        }
        Vector2f destination = Misc.getUnitVectorAtDegreeAngle(angle);
        destination.scale(guardDistance);
        Vector2f.add(source.getLocation(), destination, destination);

        // Leads the slot by 0.3 seconds of the protected ship's velocity so the drone does not
        // trail behind.
        Vector2f sourceLead = new Vector2f(source.getVelocity());
        sourceLead.scale(0.3f);
        Vector2f.add(destination, sourceLead, destination);

        controller.move(destination, ship);
        controller.rotate(baseAngle, ship);
    }

    /**
     * Keeps ramming the same target until it becomes invalid, then picks another; with none left
     * it falls back to idle guarding.
     */
    private void advanceTerminalAttack() {
        if (isValidFinalTarget(finalTarget) == false) {
            finalTarget = selectFinalTarget();
        }

        if (finalTarget != null) {
            controller.move(finalTarget.getLocation(), ship);
            controller.rotate(Misc.getAngleInDegrees(ship.getLocation(), finalTarget.getLocation()), ship);
        } else {
            moveToIdleInterceptPosition();
        }
    }

    /**
     * Gives up any threat claim, gathers enemy missiles and ships within 1200 of the drone, and
     * claims the nearest valid one no other member holds, using the entity itself as the claim
     * key.
     */
    private CombatEntityAPI selectFinalTarget() {
        CoordinationGroup group = ensureCoordinationGroup();
        group.release(this);
        assignedThreat = null;

        List<CombatEntityAPI> candidates = new ArrayList<>();
        candidates.addAll(AIUtils.getNearbyEnemyMissiles(ship, 1200f));
        candidates.addAll(AIUtils.getNearbyEnemies(ship, 1200f));

        Collections.sort(candidates, new Comparator<CombatEntityAPI>() {
            @Override
            public int compare(CombatEntityAPI a, CombatEntityAPI b) {
                float aDistance = Misc.getDistance(ship.getLocation(), a.getLocation());
                float bDistance = Misc.getDistance(ship.getLocation(), b.getLocation());
                return Float.compare(aDistance, bDistance);
            }
        });

        for (CombatEntityAPI candidate : candidates) {
            if (isValidFinalTarget(candidate) == false) {
                continue;
            }
            if (group.isClaimedByOther(candidate, this)) {
                continue;
            }

            group.claim(candidate, this);
            return candidate;
        }

        return null;
    }

    /**
     * Non-ship targets such as missiles only need to be hostile and still in play.
     */
    private boolean isValidFinalTarget(CombatEntityAPI target) {
        if (target == null) {
            return false;
        }
        if (target.getOwner() == 100 || target.getOwner() == source.getOwner()) {
            return false;
        }
        if (Global.getCombatEngine().isEntityInPlay(target) == false) {
            return false;
        }
        if (target instanceof ShipAPI) {
            return ((ShipAPI) target).isAlive() && ((ShipAPI) target).isHulk() == false;
        }
        return true;
    }

    /**
     * On a source change the drone first leaves its old group. The group is created on demand,
     * registration is idempotent, and every call prunes dead or reassigned members and their
     * claims.
     */
    private CoordinationGroup ensureCoordinationGroup() {
        if (registeredSource != source) {
            releaseCoordination();
            registeredSource = source;
        }

        Map<ShipAPI, CoordinationGroup> coordinators = getCoordinators();
        CoordinationGroup group = coordinators.get(source);
        if (group == null) {
            group = new CoordinationGroup();
            coordinators.put(source, group);
        }
        group.register(this);
        group.prune(source);
        return group;
    }

    /**
     * Creates and stores the shared map the first time any drone asks for it in a battle.
     */
    @SuppressWarnings("unchecked")
    private Map<ShipAPI, CoordinationGroup> getCoordinators() {
        CombatEngineAPI engine = Global.getCombatEngine();
        Object existing = engine.getCustomData().get(COORDINATOR_KEY);
        if (existing instanceof Map) {
            return (Map<ShipAPI, CoordinationGroup>) existing;
        }

        Map<ShipAPI, CoordinationGroup> created = new HashMap<>();
        engine.getCustomData().put(COORDINATOR_KEY, created);
        return created;
    }

    /**
     * Clears both the interception threat and the ram target, and releases the claim in the group
     * under registeredSource.
     */
    private void releaseAssignedTarget() {
        if (registeredSource != null && Global.getCombatEngine() != null) {
            CoordinationGroup group = getCoordinators().get(registeredSource);
            if (group != null) {
                group.release(this);
            }
        }
        assignedThreat = null;
        finalTarget = null;
    }

    /**
     * Removes this drone and its claims from its group and deletes the group once empty; clearing
     * registeredSource makes the next ensureCoordinationGroup register afresh.
     */
    @SuppressWarnings("unchecked")
    private void releaseCoordination() {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (registeredSource == null || engine == null) {
            registeredSource = null;
            return;
        }

        Object existing = engine.getCustomData().get(COORDINATOR_KEY);
        if (existing instanceof Map) {
            Map<ShipAPI, CoordinationGroup> coordinators =
                    (Map<ShipAPI, CoordinationGroup>) existing;
            CoordinationGroup group = coordinators.get(registeredSource);
            if (group != null) {
                group.remove(this);
                if (group.isEmpty()) {
                    coordinators.remove(registeredSource);
                }
            }
        }
        registeredSource = null;
    }

    /**
     * Leaves the group before exploding so the dead drone holds no claims. The blast names the
     * protected ship as its source and uses the no-friendly-fire missile collision class; 99999
     * damage is then applied to the drone itself.
     */
    private void terminate() {
        if (terminated) {
            return;
        }

        terminated = true;
        releaseCoordination();

        CombatEngineAPI engine = Global.getCombatEngine();
        engine.spawnDamagingExplosion(
                AjimusUtils.createExplosionSpec(
                        EXPLOSION_DAMAGE,
                        DamageType.HIGH_EXPLOSIVE,
                        new Color(255, 255, 255, 255),
                        new Color(100, 100, 255, 175),
                        125f,
                        175f,
                        0.1f
                ),
                source,
                ship.getLocation(),
                false
        ).setCollisionClass(CollisionClass.MISSILE_NO_FF);
        engine.applyDamage(ship, ship.getLocation(), 99999f, DamageType.OTHER, 0f, true, false, ship, false);
    }

    /**
     * An immutable threat entry. The key is the projectile itself, or the beam's weapon, which
     * serves as the claim key for a beam threat; score orders candidates.
     */
    private static final class ThreatCandidate {
        private final Object key;
        private final DamagingProjectileAPI projectile;
        private final BeamAPI beam;
        private final Vector2f interceptPoint;
        private final float score;

        private ThreatCandidate(Object key, DamagingProjectileAPI projectile, BeamAPI beam, Vector2f interceptPoint, float score) {
            this.key = key;
            this.projectile = projectile;
            this.beam = beam;
            // Stores a copy so later changes to the passed vector do not move this candidate's
            // point.
            this.interceptPoint = new Vector2f(interceptPoint);
            this.score = score;
        }

        private static ThreatCandidate forProjectile(DamagingProjectileAPI projectile, Vector2f interceptPoint, float score) {
            return new ThreatCandidate(projectile, projectile, null, interceptPoint, score);
        }

        private static ThreatCandidate forBeam(BeamAPI beam, Vector2f interceptPoint, float score) {
            return new ThreatCandidate(beam.getWeapon(), null, beam, interceptPoint, score);
        }

        /**
         * Makes this drone's own copy of a shared threat, or null if it is no longer valid.
         * Example: score 500 with an intercept 600 away at max speed 300 is 2 seconds of travel,
         * so 500 / 1.7, about 294.
         */
        private ThreatCandidate forInterceptor(ShipAPI interceptor, ShipAPI protectedShip) {
            if (isValid(interceptor, protectedShip) == false) {
                return null;
            }

            Vector2f localIntercept = getCurrentInterceptPoint(interceptor, protectedShip);
            if (localIntercept == null) {
                return null;
            }

            float travelTime = Misc.getDistance(interceptor.getLocation(), localIntercept) /
                    Math.max(1f, interceptor.getMaxSpeedWithoutBoost());
            float localScore = score / (1f + travelTime * 0.35f);
            return new ThreatCandidate(key, projectile, beam, localIntercept, localScore);
        }

        /**
         * A projectile stays valid while in play, not fading and not owned by the protected ship's
         * side. A beam stays valid while lit and still hitting the protected ship, or hitting this
         * drone while aimed at the protected ship.
         */
        private boolean isValid(ShipAPI interceptor, ShipAPI protectedShip) {
            CombatEngineAPI engine = Global.getCombatEngine();
            if (projectile != null) {
                return engine.isEntityInPlay(projectile)
                        && projectile.isFading() == false
                        && projectile.getOwner() != protectedShip.getOwner();
            }
            if (beam != null) {
                return beam.getBrightness() > 0f
                        && beam.getWeapon() != null
                        && (beam.getDamageTarget() == protectedShip
                        || (beam.getDamageTarget() == interceptor && HSIWingManAIV2.isBeamAimedAtShip(beam, protectedShip)));
            }
            return false;
        }

        /**
         * For projectiles, the point where the drone at full unboosted speed can meet it, or its
         * current location if no such point exists. For a live beam, the point on the line from
         * emitter to protected ship closest to the drone. Otherwise the stored point.
         */
        private Vector2f getCurrentInterceptPoint(ShipAPI interceptor, ShipAPI protectedShip) {
            if (projectile != null) {
                Vector2f updated = AIUtils.getBestInterceptPoint(
                        interceptor.getLocation(),
                        Math.max(1f, interceptor.getMaxSpeedWithoutBoost()),
                        projectile.getLocation(),
                        projectile.getVelocity()
                );
                return updated != null ? updated : new Vector2f(projectile.getLocation());
            }
            if (beam != null && beam.getBrightness() > 0f
                    && (beam.getDamageTarget() == protectedShip
                    || (beam.getDamageTarget() == interceptor && HSIWingManAIV2.isBeamAimedAtShip(beam, protectedShip)))) {
                return MathUtils.getNearestPointOnLine(interceptor.getLocation(), beam.getFrom(), protectedShip.getLocation());
            }
            return new Vector2f(interceptPoint);
        }

        /**
         * The drone faces the projectile, else the beam's source ship, else the protected ship.
         */
        private Vector2f getFacingPoint(ShipAPI protectedShip) {
            if (projectile != null) {
                return projectile.getLocation();
            }
            if (beam != null && beam.getSource() != null) {
                return beam.getSource().getLocation();
            }
            return protectedShip.getLocation();
        }
    }

    /**
     * Per protected ship state: member drones, claims from threat or target key to the owning
     * drone, and the latest shared threat snapshot with its version counter.
     */
    private static final class CoordinationGroup {
        private final List<HSIWingManAIV2> members = new ArrayList<>();
        private final Map<Object, HSIWingManAIV2> claims = new HashMap<>();
        private final List<ThreatCandidate> threatSnapshot = new ArrayList<>();
        /**
         * Negative infinity lets the first refresh pass the interval check.
         */
        private float lastThreatScanTimestamp = Float.NEGATIVE_INFINITY;
        private long threatSnapshotVersion;

        private void register(HSIWingManAIV2 member) {
            if (members.contains(member) == false) {
                members.add(member);
            }
        }

        /**
         * At most one scan per engine timestamp, even when forced; unforced calls also wait 0.2
         * seconds. Each scan prunes members, replaces the list and increments the version that
         * members compare against.
         */
        private void refreshThreatSnapshot(ShipAPI protectedShip, HSIWingManAIV2 scanner, boolean force) {
            float now = Global.getCombatEngine().getTotalElapsedTime(false);
            if (Float.compare(now, lastThreatScanTimestamp) == 0) {
                return;
            }
            if (force == false && now - lastThreatScanTimestamp < THREAT_SCAN_INTERVAL) {
                return;
            }

            prune(protectedShip);
            threatSnapshot.clear();
            threatSnapshot.addAll(scanner.collectThreatCandidates(this));
            lastThreatScanTimestamp = now;
            threatSnapshotVersion++;
        }

        private List<ThreatCandidate> getThreatSnapshot() {
            return threatSnapshot;
        }

        private long getThreatSnapshotVersion() {
            return threatSnapshotVersion;
        }

        private boolean isMemberShip(CombatEntityAPI entity) {
            if ((entity instanceof ShipAPI) == false) {
                return false;
            }
            for (HSIWingManAIV2 member : members) {
                if (member.ship == entity) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Drops members that are terminated, dead, or now guarding a different ship, then any
         * claims those members still hold.
         */
        private void prune(ShipAPI protectedShip) {
            Iterator<HSIWingManAIV2> memberIterator = members.iterator();
            while (memberIterator.hasNext()) {
                HSIWingManAIV2 member = memberIterator.next();
                if (member.terminated || member.ship == null || member.ship.isAlive() == false || member.source != protectedShip) {
                    memberIterator.remove();
                }
            }

            Iterator<Map.Entry<Object, HSIWingManAIV2>> claimIterator = claims.entrySet().iterator();
            while (claimIterator.hasNext()) {
                Map.Entry<Object, HSIWingManAIV2> entry = claimIterator.next();
                if (members.contains(entry.getValue()) == false) {
                    claimIterator.remove();
                }
            }
        }

        /**
         * Releasing first keeps each member to at most one claim; put overwrites any owner, so
         * callers check isClaimedByOther beforehand.
         */
        private void claim(Object key, HSIWingManAIV2 member) {
            release(member);
            claims.put(key, member);
        }

        /**
         * A key claimed by nobody or by the requester itself is free.
         */
        private boolean isClaimedByOther(Object key, HSIWingManAIV2 requester) {
            HSIWingManAIV2 owner = claims.get(key);
            return owner != null && owner != requester;
        }

        /**
         * Removes every claim owned by the member.
         */
        private void release(HSIWingManAIV2 member) {
            Iterator<Map.Entry<Object, HSIWingManAIV2>> iterator = claims.entrySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getValue() == member) {
                    iterator.remove();
                }
            }
        }

        private void remove(HSIWingManAIV2 member) {
            release(member);
            members.remove(member);
        }

        private boolean isEmpty() {
            return members.isEmpty();
        }

        // Spreads members evenly across [-halfAngle, halfAngle], ordered by ship id
        private float getIdleSlotAngle(HSIWingManAIV2 member, float halfAngle) {
            // Sorting by ship id gives every member the same slot order regardless of registration
            // order.
            List<HSIWingManAIV2> sorted = new ArrayList<>(members);
            Collections.sort(sorted, new Comparator<HSIWingManAIV2>() {
                @Override
                public int compare(HSIWingManAIV2 a, HSIWingManAIV2 b) {
                    // A null id sorts as an empty string, ahead of all others.
                    String aId = a.ship.getId() == null ? "" : a.ship.getId();
                    String bId = b.ship.getId() == null ? "" : b.ship.getId();
                    return aId.compareTo(bId);
                }
            });

            int count = sorted.size();
            int index = sorted.indexOf(member);
            if (count <= 1 || index < 0) {
                return 0f;
            }

            // Example: half angle 12 with four members gives -12, -4, 4 and 12 degrees; a lone
            // member gets 0.
            return (-halfAngle) + ((halfAngle * 2f) * index) / (count - 1f);
        }
    }
}
