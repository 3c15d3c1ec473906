/*
 * Turns a ship into the controller of a cloud of drone ships that orbit it, with the ship's hull
 * points standing for the whole cloud. On ship creation the hull mod turns off the mother ship's
 * collision, then stores a FearCloudManager in the ship's custom data and registers it as a
 * listener. On the first unpaused advance the manager spawns the drones from a variant and binds
 * each one to a pooled ParticleData record. Every control interval it steers each drone toward a
 * point on a tilted ellipse around the mother, blended toward an ellipse spanning the mother and
 * an attack target. Drone state is mirrored into BoxUtil instance data when shaders and TBO are
 * available. When the mother leaves play or every drone dies, cleanup removes the drones, the
 * render entity, the custom data and the listener.
 */
package org.soltelix.HaloDynamics.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.HullDamageAboutToBeTakenListener;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.boxutil.base.BaseControlData;
import org.boxutil.base.api.InstanceDataAPI;
import org.boxutil.base.api.InstanceRenderAPI;
import org.boxutil.base.api.RenderDataAPI;
import org.boxutil.config.BoxConfigs;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.attribute.Instance2Data;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

/**
 * 恐惧之云母船控制器。
 *
 * <p>母船本身不参与碰撞，生命值由其粒子舰汇总。粒子舰围绕母船形成轨道：
 * 无有效敌意目标时使用倾斜椭圆；锁定敌意目标后，轨道以母船和目标为焦点。</p>
 *
 * <p>其他脚本可调用 {@code orderNormal}、{@code orderAttack} 和 {@code useAutomaticTargeting}，
 * 并读取 {@code getMovementMode}、{@code getAttackTarget}、
 * {@code getActiveParticleCount}。</p>
 */
@SuppressWarnings("unchecked")
public class HSIFearCloudController extends BaseHullMod {
    /**
     * Used both to spawn the drones and, through isParticleVariant, to stop the hull mod from
     * building a cloud on a drone.
     */
    public static final String PARTICLE_VARIANT_ID = "HSI_FearCloudParticle_variant";

    /** 固定粒子数量。 */
    public static final int PARTICLE_COUNT = 100;
    /** 粒子控制更新间隔。中间时刻使用速度做运动预测。 */
    public static final float CONTROL_UPDATE_INTERVAL = 0.125f;
    /**
     * Caps the time one control tick integrates. After a 0.5 s stall only 0.35 s of phase advance
     * and blend step is applied, so drones do not jump far along their orbits.
     */
    public static final float MAX_CONTROL_ELAPSED = 0.35f;
    /**
     * Collision class given to each drone, so the drones are what gets hit while the mother has
     * none.
     */
    public static final CollisionClass PARTICLE_COLLISION_CLASS = CollisionClass.SHIP;
    /**
     * Layer of the BoxUtil sprite entity that draws the drones.
     */
    public static final CombatEngineLayers PARTICLE_RENDER_LAYER = CombatEngineLayers.ABOVE_SHIPS_LAYER;

    /** 粒子生成在相对母船碰撞半径的椭圆轨道范围内。 */
    public static final float NORMAL_MAJOR_EXTRA_MIN = 120f;
    /**
     * With a mother collision radius of 100, normal major radii fall between 220 and 460.
     */
    public static final float NORMAL_MAJOR_EXTRA_MAX = 360f;
    /**
     * Minor radius is the major radius times a ratio in this range, floored at the collision
     * radius plus 40.
     */
    public static final float NORMAL_MINOR_RATIO_MIN = 0.42f;
    public static final float NORMAL_MINOR_RATIO_MAX = 0.82f;
    /**
     * Angular speeds are in degrees per second and are converted to radians in the ParticleData
     * constructor.
     */
    public static final float ANGULAR_SPEED_MIN = 16f;
    public static final float ANGULAR_SPEED_MAX = 34f;
    /**
     * Margin added to the attack ellipse's major radius beyond the focus half-distance and the
     * larger collision radius.
     */
    public static final float ATTACK_MARGIN_MIN = 100f;
    public static final float ATTACK_MARGIN_MAX = 280f;
    /**
     * Floor for the attack ellipse's minor radius, so the orbit stays open when the foci are far
     * apart.
     */
    public static final float ATTACK_MINOR_MIN = 100f;
    /** 正常轨道与攻击轨道之间的切换时间。 */
    public static final float MODE_TRANSITION_TIME = 1.25f;
    /** 渲染实例计时器的生命。 */
    public static final float RENDER_INSTANCE_LIFETIME = 2f;
    /** 上报给引擎的速度上限。 */
    public static final float MAX_REPORTED_PARTICLE_SPEED = 2500f;
    /** 位置误差驱动的轨道校正频率。 */
    public static final float ORBIT_RESPONSE_FREQUENCY = 3f;
    /**
     * At this cap and a 0.125 s interval, one tick can change a drone's velocity by at most 225
     * units per second.
     */
    public static final float MAX_PARTICLE_ACCELERATION = 1800f;
    /**
     * Kept squared so the speed check compares squared lengths without a square root.
     */
    private static final float MAX_REPORTED_PARTICLE_SPEED_SQUARED =
            MAX_REPORTED_PARTICLE_SPEED * MAX_REPORTED_PARTICLE_SPEED;
    /**
     * Squared for the same reason as the speed cap.
     */
    private static final float MAX_PARTICLE_ACCELERATION_SQUARED =
            MAX_PARTICLE_ACCELERATION * MAX_PARTICLE_ACCELERATION;

    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    /**
     * The class name is appended to the prefix to keep the custom-data key distinct from other
     * entries on the ship.
     */
    private static final String MANAGER_KEY =
            "HSI_FearCloudController_Manager_" + HSIFearCloudController.class.getName();

