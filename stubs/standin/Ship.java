// Stand-in game's ship (ShipAPI): kept motion, hitpoints, owner, parts, listeners and custom data; records the commands given.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.BoundsAPI;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.FluxTrackerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipEngineControllerAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ship extends CombatEntity implements ShipAPI {
    public record Command(ShipCommand command, Object param, int groupNumber) {}
    private static int nextId;

    public String id, name;
    public final HullSpec hull;
    public HullSize hullSize;
    public ShipVariantAPI variant;
    public final Stats stats;
    public FleetMemberAPI fleetMember;
    public PersonAPI captain;
    public int originalOwner;
    public boolean ally, hulk, station, stationModule, targetable = true, phased, drone, retreating, pullBackFighters,
            landing, finishedLanding, systemDisabled, travelDrive, anyEnemiesInRange, significantEnemiesInRange;
    public float travelDriveRemaining, peakTimeRemaining = 180f, alphaMult = 1f, extraAlphaMult2 = 1f, jitterLevel, jitterUnderLevel;
    public String fluxVentTextureSheet;
    public int afterimages;
    public final Map<String, Object> customData = new HashMap<>();
    public final List<Object> listeners = new ArrayList<>();
    public final List<ShipAPI> childModules = new ArrayList<>();
    public final List<WeaponAPI> weapons = new ArrayList<>();
    public final List<WeaponGroupAPI> groups = new ArrayList<>();
    public final List<FighterWingAPI> wings = new ArrayList<>();
    public FighterWingAPI wing;
    public ShipSystemAPI system, phaseCloak;
    public ShieldAPI shield;
    public final FluxTracker fluxTracker;
    public final EngineController engineController = new EngineController();
    public ArmorGrid armorGrid;
    public Bounds bounds;
    public SpriteAPI sprite;
    public ShipAIPlugin shipAI;
    public final ShipwideAIFlags aiFlags = new ShipwideAIFlags();
    public ShipAPI shipTarget;
    public final Vector2f mouseTarget = new Vector2f();
    public final List<Command> commands = new ArrayList<>();
    public final List<ShipCommand> blockedCommands = new ArrayList<>();

    /** A ship of the variant's hull, with its weapons in one group, a shield if the hull has an arc, and a system without a script. */
    public Ship(ShipVariantAPI variant) { this(variant, 0); }

    public Ship(ShipVariantAPI variant, int owner) {
        this.variant = variant;
        this.owner = this.originalOwner = owner;
        HullSpec h = hull = variant.getHullSpec() instanceof HullSpec hs ? hs : new HullSpec(variant.getHullVariantId());
        id = "ship_" + (++nextId);
        name = h.hullName;
        hullSize = h.hullSize;
        collisionRadius = h.collisionRadius;
        stats = new Stats(this, variant);
        fluxTracker = new FluxTracker(stats);
        create();
        if (h.shieldArc > 0f) shield = new Shield(h.shieldArc, h.shieldRadius);
        system = new ShipSystem("none", this, null);
        bounds = Bounds.square(collisionRadius);
        sprite = new Sprite(h.spriteName);
        WeaponGroup group = new WeaponGroup();
        groups.add(group);
        if (variant instanceof Variant v) {
            v.weapons.forEach((slotId, weaponId) -> {
                WeaponSpec spec = (WeaponSpec) Global.getSettings().getWeaponSpec(weaponId);
                addWeapon(spec, new WeaponSlot(slotId, spec.type, false));
            });
        }
    }

    /** What the game does when it makes the ship from its stats: hitpoints and armor take the hull and armor bonuses. */
    void create() {
        hitpoints = maxHitpoints = stats.getHullBonus().computeEffective(hull.hitpoints);
        armorGrid = new ArmorGrid(this, Math.max(2, (int) (collisionRadius * 2f / 15f)), 15f, stats.getArmorBonus().computeEffective(hull.armorRating) / 15f);
    }

    /** Engine hook at the start of a frame: the (front) shield faces where the ship does, last frame's one-frame weapon orders end, and a timed travel drive runs down. */
    void startFrame(float amount) {
        if (shield instanceof Shield sh) sh.facing = facing;
        for (WeaponAPI w : weapons) if (w instanceof Weapon wp) wp.forceFireOneFrame = wp.forceNoFireOneFrame = false;
        if (travelDrive && (travelDriveRemaining -= amount) <= 0f) travelDrive = false;
    }

    public Weapon addWeapon(WeaponSpec spec, WeaponSlot slot) {
        Weapon w = new Weapon(spec, this, slot);
        weapons.add(w);
        ((WeaponGroup) groups.get(0)).weapons.add(w);
        return w;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public HullSize getHullSize() { return hullSize; }
    public void setHullSize(HullSize hullSize) { this.hullSize = hullSize; }
    public ShipHullSpecAPI getHullSpec() { return variant.getHullSpec(); }
    public ShipVariantAPI getVariant() { return variant; }
    public MutableShipStatsAPI getMutableStats() { return stats; }
    public FleetMemberAPI getFleetMember() { return fleetMember; }
    public PersonAPI getCaptain() { return captain; }
    public int getOriginalOwner() { return originalOwner; }
    public void setOriginalOwner(int owner) { originalOwner = owner; }
    public boolean isAlly() { return ally; }
    public void setAlly(boolean ally) { this.ally = ally; }
    public Map<String, Object> getCustomData() { return customData; }
    public void setCustomData(String key, Object data) { customData.put(key, data); }
    public void removeCustomData(String key) { customData.remove(key); }
    /**
     * Bounds follow the ship on every call here; in the game, callers run update with the ship's
     * location and facing themselves.
     */
    public BoundsAPI getExactBounds() { if (bounds != null) bounds.update(location, facing); return bounds; }

    public boolean isAlive() { return !isHulk() && !expired; }
    public boolean isHulk() { return hulk || hitpoints <= 0f; }
    public boolean isFighter() { return hullSize == HullSize.FIGHTER; }
    public boolean isFrigate() { return hullSize == HullSize.FRIGATE; }
    public boolean isStation() { return station; }
    public boolean isStationModule() { return stationModule; }
    public boolean isShipWithModules() { return !childModules.isEmpty(); }
    public List<ShipAPI> getChildModulesCopy() { return new ArrayList<>(childModules); }
    public boolean isTargetable() { return targetable; }
    public boolean isPhased() { return phased; }
    public void setPhased(boolean phased) { this.phased = phased; }
    public void setDrone(boolean drone) { this.drone = drone; }
    public void setRetreating(boolean retreating, boolean direct) { this.retreating = retreating; }
    public float getHullLevel() { return maxHitpoints <= 0f ? 0f : hitpoints / maxHitpoints; }

    public float getCurrFlux() { return fluxTracker.getCurrFlux(); }
    public float getMaxFlux() { return fluxTracker.getMaxFlux(); }
    public float getFluxLevel() { return fluxTracker.getFluxLevel(); }
    public float getHardFluxLevel() { float max = getMaxFlux(); return max <= 0f ? 0f : fluxTracker.getHardFlux() / max; }
    public FluxTrackerAPI getFluxTracker() { return fluxTracker; }
    public float getPeakTimeRemaining() { return peakTimeRemaining; }
    public float getMaxSpeed() { return stats.getMaxSpeed().getModifiedValue(); }
    /**
     * Same as getMaxSpeed here; in the game this leaves out the zero-flux speed boost.
     */
    public float getMaxSpeedWithoutBoost() { return stats.getMaxSpeed().getModifiedValue(); }
    public float getMaxTurnRate() { return stats.getMaxTurnRate().getModifiedValue(); }
    public ShipEngineControllerAPI getEngineController() { return engineController; }
    public ArmorGridAPI getArmorGrid() { return armorGrid; }
    public void syncWithArmorGridState() {}
    /**
     * Always the ship's own location here; a game shield's center can sit off the ship's center.
     */
    public Vector2f getShieldCenterEvenIfNoShield() { return new Vector2f(location); }
    public float getShieldRadiusEvenIfNoShield() { return shield instanceof Shield s ? s.radius : collisionRadius; }
    public ShieldAPI getShield() { return shield; }
    public ShipSystemAPI getSystem() { return system; }
    public ShipSystemAPI getPhaseCloak() { return phaseCloak; }
    public void useSystem() { if (!systemDisabled && system instanceof ShipSystem s) s.activate(); }
    public void setShipSystemDisabled(boolean disabled) { systemDisabled = disabled; }
    public void turnOnTravelDrive() { turnOnTravelDrive(Float.MAX_VALUE); }
    public void turnOnTravelDrive(float dur) { travelDrive = true; travelDriveRemaining = dur; }
    public void turnOffTravelDrive() { travelDrive = false; }

    public List<WeaponAPI> getAllWeapons() { return weapons; }
    public List<WeaponAPI> getUsableWeapons() {
        List<WeaponAPI> out = new ArrayList<>();
        for (WeaponAPI w : weapons) if (!w.isDisabled() && !w.isDecorative() && (!w.usesAmmo() || w.getAmmo() > 0)) out.add(w);
        return out;
    }
    public List<WeaponGroupAPI> getWeaponGroupsCopy() { return new ArrayList<>(groups); }
    public WeaponGroupAPI getWeaponGroupFor(WeaponAPI weapon) {
        for (WeaponGroupAPI g : groups) if (g instanceof WeaponGroup wg && wg.weapons.contains(weapon)) return g;
        return null;
    }
    public List<FighterWingAPI> getAllWings() { return wings; }
    public FighterWingAPI getWing() { return wing; }
    public boolean isPullBackFighters() { return pullBackFighters; }
    public void setPullBackFighters(boolean pullBackFighters) { this.pullBackFighters = pullBackFighters; }
    public boolean isLanding() { return landing; }
    public boolean isFinishedLanding() { return finishedLanding; }
    /**
     * Landing ends at once here; in the game, finishedLanding turns true only after the landing
     * animation plays out.
     */
    public void beginLandingAnimation(ShipAPI target) { landing = finishedLanding = true; }

    public ShipAIPlugin getAI() { return shipAI; }
    public ShipAIPlugin getShipAI() { return shipAI; }
    public void setShipAI(ShipAIPlugin ai) { shipAI = ai; }
    public ShipwideAIFlags getAIFlags() { return aiFlags; }
    public ShipAPI getShipTarget() { return shipTarget; }
    public Vector2f getMouseTarget() { return mouseTarget; }
    public boolean areAnyEnemiesInRange() { return anyEnemiesInRange; }
    public boolean areSignificantEnemiesInRange() { return significantEnemiesInRange; }
    public void giveCommand(ShipCommand command, Object param, int groupNumber) { commands.add(new Command(command, param, groupNumber)); }
    public void blockCommandForOneFrame(ShipCommand command) { blockedCommands.add(command); }

    private int appliedCommands;

    /** The commands given since the last frame take effect once each: thrust along or across the facing up to top speed, turning, the phase cloak (or else the shield) toggled. */
    void applyCommands(float amount) {
        EnumSet<ShipCommand> given = EnumSet.noneOf(ShipCommand.class);
        for (Command c : commands.subList(appliedCommands, commands.size())) given.add(c.command());
        appliedCommands = commands.size();
        float accel = stats.getAcceleration().getModifiedValue() * amount, rad = (float) Math.toRadians(facing);
        float fx = (float) Math.cos(rad) * accel, fy = (float) Math.sin(rad) * accel, thrust = 0f;
        for (ShipCommand c : given) {
            switch (c) {
                case ACCELERATE -> { velocity.x += fx; velocity.y += fy; thrust++; }
                case ACCELERATE_BACKWARDS -> { velocity.x -= fx; velocity.y -= fy; thrust++; }
                case STRAFE_LEFT -> { velocity.x -= fy; velocity.y += fx; thrust++; }
                case STRAFE_RIGHT -> { velocity.x += fy; velocity.y -= fx; thrust++; }
                case TURN_LEFT -> facing += getMaxTurnRate() * amount;
                case TURN_RIGHT -> facing -= getMaxTurnRate() * amount;
                case TOGGLE_SHIELD_OR_PHASE_CLOAK -> {
                    if (phaseCloak instanceof ShipSystem p) { if (p.isOn()) p.deactivate(); else p.activate(); }
                    else if (shield instanceof Shield sh) { if (sh.isOn()) sh.toggleOff(); else sh.toggleOn(); }
                }
                default -> { }
            }
        }
        float speed = velocity.length();
        if (thrust > 0f && speed > getMaxSpeed()) velocity.scale(getMaxSpeed() / speed);
    }

    public void addListener(Object listener) { listeners.add(listener); }
    public void removeListener(Object listener) { listeners.remove(listener); }
    public boolean hasListenerOfClass(Class<?> c) { return listeners.stream().anyMatch(c::isInstance); }
    public <T> List<T> getListeners(Class<T> c) {
        List<T> out = new ArrayList<>();
        for (Object l : listeners) if (c.isInstance(l)) out.add(c.cast(l));
        return out;
    }

    public SpriteAPI getSpriteAPI() { return sprite; }
    public void setAlphaMult(float alphaMult) { this.alphaMult = alphaMult; }
    public void setExtraAlphaMult2(float extraAlphaMult2) { this.extraAlphaMult2 = extraAlphaMult2; }
    public void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range) { jitterLevel = intensity; }
    public void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range) { jitterUnderLevel = intensity; }
    public void setFluxVentTextureSheet(String textureId) { fluxVentTextureSheet = textureId; }
    public void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter, float in, float dur, float out,
                              boolean additive, boolean combineWithSpriteColor, boolean aboveShip) { afterimages++; }
}
