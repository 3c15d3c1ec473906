/*
 * Flies one fighter of a carrier wing through a state machine of searching, approaching,
 * attacking, regrouping, patrolling and returning to land. Each frame, advance ticks four timers,
 * forces PATROL or RETURNING when the carrier calls for it, rechecks transitions and the target on
 * timer ticks, then runs the current state's routine. State routines only write the shared
 * expectedLocation, expectedFacing and expectedSpeed fields, and executeManeuver then steers
 * toward the location and facing through two PID controllers. A target chosen by pickTarget is
 * stored as this ship's MANEUVER_TARGET flag, and wingmen with no target copy it from their
 * leader's AI flags.
 */
package org.soltelix.HaloDynamics.ai;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.FighterLaunchBayAPI;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import java.util.List;

import org.soltelix.HaloDynamics.kit.HSIAIUtils;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.PIDController;

/**
 * Each instance steers one ship. Any state routine must set expectedLocation and expectedFacing,
 * or executeManeuver keeps steering toward whatever an earlier state left there.
 */
public class HSIFighterWingAI extends HSIBaseFighterAI {

    /**
     * updateState owns the transitions between these states, but advance can force PATROL or
     * RETURNING on any frame.
     */
    public enum WingState {
        SEARCH,     APPROACH,   ATTACK,     REGROUP,    PATROL,     RETURNING
    }

    /**
     * Starting in SEARCH makes the first frames pick a target.
     */
    private WingState state = WingState.SEARCH;
    /**
     * Written by switchToState just before each real change of state.
     */
    private WingState previousState = null;

    /**
     * carrier, wing and bay are read once in the constructor. If the wing or carrier is null,
     * advance keeps the ship in RETURNING on every frame.
     */
    private ShipAPI carrier = null;
    private FighterWingAPI wing = null;
    private FighterLaunchBayAPI bay = null;
    /**
     * Shared by all states. It is cleared on entering SEARCH, by updateTarget when it becomes
     * invalid, when it leaves range during SEARCH or APPROACH, and by forceCircumstanceEvaluation.
     */
    private CombatEntityAPI target = null;

    /**
     * Replaced by each state routine and consumed by executeManeuver after executeCurrentState in
     * the same frame.
     */
    private Vector2f expectedLocation = new Vector2f();
    private float expectedFacing = 0f;
    private float expectedSpeed = 0f;

    /**
     * Each interval fires once after a random time in its range. attackTimer and regroupTimer are
     * replaced on state entry, so they restart from zero there.
     */
    private IntervalUtil stateCheckInterval = new IntervalUtil(0.3f, 0.5f);
    private IntervalUtil targetUpdateInterval = new IntervalUtil(0.1f, 0.2f);
    private IntervalUtil regroupTimer = new IntervalUtil(1f, 2f);
    private IntervalUtil attackTimer = new IntervalUtil(2f, 4f);

    /**
     * positionController moves the ship toward expectedLocation and facingController turns it
     * toward expectedFacing.
     */
    private PIDController positionController = new PIDController(2f, 2f, 4f, 0.5f);
    private PIDController facingController = new PIDController(6f, 0.5f, 2f, 0.1f);

    /**
     * These flags are set from wing tags in loadWingTags and stay false when the ship has no wing.
     */
    private boolean hasRapidReform = false;
    private boolean hasLeaderNoSwarm = false;
    private boolean hasWingmenNoSwarm = false;
    private boolean hasMatchLeaderFacing = false;
    private boolean hasAttackAtAngle = false;
    /**
     * Either side comes up with even odds.
     */
    private float noSwarmAngle = MathUtils.getRandom().nextFloat() > 0.5f ? 60f : -60f;

    /**
     * Copied from the wing at construction and left at 0 without a wing or spec. A wingRange of 0
     * makes any target with a carrier count as out of range.
     */
    private float wingRange = 0f;
    private float attackRunRange = 0f;

    private static final float DEFAULT_ATTACK_RANGE = 800f;
    private static final float PATROL_DISTANCE_RATIO = 0.1f;
    private static final float FORMATION_SPACING = 3f;
    private static final float REGROUP_DISTANCE = 200f;
    private static final float LEADER_OUT_OF_RANGE_RATIO = 1.1f;

    /**
     * The result is never below 800 because the max applies after the ternary. A spec range of 600
     * gives 800, 1200 gives 1200, and 0 gives 800.
     */
    private float getAttackRangeThreshold() {
        return Math.max(attackRunRange > 0 ? attackRunRange : DEFAULT_ATTACK_RANGE, DEFAULT_ATTACK_RANGE);
    }