    /** 母船的当前移动模式。 */
    public enum MovementMode {
        /**
         * NORMAL orbits the tilted ellipse around the mother; ATTACK blends toward the ellipse
         * whose foci are the mother and the target.
         */
        NORMAL,
        ATTACK
    }

    @Override
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {
        // Drone ships carry the same variant, so skipping them keeps drones from spawning clouds
        // of their own.
        if (ship == null || isParticleVariant(ship)) return;

        // 母船只作为控制器和生命值容器存在，不应与舰船或拦截弹碰撞。
        ship.setCollisionClass(CollisionClass.NONE);

        Object existing = ship.getCustomData().get(MANAGER_KEY);
        // A manager already present means the ship was set up before; a second one would add a
        // second listener.
        if (existing instanceof FearCloudManager) return;

        // The manager is stored in custom data so getManager can find it, and added as a listener
        // so it receives advance and damage callbacks.
        FearCloudManager manager = new FearCloudManager(ship);
        ship.setCustomData(MANAGER_KEY, manager);
        ship.addListener(manager);
    }

    /**
     * Returns null for a null ship, for a ship without the hull mod, and after cleanup has removed
     * the key.
     */
    public static FearCloudManager getManager(ShipAPI motherShip) {
        if (motherShip == null) return null;
        Object data = motherShip.getCustomData().get(MANAGER_KEY);
        return data instanceof FearCloudManager ? (FearCloudManager) data : null;
    }

    /**
     * Turns off automatic targeting. A null target switches the cloud back to NORMAL; does nothing
     * when the ship has no manager.
     */
    public static void orderAttack(ShipAPI motherShip, ShipAPI target) {
        FearCloudManager manager = getManager(motherShip);
        if (manager != null) manager.setAttackTarget(target);
    }

    /**
     * Turns off automatic targeting and clears the attack target.
     */
    public static void orderNormal(ShipAPI motherShip) {
        FearCloudManager manager = getManager(motherShip);
        if (manager != null) manager.setMovementMode(MovementMode.NORMAL);
    }

    /**
     * The next control tick takes the mother ship's current ship target, or NORMAL if it is not
     * valid.
     */
    public static void useAutomaticTargeting(ShipAPI motherShip) {
        FearCloudManager manager = getManager(motherShip);
        if (manager != null) manager.setAutomaticTargeting(true);
    }

    /**
     * A ship with a null variant is treated as a mother ship.
     */
    private static boolean isParticleVariant(ShipAPI ship) {
        return ship.getVariant() != null
                && PARTICLE_VARIANT_ID.equals(ship.getVariant().getHullVariantId());
    }

    /**
     * 记录的是各粒子生成时的椭圆轨道。母船与敌船在战斗中持续移动，
     * 椭圆中心和攻击轨道在每次控制更新时重新计算。
     */
    private static class ParticleData {
        /**
         * Null while the record sits in the free pool.
         */
        private ShipAPI ship = null;
        /**
         * This instance stays in the manager's renderInstances list; only its position in the list
         * changes.
         */
        private final Instance2Data renderData = new Instance2Data();
        /**
         * At least 1 while bound and 0 when unbound; summed into the manager's total maximum hull
         * points.
         */
        private float maxHitpoints = 0f;

        /**
         * Orbit angle in radians, advanced each control tick by angularVelocity times the elapsed
         * time.
         */
        private float phase;
        /**
         * Signed radians per second; the sign sets the direction around the orbit.
         */
        private final float angularVelocity;
        private final float normalMajorRadius;
        private final float normalMinorRadius;
        /**
         * Cosine and sine of the tilt angle, stored once to rotate the ellipse's local offsets
         * into world space.
         */
        private final float normalTiltCos;
        private final float normalTiltSin;
        /**
         * Random per drone so attack orbits spread out instead of stacking on one path.
         */
        private final float attackMargin;
        /**
         * Multiplies the attack minor radius before the ATTACK_MINOR_MIN floor is applied.
         */
        private final float attackMinorScale;

        /**
         * Scratch outputs of calculateDesiredOrbitPosition for the current and predicted time,
         * read by planParticleVelocity.
         */
        private float desiredCurrentX = 0f;
        private float desiredCurrentY = 0f;
        private float desiredFutureX = 0f;
        private float desiredFutureY = 0f;

        /**
         * Spreads drones evenly by index, then randomizes direction, speed, ellipse size and tilt
         * from the shared seeded Random.
         */
        private ParticleData(int index, int count, float motherCollisionRadius, Random random) {
            // Index 25 of 100 gives π/2 before a jitter of ±0.08 rad; max(1, count) avoids
            // division by zero.
            float evenPhase = TWO_PI * index / Math.max(1, count);
            phase = evenPhase + randomRange(random, -0.08f, 0.08f);
            // About half of the drones orbit clockwise and half counterclockwise.
            float direction = random.nextBoolean() ? 1f : -1f;
            angularVelocity = randomRange(random, ANGULAR_SPEED_MIN, ANGULAR_SPEED_MAX)
                    * DEG_TO_RAD * direction;

            // 以母船碰撞半径为参考生成椭圆轨道。
            normalMajorRadius = motherCollisionRadius
                    + randomRange(random, NORMAL_MAJOR_EXTRA_MIN, NORMAL_MAJOR_EXTRA_MAX);
            // With radius 100 and major 220, a 0.42 ratio gives 92.4, which the floor raises to
            // 140.
            normalMinorRadius = Math.max(
                    motherCollisionRadius + 40f,
                    normalMajorRadius * randomRange(random, NORMAL_MINOR_RATIO_MIN, NORMAL_MINOR_RATIO_MAX));
            // A tilt drawn from the full circle points each drone's ellipse in its own direction.
            float tilt = randomRange(random, 0f, TWO_PI);
            normalTiltCos = (float) Math.cos(tilt);
            normalTiltSin = (float) Math.sin(tilt);

            attackMargin = randomRange(random, ATTACK_MARGIN_MIN, ATTACK_MARGIN_MAX);
            attackMinorScale = randomRange(random, 0.72f, 1.08f);

            // 渲染实例初始隐藏，绑定粒子后再显示。
            renderData.setScaleAll(1f);
            renderData.setFacing(0f);
            renderData.setTurnRate(0f);
            renderData.setAlpha(0f);
            renderData.setTimer(0f, RENDER_INSTANCE_LIFETIME, 0f);
        }