    /**
     * Ten percent of wing range with a floor of 300. A range of 4000 gives 400, and 2000 gives
     * 300.
     */
    private float getPatrolDistanceLimit() {
        return Math.max(wingRange * PATROL_DISTANCE_RATIO, 300f);
    }

    /**
     * With no carrier, nothing is ever out of range, while a null target always is. The distance
     * is taken from this ship, not the carrier, and compared with the full wing range.
     */
    private boolean isTargetOutOfRange(CombatEntityAPI target) {
        if (carrier == null) return false;
        if (target == null) return true;
        float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
        return dist > wingRange;
    }

    /**
     * Measured from the carrier, with 10% slack. A wing range of 3000 means the leader counts as
     * out of range beyond 3300.
     */
    private boolean isLeaderOutOfRange() {
        if (carrier == null) return false;
        float dist = Misc.getDistance(carrier.getLocation(), wing.getLeader().getLocation());
        return dist > wingRange * LEADER_OUT_OF_RANGE_RATIO;
    }

    /**
     * Wing data is captured only here. A ship that has no wing at construction keeps wing null for
     * its whole life.
     */
    public HSIFighterWingAI(ShipAPI ship) {
        super(ship);
        if (ship.getWing() != null) {
            wing = ship.getWing();
            if (wing.getSourceShip() != null) {
                carrier = wing.getSourceShip();
            }
            if (wing.getSource() != null) {
                bay = wing.getSource();
            }
            wingRange = wing.getRange();
            if (wing.getSpec() != null) {
                attackRunRange = wing.getSpec().getAttackRunRange();
            }
            loadWingTags();
        }
        // Runs whether or not a wing was found.
        initWeaponGroups();
    }

    /**
     * Calls toggleOn on every group in the ship's group list, once at construction.
     */
    private void initWeaponGroups() {
        List<WeaponGroupAPI> weaponGroups = ship.getWeaponGroupsCopy();
        for (WeaponGroupAPI group : weaponGroups) {
            group.toggleOn();
        }
    }

    /**
     * Each flag comes from HSIAIUtils.hasWingTag on one named tag.
     */
    private void loadWingTags() {
        if (wing == null) return;
        hasRapidReform = HSIAIUtils.hasWingTag(wing, "rapid_reform");
        hasLeaderNoSwarm = HSIAIUtils.hasWingTag(wing, "leader_no_swarm");
        hasWingmenNoSwarm = HSIAIUtils.hasWingTag(wing, "wingmen_no_swarm");
        hasMatchLeaderFacing = HSIAIUtils.hasWingTag(wing, "match_leader_facing");
        hasAttackAtAngle = HSIAIUtils.hasWingTag(wing, "attack_at_an_angle");
    }

    @Override
    public void advance(float amount) {
        // A paused engine also freezes all timers, because they only advance below.
        if (Global.getCombatEngine().isPaused()) return;
        // Without a wing or carrier, timers and transitions are skipped and only the returning
        // routine runs.
        if (wing == null || carrier == null) {
            state = WingState.RETURNING;
            executeReturningState();
            return;
        }

        // Timers advance first so the intervalElapsed checks below see this frame's tick.
        updateTimers(amount);

        // Pull-back and return are checked every frame, not on the interval. Return is checked
        // second, so it wins when both apply in the same frame.
        if (isPullBackOrdered()) {
            switchToState(WingState.PATROL);
        }

        if (shouldReturn()) {
            switchToState(WingState.RETURNING);
        }

        // Transitions are rechecked every 0.3–0.5 s and targets every 0.1–0.2 s, not every frame.
        // They are also checked on the one frame the attack or regroup timer elapses, which
        // updateState reads.
        if (stateCheckInterval.intervalElapsed() || attackTimer.intervalElapsed() || regroupTimer.intervalElapsed()) {
            updateState();
        }

        // Runs before executeCurrentState so this frame's state routine sees the refreshed target.
        if (targetUpdateInterval.intervalElapsed()) {
            updateTarget();
        }

        // This order is required: the state routine writes the expected values and executeManeuver
        // consumes them.
        executeCurrentState();
        executeManeuver();
    }

    /**
     * All four timers tick in every state, so attackTimer and regroupTimer are replaced on entry
     * instead of being reused mid-count.
     */
    private void updateTimers(float amount) {
        stateCheckInterval.advance(amount);
        targetUpdateInterval.advance(amount);
        regroupTimer.advance(amount);
        attackTimer.advance(amount);
    }