        /**
         * The ship must be non-null; maxHitpoints is taken now and later added to the mother's
         * total.
         */
        private void bind(ShipAPI ship) {
            this.ship = ship;
            this.maxHitpoints = Math.max(1f, ship.getMaxHitpoints());
            renderData.setAlpha(1f);
        }

        /**
         * Velocity and alpha are zeroed so a pooled instance draws nothing and drifts nowhere.
         */
        private void unbind() {
            ship = null;
            maxHitpoints = 0f;
            renderData.setVelocity(0f, 0f);
            renderData.setAlpha(0f);
        }
    }

    /**
     * 缓存当前时刻和预测时刻的轨道中心。
     * 这样所有粒子可复用同一次母船/敌船位置计算结果。
     */
    private static class OrbitFrame {
        /**
         * Mother position extrapolated by the prediction time, not its raw location.
         */
        private float motherX;
        private float motherY;

        /**
         * False when no valid attack target was passed; the attack fields then hold neutral
         * values.
         */
        private boolean hasAttackTarget;
        private float attackCenterX;
        private float attackCenterY;
        /**
         * Unit vector from the mother to the target, used as the attack ellipse's major axis.
         */
        private float attackBasisX;
        private float attackBasisY;
        /**
         * Half the distance between the foci, which are the mother and the target.
         */
        private float focusHalfDistance;
        /**
         * The larger of the two collision radii, added so the ellipse passes outside both hulls.
         */
        private float attackClearance;

        /**
         * Called with prediction time 0 for the current frame and CONTROL_UPDATE_INTERVAL for the
         * predicted one, extrapolating each ship linearly as location plus velocity times time.
         */
        private void update(ShipAPI motherShip, ShipAPI target, float predictionTime) {
            motherX = motherShip.getLocation().x + motherShip.getVelocity().x * predictionTime;
            motherY = motherShip.getLocation().y + motherShip.getVelocity().y * predictionTime;
            hasAttackTarget = target != null;

            // Without a target the frame collapses onto the mother with the x axis as basis, so
            // reads of the attack fields stay finite.
            if (target == null) {
                attackCenterX = motherX;
                attackCenterY = motherY;
                attackBasisX = 1f;
                attackBasisY = 0f;
                focusHalfDistance = 0f;
                attackClearance = 0f;
                return;
            }

            float targetX = target.getLocation().x + target.getVelocity().x * predictionTime;
            float targetY = target.getLocation().y + target.getVelocity().y * predictionTime;
            float dx = targetX - motherX;
            float dy = targetY - motherY;
            float distanceSquared = dx * dx + dy * dy;

            // Mother at (0,0) and target at (600,0) give center (300,0), basis (1,0) and
            // half-distance 300.
            attackCenterX = (motherX + targetX) * 0.5f;
            attackCenterY = (motherY + targetY) * 0.5f;
            // Coincident ships would divide by zero, so the x axis and a zero half-distance are
            // used instead.
            if (distanceSquared > 0.0001f) {
                float distance = (float) Math.sqrt(distanceSquared);
                attackBasisX = dx / distance;
                attackBasisY = dy / distance;
                focusHalfDistance = distance * 0.5f;
            } else {
                attackBasisX = 1f;
                attackBasisY = 0f;
                focusHalfDistance = 0f;
            }

            attackClearance = Math.max(motherShip.getCollisionRadius(), target.getCollisionRadius());
        }
    }

    /**
     * Connects the manager's state to the BoxUtil sprite entity. Instance data, rendering count
     * and removal all come from the manager.
     */
    private static class FearCloudRenderControlData extends BaseControlData {
        private final FearCloudManager manager;

        private FearCloudRenderControlData(FearCloudManager manager) {
            this.manager = manager;
        }

        @Override
        public void controlInit(RenderDataAPI renderEntity) {
            if (!(renderEntity instanceof InstanceRenderAPI)) return;
            InstanceRenderAPI instance = (InstanceRenderAPI) renderEntity;

            instance.setUseInstanceData2D();
            instance.setUseNormalFormatFloatInstanceData();
            instance.setInstanceData(manager.renderInstances);
            instance.setRenderingCount(manager.activeParticleCount);
            instance.setAlwaysRefreshInstanceData(true);
            manager.renderDataDirty = true;
        }

        @Override
        public void controlAdvance(RenderDataAPI renderEntity, float amount) {
            // Uploads only when something changed. The dirty flag clears only when
            // submitInstanceData returns 0, so a non-zero result is retried next frame.
            if (!manager.renderDataDirty || !(renderEntity instanceof InstanceRenderAPI)) return;
            InstanceRenderAPI instance = (InstanceRenderAPI) renderEntity;
            instance.setRenderingCount(manager.activeParticleCount);
            // With no active drones nothing is uploaded, and the flag stays set.
            if (manager.activeParticleCount > 0) {
                instance.setInstanceDataRefreshIndex(0);
                instance.setInstanceDataRefreshSize(manager.activeParticleCount);
                if (instance.submitInstanceData() == 0) {
                    manager.renderDataDirty = false;
                }
            }
        }

        @Override
        public boolean controlCanRenderNow(RenderDataAPI renderEntity) {
            // Drawing stops once cleanup has run, when no drones remain, or when shaders or TBO
            // are unavailable.
            return !manager.cleanedUp
                    && manager.activeParticleCount > 0
                    && BoxConfigs.isShaderEnable()
                    && BoxConfigs.isTBOSupported();
        }

        @Override
        public boolean controlRemoveBasedTimer(RenderDataAPI renderEntity) {
            // 实体的移除由 controlIsDone 决定。
            return false;
        }

        @Override
        public boolean controlAlphaBasedTimer(RenderDataAPI renderEntity) {
            // Alpha is set per instance by the manager, not driven by the entity's timer.
            return false;
        }

        @Override
        public boolean controlIsDone(RenderDataAPI renderEntity) {
            // The entity finishes once the manager has cleaned up.
            return manager.cleanedUp;
        }
    }

    /**
     * 每艘母舰一个管理器。
     * <ul>
     *   <li>{@link #setMovementMode(MovementMode)} 和 {@link #setAttackTarget(ShipAPI)} 覆盖自动目标。</li>
     *   <li>{@link #setAutomaticTargeting(boolean)} 恢复以母船当前舰船目标为准的自动选敌。</li>
     * </ul>
     */
    public static class FearCloudManager implements AdvanceableListener, HullDamageAboutToBeTakenListener {
        private final ShipAPI motherShip;
        /**
         * Active records fill indices below activeParticleCount. Acquire and release move one
         * record at a time between this stack and freeParticles.
         */
        private final ParticleData[] activeParticles = new ParticleData[PARTICLE_COUNT];
        /**
         * Free records fill indices below freeParticleCount; the constructor fills all
         * PARTICLE_COUNT slots.
         */
        private final ParticleData[] freeParticles = new ParticleData[PARTICLE_COUNT];
        /**
         * Shared with the render entity. Its first activeParticleCount entries are kept in the
         * same order as activeParticles.
         */
        private final List<InstanceDataAPI> renderInstances = new ArrayList<>(PARTICLE_COUNT);
        /**
         * Seeded per mother ship, so one cloud's random draws are reproducible from its seed.
         */
        private final Random random;

        private int activeParticleCount = 0;
        private int freeParticleCount = 0;
        private float totalParticleMaxHitpoints = 0f;
        /**
         * Reset to 0 after the spawn tick, so regular ticks start counting from spawn.
         */
        private float controlElapsed = CONTROL_UPDATE_INTERVAL;
        /**
         * Set before any spawn work, so a failed spawn is not retried every frame.
         */
        private boolean spawnAttempted = false;
        /**
         * Once true, advance, rendering and the damage listener all stand down.
         */
        private boolean cleanedUp = false;

        private boolean automaticTargeting = true;
        private MovementMode requestedMode = MovementMode.NORMAL;
        private ShipAPI attackTarget = null;
        /**
         * Weight from 0 to 1 of the attack ellipse in the desired position. Reset to 0 when the
         * attack target changes.
         */
        private float attackBlend = 0f;

        private SpriteEntity renderEntity = null;
        private boolean renderDataDirty = false;
        /**
         * Tracks whether the sprite entity is drawing, so drone visibility is only switched when
         * that state changes.
         */
        private boolean boxRenderingActive = false;
        /**
         * Two frames reused every tick, so no objects are allocated while steering.
         */
        private final OrbitFrame currentOrbitFrame = new OrbitFrame();
        private final OrbitFrame futureOrbitFrame = new OrbitFrame();

        public FearCloudManager(ShipAPI motherShip) {
            this.motherShip = motherShip;
            // The identity hash fills the high 32 bits and the facing bits are XORed into the low
            // bits, mixing both into the seed.
            long seed = ((long) System.identityHashCode(motherShip) << 32)
                    ^ Float.floatToIntBits(motherShip.getFacing());
            this.random = new Random(seed);

            // Every record is built up front and pushed onto the free stack, so the record from
            // the last index is acquired first.
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                ParticleData data = new ParticleData(i, PARTICLE_COUNT, motherShip.getCollisionRadius(), random);
                freeParticles[freeParticleCount++] = data;
                renderInstances.add(data.renderData);
            }
        }

        /**
         * Returns the requested mode; the orbit may still be partway through its blend.
         */
        public MovementMode getMovementMode() {
            return requestedMode;
        }

        public ShipAPI getAttackTarget() {
            return attackTarget;
        }

        public int getActiveParticleCount() {
            return activeParticleCount;
        }

        public boolean isAutomaticTargeting() {
            return automaticTargeting;
        }

        /**
         * ATTACK without a target keeps whatever target is set. With none, the next tick's
         * updateAutomaticTarget finds it invalid and reverts to NORMAL.
         */
        public void setMovementMode(MovementMode mode) {
            automaticTargeting = false;
            requestedMode = mode == null ? MovementMode.NORMAL : mode;
            if (requestedMode == MovementMode.NORMAL) attackTarget = null;
        }

        public void setAttackTarget(ShipAPI target) {
            automaticTargeting = false;
            // Reissuing the same target keeps the blend progress; a new target restarts the
            // transition from 0.
            if (attackTarget != target) attackBlend = 0f;
            attackTarget = target;
            requestedMode = target == null ? MovementMode.NORMAL : MovementMode.ATTACK;
        }

        /**
         * Passing false freezes the current target and mode as a manual order.
         */
        public void setAutomaticTargeting(boolean automaticTargeting) {
            this.automaticTargeting = automaticTargeting;
        }