    /**
     * Because of the same-state guard, the per-frame forcing of PATROL or RETURNING in advance
     * does not rerun the entry actions, such as timer resets and target clearing.
     */
    private void switchToState(WingState newState) {
        if (state == newState) return;
        previousState = state;
        state = newState;
        onStateEnter(newState);
    }

    /**
     * Entry actions run once per real change. APPROACH and PATROL have none.
     */
    private void onStateEnter(WingState newState) {
        switch (newState) {
            case SEARCH:
                target = null;
                break;
            case ATTACK:
                // A fresh timer makes the attack last 2 to 4 seconds from entry.
                attackTimer = new IntervalUtil(2f, 4f);
                break;
            case REGROUP:
                float timerMin = 1f;
                float timerMax = 2f;
                // rapid_reform halves the regroup window to 0.5 to 1 second.
                if (hasRapidReform) {
                    timerMin = 0.5f;
                    timerMax = 1f;
                }
                regroupTimer = new IntervalUtil(timerMin, timerMax);
                break;
            case RETURNING:
                if (bay != null && carrier != null) {
                    // The landing point is cached on entry, but executeReturningState recomputes
                    // it on every frame in any case.
                    expectedLocation = bay.getLandingLocation(carrier);
                }
                break;
        }
    }

    /**
     * Called only on frames where one of the three timers has ticked. Each branch moves at most
     * one step.
     */
    private void updateState() {
        switch (state) {
            case SEARCH:
                // A target found during search is checked against wing range before approaching.
                // An out-of-range target is dropped so pickTarget tries again on the next frame.
                if (target != null) {
                    if (isTargetOutOfRange(target)) {
                        target = null;
                    } else {
                        switchToState(WingState.APPROACH);
                    }
                } else if (isSupportWing()) {
                    switchToState(WingState.PATROL);
                }
                break;

            case APPROACH:
                if (target == null) {
                    switchToState(WingState.SEARCH);
                } else if (isTargetOutOfRange(target)) {
                    target = null;
                    switchToState(WingState.SEARCH);
                } else if (isInAttackRange()) {
                    switchToState(WingState.ATTACK);
                }
                break;

            // Exits are checked in a fixed order: the time limit, then loss of the target, then
            // range. The leader measures its own distance from the carrier, while wingmen measure
            // the target against wing range.
            case ATTACK:
                if (attackTimer.intervalElapsed()) {
                    switchToState(WingState.REGROUP);
                } else if (target == null || !isTargetValid(target)) {
                    switchToState(WingState.REGROUP);
                } else if (wing.isLeader(ship) && isLeaderOutOfRange()) {
                    switchToState(WingState.REGROUP);
                } else if (!wing.isLeader(ship) && isTargetOutOfRange(target)) {
                    switchToState(WingState.REGROUP);
                }
                break;

            case REGROUP:
                // For the leader this is the regroup timer's tick. For a wingman it means being
                // within 400 of the leader.
                if (hasReformed()) {
                    switchToState(WingState.SEARCH);
                }
                break;

            case PATROL:
                // pickTarget runs only in SEARCH, so here a target can only arrive through
                // updateTarget, which copies the leader's flag for wingmen.
                if (!isPullBackOrdered() && target != null) {
                    switchToState(WingState.SEARCH);
                }
                break;

            case RETURNING:
                // Leaving requires both that the return condition has cleared and that the ship
                // has reformed.
                if (!shouldReturn() && hasReformed()) {
                    switchToState(WingState.SEARCH);
                }
                break;
        }
    }

    private void executeCurrentState() {
        switch (state) {
            case SEARCH:
                executeSearchState();
                break;
            case APPROACH:
                executeApproachState();
                break;
            case ATTACK:
                executeAttackState();
                break;
            case REGROUP:
                executeRegroupState();
                break;
            case PATROL:
                executePatrolState();
                break;
            case RETURNING:
                executeReturningState();
                break;
        }
    }

    /**
     * Picks a target when none is held. The leader then takes its slot beside the carrier and
     * wingmen take their formation slots, so the wing keeps station while searching.
     */
    private void executeSearchState() {
        if (target == null) {
            pickTarget();
        }

        if (carrier == null) {
            if (target != null) {
                expectedLocation = new Vector2f(target.getLocation());
                expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
                expectedSpeed = ship.getMaxSpeed();
            } else {
                expectedLocation = new Vector2f(ship.getLocation());
                expectedFacing = ship.getFacing();
                expectedSpeed = ship.getMaxSpeed() * 0.3f;
            }
            return;
        }

        if (wing.isLeader(ship)) {
            calculatePatrolPosition();
        } else {
            followLeaderPosition();
        }
    }

    /**
     * The leader flies straight at the target and drops to half speed within 1.5 times the
     * threshold, which is within 1200 for a threshold of 800. Wingmen hold formation but face the
     * target.
     */
    private void executeApproachState() {
        if (target == null) return;

        if (wing.isLeader(ship)) {
            expectedLocation = new Vector2f(target.getLocation());
            expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
            expectedSpeed = ship.getMaxSpeed();
            float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
            if (dist < getAttackRangeThreshold() * 1.5f) {
                expectedSpeed = ship.getMaxSpeed() * 0.5f;
            }
        } else {
            followLeaderWithAttack();
        }
    }

    /**
     * The wing role chooses the attack routine. Swarm handling runs afterwards and may overwrite
     * the position it set.
     */
    private void executeAttackState() {
        if (target == null) return;

        if (isBomberWing()) {
            executeBomberAttack();
        } else if (isInterceptorWing()) {
            executeInterceptorAttack();
        } else {
            executeFighterAttack();
        }

        handleSwarmBehavior();
    }

    /**
     * Regroup moves the ship to a point 500 units straight away from a still-valid target, or back
     * to the carrier slot when there is none. It always uses full speed.
     */
    private void executeRegroupState() {
        if (target != null && isTargetValid(target)) {
            Vector2f awayDir = Vector2f.sub(ship.getLocation(), target.getLocation(), null);
            // Normalizes the vector before scaling. A ship offset by (300,400) from the target
            // gets the unit vector (0.6,0.8), and its goal lies 500 units further along that line.
            awayDir = (Vector2f) awayDir.scale(1f / awayDir.length());
            expectedLocation = Vector2f.add(ship.getLocation(), (Vector2f) awayDir.scale(500f), null);
            expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), expectedLocation);
        } else {
            calculatePatrolPosition();
        }
        expectedSpeed = ship.getMaxSpeed();

        // Once its timer ticks, the leader starts a new regroup timer only if every other member
        // is within 400 of it.
        if (wing.isLeader(ship) && regroupTimer.intervalElapsed()) {
            if (areAllWingmenInPosition()) {
                float timerMin = 1f;
                float timerMax = 2f;
                if (hasRapidReform) {
                    timerMin = 0.5f;
                    timerMax = 1f;
                }
                regroupTimer = new IntervalUtil(timerMin, timerMax);
            }
        }
    }

    /**
     * With a carrier, a ship beyond the patrol limit heads straight back. Inside the limit it
     * circles the carrier at half the limit, with the angle turning 20° per second of engine time
     * and offset 45° per member index.
     */
    private void executePatrolState() {
        if (carrier == null) {
            if (target != null) {
                expectedLocation = new Vector2f(target.getLocation());
                expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
                expectedSpeed = ship.getMaxSpeed();
            } else {
                float angle = Global.getCombatEngine().getTotalElapsedTime(false) * 20f;
                Vector2f offset = Misc.getUnitVectorAtDegreeAngle(angle);
                expectedLocation = Vector2f.add(ship.getLocation(), (Vector2f) offset.scale(300f), null);
                expectedFacing = ship.getFacing();
                expectedSpeed = ship.getMaxSpeed() * 0.5f;
            }
            return;
        }

        float distToCarrier = Misc.getDistance(ship.getLocation(), carrier.getLocation());
        if (distToCarrier > getPatrolDistanceLimit()) {
            expectedLocation = new Vector2f(carrier.getLocation());
            expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), carrier.getLocation());
        } else {
            // Example: a limit of 400 gives a radius of 200, and member 2 at 10 s sits at
            // 200+90=290°. If the ship is not in the member list, indexOf gives -1, which makes
            // the offset -45°.
            float angle = Global.getCombatEngine().getTotalElapsedTime(false) * 20f + wing.getWingMembers().indexOf(ship) * 45f;
            expectedLocation = new Vector2f(carrier.getLocation());
            Vector2f offset = Misc.getUnitVectorAtDegreeAngle(angle);
            expectedLocation = Vector2f.add(expectedLocation, (Vector2f) offset.scale(getPatrolDistanceLimit() * 0.5f), null);
            expectedFacing = carrier.getFacing();
        }
        expectedSpeed = ship.getMaxSpeed() * 0.5f;
    }

    /**
     * Flies to the bay's landing point at full speed. Within 50 units it starts the landing
     * animation, and once that has finished it hands the ship to the bay.
     */
    private void executeReturningState() {
        // This branch is reached through advance whenever the wing or carrier is missing: the ship
        // chases any held target or circles.
        if (carrier == null || bay == null) {
            if (target != null) {
                expectedLocation = new Vector2f(target.getLocation());
                expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
                expectedSpeed = ship.getMaxSpeed();
            } else {
                // The circling point is 300 units from the ship's current position and turns 20°
                // per second, so the ship keeps chasing a point that moves with it.
                float angle = Global.getCombatEngine().getTotalElapsedTime(false) * 20f;
                Vector2f offset = Misc.getUnitVectorAtDegreeAngle(angle);
                expectedLocation = Vector2f.add(ship.getLocation(), (Vector2f) offset.scale(300f), null);
                expectedFacing = ship.getFacing();
                expectedSpeed = ship.getMaxSpeed() * 0.5f;
            }
            return;
        }

        expectedLocation = bay.getLandingLocation(carrier);
        expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), expectedLocation);
        expectedSpeed = ship.getMaxSpeed();

        float dist = Misc.getDistance(ship.getLocation(), expectedLocation);
        // The isLanding check means the animation is started only once.
        if (dist < 50f && !ship.isLanding()) {
            ship.beginLandingAnimation(carrier);
        }
        // bay.land is called only after the animation has started and finished.
        if (ship.isLanding() && ship.isFinishedLanding()) {
            bay.land(ship);
        }
    }

    /**
     * Uses the spec's attack run range directly, without the 800 floor. With a spec of 500 the
     * ship closes to 500, then executeAttackRun keeps it closing until it is within half the
     * threshold.
     */
    private void executeBomberAttack() {
        if (target == null) return;

        float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
        float attackRunRange = wing.getSpec().getAttackRunRange();

        if (dist > attackRunRange) {
            expectedLocation = new Vector2f(target.getLocation());
            expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
            expectedSpeed = ship.getMaxSpeed();
        } else {
            executeAttackRun(target);
        }
    }

    /**
     * Closes straight in until within the threshold, then switches to the attack run.
     */
    private void executeInterceptorAttack() {
        if (target == null) return;

        float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
        if (dist > getAttackRangeThreshold()) {
            expectedLocation = new Vector2f(target.getLocation());
            expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
            expectedSpeed = ship.getMaxSpeed();
        } else {
            executeAttackRun(target);
        }
    }

    /**
     * Facing always points at the target and speed is always full. Only the station point depends
     * on the tag and on distance.
     */
    private void executeFighterAttack() {
        if (target == null) return;

        float dist = Misc.getDistance(ship.getLocation(), target.getLocation());

        if (hasAttackAtAngle && target instanceof ShipAPI) {
            ShipAPI enemyShip = (ShipAPI) target;
            // With attack_at_an_angle against a ship, the goal is a point one threshold out from
            // the target, in the direction returned by HSIAIUtils.calculateAttackAngle.
            float attackAngle = HSIAIUtils.calculateAttackAngle(ship, enemyShip, 60f);
            Vector2f targetLoc = target.getLocation();
            Vector2f offset = Misc.getUnitVectorAtDegreeAngle(attackAngle);
            expectedLocation = Vector2f.add(targetLoc, (Vector2f) offset.scale(getAttackRangeThreshold()), null);
        } else {
            if (dist > getAttackRangeThreshold()) {
                expectedLocation = new Vector2f(target.getLocation());
            } else {
                // Inside the threshold the ship orbits at 0.8 times the threshold, a radius of 640
                // for 800, at 30° per second. The angle depends only on engine time, so every ship
                // using this branch aims at the same bearing from its target.
                float angle = Global.getCombatEngine().getTotalElapsedTime(false) * 30f;
                Vector2f offset = Misc.getUnitVectorAtDegreeAngle(angle);
                expectedLocation = Vector2f.add(target.getLocation(), (Vector2f) offset.scale(getAttackRangeThreshold() * 0.8f), null);
            }
        }

        expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
        expectedSpeed = ship.getMaxSpeed();
    }

    /**
     * A leader tagged leader_no_swarm keeps to one side of the target, and a wingman tagged
     * wingmen_no_swarm drops back to its formation slot while facing the target.
     */
    private void handleSwarmBehavior() {
        boolean isLeader = wing.isLeader(ship);

        if (isLeader && hasLeaderNoSwarm) {
            // The ±60° side is rolled once per ship, so the offset point holds its side. It
            // overrides whatever position the attack routine just set, at 1.2× the threshold (960
            // for 800).
            Vector2f offset = Misc.getUnitVectorAtDegreeAngle(Misc.getAngleInDegrees(ship.getLocation(), target.getLocation()) + noSwarmAngle);
            expectedLocation = Vector2f.add(target.getLocation(), (Vector2f) offset.scale(getAttackRangeThreshold() * 1.2f), null);
        } else if (!isLeader && hasWingmenNoSwarm) {
            followLeaderWithAttack();
        }
    }

    /**
     * Invalid targets are dropped first. A wingman with no target then adopts the custom
     * MANEUVER_TARGET value from its leader's AI flags, if that value is a combat entity, and
     * leaders wait for pickTarget in SEARCH.
     */
    private void updateTarget() {
        if (target != null && !isTargetValid(target)) {
            target = null;
        }

        if (!wing.isLeader(ship) && target == null) {
            Object maneuverTarget = wing.getLeader().getShipAI().getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
            if (maneuverTarget instanceof CombatEntityAPI) {
                target = (CombatEntityAPI) maneuverTarget;
            }
        }
    }

    /**
     * Chooses a target by wing role within the wing's range and stores any result in this ship's
     * MANEUVER_TARGET flag for 1 second, where wingmen can read it.
     */
    private void pickTarget() {
        float range = wing.getRange();

        if (carrier == null) {
            target = pickFighterTarget(null, 10000f);
            return;
        }

        switch (wing.getRole()) {
            case INTERCEPTOR:
                target = pickInterceptorTarget(carrier, range);
                break;
            case BOMBER:
                target = pickBomberTarget(carrier, range);
                break;
            case SUPPORT:
                target = pickSupportTarget(carrier);
                break;
            default:
                target = pickFighterTarget(carrier, range);
                break;
        }

        if (target != null) {
            flags.setFlag(ShipwideAIFlags.AIFlags.MANEUVER_TARGET, 1f, target);
        }
    }

    /**
     * Prefers enemy fighters that lead a wing or have no wing, weighted by 10 minus hull-size
     * ordinal and boosted 1.5 times for bomber wings. A fighter with ordinal 1 weighs 9, or 13.5
     * if it is a bomber. If there are none, it falls back to non-fighters.
     */
    private CombatEntityAPI pickInterceptorTarget(ShipAPI carrier, float range) {
        WeightedRandomPicker<CombatEntityAPI> picker = new WeightedRandomPicker<>();

        for (ShipAPI enemy : AIUtils.getNearbyEnemies(ship, range)) {
            if (!enemy.isFighter()) continue;
            if (enemy.getWing() == null || enemy.getWing().getLeader() == enemy) {
                float score = 10f - enemy.getHullSize().ordinal();
                if (enemy.getWing() != null && enemy.getWing().getRole() == WingRole.BOMBER) {
                    score *= 1.5f;
                }
                picker.add(enemy, score);
            }
        }

        if (picker.isEmpty()) {
            for (ShipAPI enemy : AIUtils.getNearbyEnemies(ship, range)) {
                if (enemy.isFighter()) continue;
                float score = 10f - enemy.getHullSize().ordinal();
                picker.add(enemy, score);
            }
        }

        return picker.isEmpty() ? null : picker.pick();
    }

    /**
     * Takes only non-fighters, weighted by hull-size ordinal plus 1, so ordinal 5 (weight 6) is
     * twice as likely as ordinal 2 (weight 3).
     */
    private CombatEntityAPI pickBomberTarget(ShipAPI carrier, float range) {
        WeightedRandomPicker<CombatEntityAPI> picker = new WeightedRandomPicker<>();

        for (ShipAPI enemy : AIUtils.getNearbyEnemies(ship, range)) {
            if (enemy.isFighter()) continue;
            float score = enemy.getHullSize().ordinal() + 1f;
            picker.add(enemy, score);
        }

        return picker.isEmpty() ? null : picker.pick();
    }

    /**
     * Always null, so a support wing holds no target of its own.
     */
    private CombatEntityAPI pickSupportTarget(ShipAPI carrier) {
        // Support wings take no attack target, not even their carrier: with none, updateState
        // sends them to PATROL around the carrier.
        return null;
    }

    /**
     * Takes every enemy in range, fighters included, weighted by 10 minus ordinal, which favours
     * low ordinals: ordinal 1 weighs 9 and ordinal 5 weighs 5.
     */
    private CombatEntityAPI pickFighterTarget(ShipAPI carrier, float range) {
        WeightedRandomPicker<CombatEntityAPI> picker = new WeightedRandomPicker<>();

        for (ShipAPI enemy : AIUtils.getNearbyEnemies(ship, range)) {
            float score = 10f - enemy.getHullSize().ordinal();
            picker.add(enemy, score);
        }

        return picker.isEmpty() ? null : picker.pick();
    }

    /**
     * Places each member on an arc beside the carrier at carrier facing + 30 + 120·index/size
     * degrees and a distance of radius + 50 + 40·index. For example, index 1 of 3, facing 90 and
     * radius 100 give 160° and a distance of 190.
     */
    private void calculatePatrolPosition() {
        if (carrier == null) return;

        expectedLocation = new Vector2f(carrier.getLocation());
        expectedFacing = carrier.getFacing();

        int memberIndex = wing.getWingMembers().indexOf(ship);
        // Without the float cast this would be integer division, which is 0 for every member.
        float angleOffset = 30f + (120f * ((float) memberIndex / wing.getWingMembers().size()));

        Vector2f offset = Misc.getUnitVectorAtDegreeAngle(Misc.normalizeAngle(carrier.getFacing() + angleOffset));
        float distance = carrier.getCollisionRadius() + 50f + (memberIndex * 40f);
        expectedLocation = Vector2f.add(expectedLocation, (Vector2f) offset.scale(distance), null);

        expectedSpeed = ship.getMaxSpeed() * 0.5f;
    }

    /**
     * Takes the formation slot from HSIAIUtils for this member's index. With match_leader_facing
     * the ship copies the leader's heading, otherwise it faces the leader itself. With no leader
     * it falls back to the carrier slot.
     */
    private void followLeaderPosition() {
        ShipAPI leader = wing.getLeader();
        if (leader == null) {
            calculatePatrolPosition();
            return;
        }

        int memberIndex = wing.getWingMembers().indexOf(ship);
        HSIAIUtils.FormationType formation = HSIAIUtils.getFormationType(wing);

        expectedLocation = HSIAIUtils.getFormationOffset(leader, memberIndex, formation, FORMATION_SPACING);

        if (hasMatchLeaderFacing) {
            expectedFacing = leader.getFacing();
        } else {
            expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), leader.getLocation());
        }

        expectedSpeed = ship.getMaxSpeed();
    }

    /**
     * Same formation slot, but the ship faces the target. A missing target or leader falls back to
     * followLeaderPosition.
     */
    private void followLeaderWithAttack() {
        if (target == null) {
            followLeaderPosition();
            return;
        }

        ShipAPI leader = wing.getLeader();
        if (leader == null) {
            followLeaderPosition();
            return;
        }

        int memberIndex = wing.getWingMembers().indexOf(ship);
        HSIAIUtils.FormationType formation = HSIAIUtils.getFormationType(wing);

        expectedLocation = HSIAIUtils.getFormationOffset(leader, memberIndex, formation, FORMATION_SPACING);
        expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
        expectedSpeed = ship.getMaxSpeed();
    }

    /**
     * Beyond half the threshold the ship closes straight in. Inside it, the ship orbits the target
     * at 0.6 times the threshold, turning 45° per second, at 70% speed, and fires. With a
     * threshold of 800 it closes to 400 and then orbits at 480.
     */
    private void executeAttackRun(CombatEntityAPI target) {
        if (target == null) return;

        float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
        if (dist > getAttackRangeThreshold() * 0.5f) {
            expectedLocation = new Vector2f(target.getLocation());
            expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
            expectedSpeed = ship.getMaxSpeed();
        } else {
            float angle = Global.getCombatEngine().getTotalElapsedTime(false) * 45f;
            Vector2f offset = Misc.getUnitVectorAtDegreeAngle(angle);
            expectedLocation = Vector2f.add(target.getLocation(), (Vector2f) offset.scale(getAttackRangeThreshold() * 0.6f), null);
            expectedFacing = Misc.getAngleInDegrees(ship.getLocation(), target.getLocation());
            expectedSpeed = ship.getMaxSpeed() * 0.7f;
            fireWeapons();
        }
    }

    /**
     * The PID controllers handle moving and turning. An extra accelerate command is given only
     * when the ship is more than 50 units from its goal, and the engine flame is always shown.
     */
    private void executeManeuver() {
        positionController.move(expectedLocation, ship);
        facingController.rotate(expectedFacing, ship);

        float dist = Misc.getDistance(ship.getLocation(), expectedLocation);
        if (dist > 50f) {
            ship.giveCommand(ShipCommand.ACCELERATE, null, 0);
        }
        ship.getEngineController().forceShowAccelerating();
    }

    /**
     * Gives one FIRE command per weapon group index, aimed at the target's current location.
     */
    private void fireWeapons() {
        if (target == null) return;

        List<WeaponGroupAPI> weaponGroups = ship.getWeaponGroupsCopy();
        int groupIndex = 0;
        for (WeaponGroupAPI group : weaponGroups) {
            ship.giveCommand(ShipCommand.FIRE, target.getLocation(), groupIndex);
            groupIndex++;
        }
    }

    private boolean isPullBackOrdered() {
        return carrier != null && carrier.isPullBackFighters();
    }

    /**
     * Returns false whenever there is no carrier. Otherwise HSIAIUtils.needsReturnToCarrier
     * decides.
     */
    private boolean shouldReturn() {
        if (carrier == null) return false;
        return HSIAIUtils.needsReturnToCarrier(ship);
    }

    /**
     * Uses the smaller of 1.2 times the longest non-decorative usable weapon range and 1.5 times
     * the threshold. A 500-range weapon gives min(600, 1200) = 600. With no usable weapons the
     * limit is 0, so APPROACH never turns into ATTACK.
     */
    private boolean isInAttackRange() {
        if (target == null) return false;

        float dist = Misc.getDistance(ship.getLocation(), target.getLocation());
        float maxRange = 0f;
        for (WeaponAPI weapon : ship.getUsableWeapons()) {
            if (!weapon.isDecorative() && weapon.getRange() > maxRange) {
                maxRange = weapon.getRange();
            }
        }

        return dist < Math.min(maxRange * 1.2f, getAttackRangeThreshold() * 1.5f);
    }

    /**
     * A ship must be alive, not a hulk and in play. Any other entity must be in play and not
     * expired.
     */
    private boolean isTargetValid(CombatEntityAPI target) {
        if (target == null) return false;
        if (target instanceof ShipAPI) {
            ShipAPI targetShip = (ShipAPI) target;
            return targetShip.isAlive() && !targetShip.isHulk() && Global.getCombatEngine().isEntityInPlay(target);
        }
        return Global.getCombatEngine().isEntityInPlay(target) && !target.isExpired();
    }

    /**
     * The leader has reformed on the tick of its regroup timer. A wingman has reformed within 400
     * units of the leader, or at once if there is no leader.
     */
    private boolean hasReformed() {
        if (wing.isLeader(ship)) {
            return regroupTimer.intervalElapsed();
        } else {
            ShipAPI leader = wing.getLeader();
            if (leader == null) return true;
            float dist = Misc.getDistance(ship.getLocation(), leader.getLocation());
            return dist < REGROUP_DISTANCE * 2f;
        }
    }

    /**
     * Checks every member except this ship against 400 units from the leader. It returns true when
     * there is no leader or no other member.
     */
    private boolean areAllWingmenInPosition() {
        ShipAPI leader = wing.getLeader();
        if (leader == null) return true;

        for (ShipAPI member : wing.getWingMembers()) {
            if (member == ship) continue;
            float dist = Misc.getDistance(member.getLocation(), leader.getLocation());
            if (dist > REGROUP_DISTANCE * 2f) {
                return false;
            }
        }
        return true;
    }

    /**
     * All three role checks return false when there is no wing.
     */
    private boolean isSupportWing() {
        return wing != null && wing.getRole() == WingRole.SUPPORT;
    }

    private boolean isBomberWing() {
        return wing != null && wing.getRole() == WingRole.BOMBER;
    }

    private boolean isInterceptorWing() {
        return wing != null && wing.getRole() == WingRole.INTERCEPTOR;
    }

    /**
     * Sets the state directly, bypassing switchToState, so no entry actions run and previousState
     * is left unchanged.
     */
    @Override
    public void forceCircumstanceEvaluation() {
        target = null;
        state = WingState.SEARCH;
    }

    /**
     * Refit is requested under exactly the same condition that forces RETURNING.
     */
    @Override
    public boolean needsRefit() {
        return shouldReturn();
    }
}