        @Override
        public void advance(float amount) {
            CombatEngineAPI engine = Global.getCombatEngine();
            if (cleanedUp || engine == null || engine.isPaused()) return;

            if (!isMotherValid(engine)) {
                cleanup(engine);
                return;
            }

            if (!spawnAttempted) spawnParticles(engine);
            if (activeParticleCount <= 0) return;

            refreshMotherHitpoints();
            controlElapsed += amount;
            // At 60 frames per second, ticks come about every eight frames, once 0.133 s has built
            // up.
            if (controlElapsed < CONTROL_UPDATE_INTERVAL) return;

            float elapsed = Math.min(controlElapsed, MAX_CONTROL_ELAPSED);
            controlElapsed = 0f;
            runControlTick(elapsed, engine);
        }

        @Override
        public boolean notifyAboutToTakeHullDamage(Object param, ShipAPI ship, Vector2f point, float damageAmount) {
            // 粒子存活时母船不直接承受船体伤害，其生命值由粒子汇总。
            return !cleanedUp && ship == motherShip && activeParticleCount > 0;
        }

        /**
         * The mother is valid while in play, alive and not a hulk; otherwise advance cleans up.
         */
        private boolean isMotherValid(CombatEngineAPI engine) {
            return engine.isEntityInPlay(motherShip)
                    && motherShip.isAlive()
                    && !motherShip.isHulk();
        }

        /**
         * Spawns up to PARTICLE_COUNT drones from the variant, gives each a pooled record and an
         * orbit, then sets up rendering and runs one tick.
         */
        private void spawnParticles(CombatEngineAPI engine) {
            spawnAttempted = true;

            ShipVariantAPI template;
            try {
                template = Global.getSettings().getVariant(PARTICLE_VARIANT_ID);
            } catch (RuntimeException ex) {
                Global.getLogger(HSIFearCloudController.class)
                        .warn("Unable to load fear cloud particle variant '" + PARTICLE_VARIANT_ID + "': "
                                + ex.getMessage());
                return;
            }
            // Failure is only logged; with no active drones, advance returns early on every later
            // frame.
            if (template == null) {
                Global.getLogger(HSIFearCloudController.class)
                        .warn("Fear cloud particle variant is missing: " + PARTICLE_VARIANT_ID);
                return;
            }

            // A mother at 3000 of 6000 hull gives 0.5, so each drone starts at half its own
            // maximum.
            float originalMotherMax = Math.max(1f, motherShip.getMaxHitpoints());
            float motherHullFraction = clamp(motherShip.getHitpoints() / originalMotherMax, 0f, 1f);
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                ShipAPI particle = createParticle(engine, template, i, motherHullFraction);
                // A drone that fails to create is skipped, and the loop tries the next index.
                if (particle == null) continue;
                ParticleData data = acquireParticleData(particle);
                // With no free record left, the new drone is removed and spawning stops.
                if (data == null) {
                    engine.removeEntity(particle);
                    break;
                }
                // Placed on its orbit before entering the engine, so it never appears at the
                // mother's center.
                initializeParticleOnOrbit(data);
                engine.addEntity(particle);
                // The AI is cleared again after the drone enters the engine, so only this manager
                // steers it.
                particle.setShipAI(null);
                totalParticleMaxHitpoints += data.maxHitpoints;
            }

            // Rendering and the first tick need at least one drone.
            if (activeParticleCount <= 0) return;
            initializeRendering(template);
            // An elapsed time of 0 plans velocities without moving phases or the blend.
            runControlTick(0f, engine);
            controlElapsed = 0f;
        }

        /**
         * Clones the template so each drone gets its own variant, and copies the mother's side and
         * motion. Returns null on failure.
         */
        private ShipAPI createParticle(CombatEngineAPI engine, ShipVariantAPI template, int index,
                                       float motherHullFraction) {
            ShipAPI particle;
            try {
                particle = engine.createFXDrone(template.clone());
            } catch (RuntimeException ex) {
                Global.getLogger(HSIFearCloudController.class)
                        .warn("Unable to create fear cloud particle " + index + ": " + ex.getMessage());
                return null;
            }
            if (particle == null) return null;

            // Owner, original owner and ally flag are copied so the drones fight on the mother's
            // side.
            particle.setOwner(motherShip.getOwner());
            particle.setOriginalOwner(motherShip.getOriginalOwner());
            particle.setAlly(motherShip.isAlly());
            particle.setDrone(true);
            particle.setShipAI(null);
            particle.setCollisionClass(PARTICLE_COLLISION_CLASS);
            particle.setFacing(0f);
            // Starts at the mother's position and velocity until initializeParticleOnOrbit moves
            // it.
            particle.getLocation().set(motherShip.getLocation());
            particle.getVelocity().set(motherShip.getVelocity());
            // 按母船当前船体比例设置粒子生命值。
            particle.setHitpoints(particle.getMaxHitpoints() * motherHullFraction);
            return particle;
        }

        /**
         * Pops a free record, binds the ship and appends it to the active range and to the
         * instance list at the same index.
         */
        private ParticleData acquireParticleData(ShipAPI particle) {
            if (particle == null || freeParticleCount <= 0) return null;
            ParticleData data = freeParticles[--freeParticleCount];
            freeParticles[freeParticleCount] = null;
            data.bind(particle);
            activeParticles[activeParticleCount] = data;
            renderInstances.set(activeParticleCount, data.renderData);
            activeParticleCount++;
            return data;
        }

        /**
         * Swap-removes the record at index: the last active record moves into its slot.
         * runControlTick therefore does not advance its index after a release. With five active,
         * releasing index 1 moves index 4 to 1 and leaves four.
         */
        private void releaseParticleData(int index, CombatEngineAPI engine) {
            ParticleData removed = activeParticles[index];
            int lastIndex = activeParticleCount - 1;
            ParticleData moved = activeParticles[lastIndex];

            // The drone is removed from the engine only if it is still in play.
            if (removed != null && removed.ship != null && engine.isEntityInPlay(removed.ship)) {
                engine.removeEntity(removed.ship);
            }

            activeParticleCount--;
            if (index != lastIndex) {
                activeParticles[index] = moved;
                renderInstances.set(index, moved.renderData);
            }
            activeParticles[lastIndex] = null;
            removed.unbind();
            // The released record's instance goes just past the shrunken active range, where it is
            // not drawn.
            renderInstances.set(activeParticleCount, removed.renderData);
            freeParticles[freeParticleCount++] = removed;
            renderDataDirty = true;
        }

        /**
         * Places the drone at mother + R(tilt)·(a cos φ, b sin φ) and sets its velocity to the
         * mother's plus the rotated derivative (−a sin φ ω, b cos φ ω). With a=300, b=150, φ=0, no
         * tilt and ω=0.5, the offset is (300,0) and the relative velocity (0,75).
         */
        private void initializeParticleOnOrbit(ParticleData data) {
            float motherX = motherShip.getLocation().x;
            float motherY = motherShip.getLocation().y;
            float cos = (float) Math.cos(data.phase);
            float sin = (float) Math.sin(data.phase);
            float localX = data.normalMajorRadius * cos;
            float localY = data.normalMinorRadius * sin;
            float x = motherX + localX * data.normalTiltCos - localY * data.normalTiltSin;
            float y = motherY + localX * data.normalTiltSin + localY * data.normalTiltCos;

            float localVelX = -data.normalMajorRadius * sin * data.angularVelocity;
            float localVelY = data.normalMinorRadius * cos * data.angularVelocity;
            float velocityX = motherShip.getVelocity().x
                    + localVelX * data.normalTiltCos - localVelY * data.normalTiltSin;
            float velocityY = motherShip.getVelocity().y
                    + localVelX * data.normalTiltSin + localVelY * data.normalTiltCos;

            data.ship.getLocation().set(x, y);
            data.ship.getVelocity().set(velocityX, velocityY);
            updateRenderInstance(data);
            renderDataDirty = true;
        }

        private void initializeRendering(ShipVariantAPI template) {
            // Without shaders or TBO no entity is made, and the drone ships stay visible.
            if (!BoxConfigs.isShaderEnable() || !BoxConfigs.isTBOSupported()) return;
            try {
                String spriteName = template.getHullSpec().getSpriteName();
                SpriteAPI sprite = Global.getSettings().getSprite(spriteName);
                SpriteEntity entity = new SpriteEntity(sprite);
                // Sizes the entity from the drone hull's sprite, so each instance is drawn at the
                // sprite's size.
                entity.setBaseSizePerTiles(sprite.getWidth(), sprite.getHeight());
                entity.setNormalBlend();
                entity.setLayer(PARTICLE_RENDER_LAYER);
                entity.setControlData(new FearCloudRenderControlData(this));
                byte result = CombatRenderingManager.addEntity((byte) 1, entity);
                // A non-zero result means the manager did not accept the entity, so it is deleted
                // and the drones stay visible.
                if (result != 0) {
                    entity.delete();
                    return;
                }
                renderEntity = entity;
                boxRenderingActive = true;
                // Once the entity draws the drones, their own ships are hidden to avoid drawing
                // them twice.
                setVanillaParticleVisibility(false);
                renderDataDirty = true;
            } catch (RuntimeException ex) {
                Global.getLogger(HSIFearCloudController.class)
                        .warn("Unable to initialize fear cloud BoxUtil rendering: " + ex.getMessage());
            }
        }

        /**
         * Each tick resolves the target, advances the mode blend, syncs visibility, builds the
         * current and predicted frames, then steers or releases every active drone.
         */
        private void runControlTick(float elapsed, CombatEngineAPI engine) {
            updateAutomaticTarget(engine);

            // ATTACK only counts while the target is still valid, so a lost target eases the blend
            // back toward 0.
            boolean attacking = requestedMode == MovementMode.ATTACK
                    && isTargetValid(attackTarget, engine);
            // An elapsed time of 0.125 moves the blend by 0.1, so a full switch takes ten ticks,
            // about 1.25 s.
            float currentBlendStep = elapsed / MODE_TRANSITION_TIME;
            attackBlend = moveToward(attackBlend, attacking ? 1f : 0f, currentBlendStep);
            float plannedBlendStep = CONTROL_UPDATE_INTERVAL / MODE_TRANSITION_TIME;
            // One interval further along, this blend is used for the predicted position, so the
            // planned velocity already includes the blend's change.
            float plannedAttackBlend = moveToward(attackBlend, attacking ? 1f : 0f, plannedBlendStep);

            boolean useBoxRendering = renderEntity != null
                    && !renderEntity.hasDelete()
                    && BoxConfigs.isShaderEnable()
                    && BoxConfigs.isTBOSupported();
            // Drone ship visibility switches whenever BoxUtil drawing becomes available or
            // unavailable.
            if (useBoxRendering != boxRenderingActive) {
                boxRenderingActive = useBoxRendering;
                setVanillaParticleVisibility(!boxRenderingActive);
            }

            currentOrbitFrame.update(motherShip, attacking ? attackTarget : null, 0f);
            futureOrbitFrame.update(motherShip, attacking ? attackTarget : null,
                    CONTROL_UPDATE_INTERVAL);

            // The index advances only for drones that survive, because releaseParticleData fills
            // the slot with another record.
            for (int i = 0; i < activeParticleCount; ) {
                ParticleData data = activeParticles[i];
                if (!isParticleAlive(data, engine)) {
                    releaseParticleData(i, engine);
                    continue;
                }

                data.phase = wrapRadians(data.phase + data.angularVelocity * elapsed);
                planParticleVelocity(data, currentOrbitFrame, futureOrbitFrame, attackBlend, plannedAttackBlend);
                // Alpha is reapplied every tick, so a drone ship shows exactly when BoxUtil is not
                // drawing.
                data.ship.setAlphaMult(boxRenderingActive ? 0f : 1f);
                updateRenderInstance(data);
                i++;
            }

            renderDataDirty = true;
            // With every drone gone, the mother's hull goes to 0 before cleanup.
            if (activeParticleCount <= 0) {
                motherShip.setHitpoints(0f);
                cleanup(engine);
            }
        }

        /**
         * In manual mode, an invalid target drops the cloud back to NORMAL. In automatic mode, the
         * mother's ship target is followed whenever it is valid.
         */
        private void updateAutomaticTarget(CombatEngineAPI engine) {
            if (!automaticTargeting) {
                if (requestedMode == MovementMode.ATTACK && !isTargetValid(attackTarget, engine)) {
                    requestedMode = MovementMode.NORMAL;
                    attackTarget = null;
                }
                return;
            }

            ShipAPI newTarget = motherShip.getShipTarget();
            if (!isTargetValid(newTarget, engine)) newTarget = null;
            // Changing target restarts the blend, just as setAttackTarget does.
            if (attackTarget != newTarget) attackBlend = 0f;
            attackTarget = newTarget;
            requestedMode = newTarget == null ? MovementMode.NORMAL : MovementMode.ATTACK;
        }

        private boolean isTargetValid(ShipAPI target, CombatEngineAPI engine) {
            // Requires a different, opposing, living ship in play within 800 units of the mother.
            return target != null
                    && target != motherShip
                    && target.getOwner() != motherShip.getOwner()
                    && target.getOwner() != 100
                    && engine.isEntityInPlay(target)
                    && target.isAlive()
                    && !target.isHulk()
                    && MathUtils.getDistanceSquared(motherShip, target) <= 800f * 800f;
        }

        private boolean isParticleAlive(ParticleData data, CombatEngineAPI engine) {
            return data != null
                    && data.ship != null
                    && engine.isEntityInPlay(data.ship)
                    && data.ship.isAlive()
                    && !data.ship.isHulk()
                    && data.ship.getHitpoints() > 0f;
        }

        /**
         * Feed-forward velocity is the desired point's travel over one interval. A critically
         * damped correction with ω = 3 adds a·t = (e·ω² + ev·2ω)·t. A 100-unit error with no
         * velocity error gives 900, so the velocity changes by 112.5. A 300-unit error gives 2700,
         * capped to 1800, so it changes by 225.
         */
        private void planParticleVelocity(ParticleData data, OrbitFrame currentFrame,
                                          OrbitFrame futureFrame, float currentAttackBlend,
                                          float plannedAttackBlend) {
            calculateDesiredOrbitPosition(data, currentFrame, data.phase,
                    currentAttackBlend, false);
            // The predicted phase uses a full interval regardless of the elapsed time, matching
            // the predicted frame.
            float futurePhase = wrapRadians(data.phase + data.angularVelocity * CONTROL_UPDATE_INTERVAL);
            calculateDesiredOrbitPosition(data, futureFrame, futurePhase,
                    plannedAttackBlend, true);

            float velocityX = (data.desiredFutureX - data.desiredCurrentX) / CONTROL_UPDATE_INTERVAL;
            float velocityY = (data.desiredFutureY - data.desiredCurrentY) / CONTROL_UPDATE_INTERVAL;

            // 用位置/速度误差求出轨道保持所需的校正加速度，并限制其大小。
            float errorX = data.desiredCurrentX - data.ship.getLocation().x;
            float errorY = data.desiredCurrentY - data.ship.getLocation().y;
            float velocityErrorX = velocityX - data.ship.getVelocity().x;
            float velocityErrorY = velocityY - data.ship.getVelocity().y;
            float response = ORBIT_RESPONSE_FREQUENCY;
            float accelerationX = errorX * response * response + velocityErrorX * 2f * response;
            float accelerationY = errorY * response * response + velocityErrorY * 2f * response;
            float accelerationSquared = accelerationX * accelerationX + accelerationY * accelerationY;
            if (accelerationSquared > MAX_PARTICLE_ACCELERATION_SQUARED) {
                float scale = MAX_PARTICLE_ACCELERATION / (float) Math.sqrt(accelerationSquared);
                accelerationX *= scale;
                accelerationY *= scale;
            }

            velocityX = data.ship.getVelocity().x + accelerationX * CONTROL_UPDATE_INTERVAL;
            velocityY = data.ship.getVelocity().y + accelerationY * CONTROL_UPDATE_INTERVAL;

            // 限制粒子速度上限。
            float speedSquared = velocityX * velocityX + velocityY * velocityY;
            if (speedSquared > MAX_REPORTED_PARTICLE_SPEED_SQUARED) {
                float scale = MAX_REPORTED_PARTICLE_SPEED / (float) Math.sqrt(speedSquared);
                velocityX *= scale;
                velocityY *= scale;
            }
            data.ship.getVelocity().set(velocityX, velocityY);
            // Spin is zeroed so drones keep the fixed facing set at creation.
            data.ship.setAngularVelocity(0f);
        }

        /**
         * Computes the normal ellipse point, then, if blending, a point on the ellipse with foci
         * at the mother and the target, and interpolates by the blend. With c=300, clearance 100
         * and margin 100, a=500 and b=√(500²−300²)=400, which a scale of 0.9 turns into 360.
         */
        private void calculateDesiredOrbitPosition(ParticleData data, OrbitFrame frame, float phase,
                                                   float attackBlend, boolean future) {
            float cos = (float) Math.cos(phase);
            float sin = (float) Math.sin(phase);

            float localX = data.normalMajorRadius * cos;
            float localY = data.normalMinorRadius * sin;
            float desiredX = frame.motherX + localX * data.normalTiltCos - localY * data.normalTiltSin;
            float desiredY = frame.motherY + localX * data.normalTiltSin + localY * data.normalTiltCos;

            if (attackBlend > 0f && frame.hasAttackTarget) {
                float majorRadius = frame.focusHalfDistance
                        + frame.attackClearance + data.attackMargin;
                float minorPart = majorRadius * majorRadius
                        - frame.focusHalfDistance * frame.focusHalfDistance;
                float minorRadius = Math.max(ATTACK_MINOR_MIN,
                        (float) Math.sqrt(Math.max(0f, minorPart)) * data.attackMinorScale);

                // The same phase drives both ellipses, so a drone keeps its place in the cloud
                // through the transition.
                float attackLocalX = majorRadius * cos;
                float attackLocalY = minorRadius * sin;
                float attackX = frame.attackCenterX
                        + attackLocalX * frame.attackBasisX - attackLocalY * frame.attackBasisY;
                float attackY = frame.attackCenterY
                        + attackLocalX * frame.attackBasisY + attackLocalY * frame.attackBasisX;
                desiredX += (attackX - desiredX) * attackBlend;
                desiredY += (attackY - desiredY) * attackBlend;
            }

            // The flag chooses which scratch pair receives the result.
            if (future) {
                data.desiredFutureX = desiredX;
                data.desiredFutureY = desiredY;
            } else {
                data.desiredCurrentX = desiredX;
                data.desiredCurrentY = desiredY;
            }
        }

        /**
         * Mirrors the drone ship's position and velocity into its instance for the sprite entity.
         */
        private void updateRenderInstance(ParticleData data) {
            data.renderData.setLocation(data.ship.getLocation().x, data.ship.getLocation().y);
            data.renderData.setVelocity(data.ship.getVelocity().x, data.ship.getVelocity().y);
            data.renderData.setScaleAll(1f);
            data.renderData.setAlpha(1f);
        }

        /**
         * Sets the mother's maximum to the drones' summed maximum and its current value to their
         * clamped summed current. The 0.01 tolerance skips redundant writes. A hundred drones with
         * 50 maximum each give a mother maximum of 5000.
         */
        private void updateMotherHitpoints(float currentHitpointSum) {
            if (totalParticleMaxHitpoints > 0f
                    && Math.abs(motherShip.getMaxHitpoints() - totalParticleMaxHitpoints) > 0.01f) {
                motherShip.setMaxHitpoints(totalParticleMaxHitpoints);
            }
            float clamped = clamp(currentHitpointSum, 0f, totalParticleMaxHitpoints);
            if (Math.abs(motherShip.getHitpoints() - clamped) > 0.01f) {
                motherShip.setHitpoints(clamped);
            }
        }

        private void refreshMotherHitpoints() {
            float total = 0f;
            for (int i = 0; i < activeParticleCount; i++) {
                ParticleData data = activeParticles[i];
                if (data != null && data.ship != null) {
                    // Negative hull points count as 0 so they cannot lower the sum.
                    total += Math.max(0f, data.ship.getHitpoints());
                }
            }
            updateMotherHitpoints(total);
        }

        /**
         * Only touches bound drones in the active range.
         */
        private void setVanillaParticleVisibility(boolean visible) {
            float alpha = visible ? 1f : 0f;
            for (int i = 0; i < activeParticleCount; i++) {
                activeParticles[i].ship.setAlphaMult(alpha);
            }
        }

        /**
         * Runs at most once. Removing the key makes getManager return null, and the static order
         * methods become no-ops.
         */
        private void cleanup(CombatEngineAPI engine) {
            if (cleanedUp) return;
            cleanedUp = true;

            for (int i = 0; i < activeParticleCount; i++) {
                ParticleData data = activeParticles[i];
                if (data != null && data.ship != null && engine.isEntityInPlay(data.ship)) {
                    engine.removeEntity(data.ship);
                }
                if (data != null) data.unbind();
                activeParticles[i] = null;
            }
            activeParticleCount = 0;

            if (renderEntity != null && !renderEntity.hasDelete()) renderEntity.delete();
            renderEntity = null;
            motherShip.removeCustomData(MANAGER_KEY);
            motherShip.removeListener(this);
        }

        /**
         * Steps toward the target without overshooting: (0.3, 1, 0.1) gives 0.4, and (0.95, 1,
         * 0.1) gives 1.
         */
        private float moveToward(float value, float target, float maximumStep) {
            if (value < target) return Math.min(target, value + maximumStep);
            return Math.max(target, value - maximumStep);
        }
    }

    private static float randomRange(Random random, float minimum, float maximum) {
        // Returns a value in [minimum, maximum), since nextFloat is in [0, 1).
        return minimum + (maximum - minimum) * random.nextFloat();
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Adds or subtracts one full turn. A phase step is at most 34°/s times 0.35 s, about 0.21 rad,
     * so one correction brings it back within range.
     */
    private static float wrapRadians(float radians) {
        if (radians > TWO_PI) return radians - TWO_PI;
        if (radians < -TWO_PI) return radians + TWO_PI;
        return radians;
    }
}
