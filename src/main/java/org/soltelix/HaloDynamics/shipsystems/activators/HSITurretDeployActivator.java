/*
 * Deploys a stationary sentry turret at a chosen point; init reads the sentry weapon, size,
 * placement mode and ambush flag from the ship variant's tags. On a timer, the AI path calls
 * shouldActivate, which stores a target point in targetLoc, and onActivate spawns the turret
 * there. A player-controlled ship spawns at its mouse target instead, which canActivateInternal
 * keeps within calcRange(). spawnTurret builds the turret as an FX drone from a cloned variant and
 * registers a per-frame plugin. That plugin pins the turret in place, removes it after 60 seconds
 * and, for ambush turrets, hides it while no enemy ship is near. Static per-size tables give
 * cooldown, charges, recharge, armor and hull values.
 */
package org.soltelix.HaloDynamics.shipsystems.activators;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.util.FaderUtil;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.soltelix.HaloDynamics.kit.HSII18nUtil;
import org.boxutil.util.CalculateUtil;
import org.lazywizard.lazylib.MathUtils;
import org.lazywizard.lazylib.VectorUtils;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.subsystems.MagicSubsystem;

public class HSITurretDeployActivator extends MagicSubsystem {

    public HSITurretDeployActivator(ShipAPI ship) {
        super(ship);
    }

    public enum TURRET_SIZE {HEAVY, MEDIUM, LIGHT}

    public enum SENTRY_MODE {SR, LR}

    /**
     * RANGE is the base deploy radius; rangeForAI starts from it and is widened in init.
     */
    protected static final float RANGE=1000.0F;
    private float rangeForAI=RANGE;
    /**
     * Defaults used when the variant has no matching tags: a 300 weapon range, heavy size,
     * long-range mode and no ambush.
     */
    private float weaponRange = 300f;
    private TURRET_SIZE size = TURRET_SIZE.HEAVY;
    private SENTRY_MODE mode = SENTRY_MODE.LR;
    private boolean ambush = false;
    private String weaponId="HWI_heavyac";

    @Override
    protected void init() {
        // Tags are scanned in order, so a later tag of the same kind overrides an earlier one. A
        // weapon tag whose id has no spec still sets weaponId but keeps the earlier range values.
        // Size and mode suffixes must match an enum constant exactly, or valueOf throws
        // IllegalArgumentException.
        for(String s:ship.getVariant().getTags()){
            if(s.startsWith("HSI_SentryWeapon_")){
                weaponId=s.substring("HSI_SentryWeapon_".length());
                WeaponSpecAPI weapon = Global.getSettings().getWeaponSpec(weaponId);
                if (weapon != null) {
                    // The AI engagement reach adds twice the weapon's max range, or once for
                    // missiles; a 700-range gun gives 1000 + 1400 = 2400 before the adjustment
                    // below.
                    rangeForAI += weapon.getMaxRange() * (weapon.getType().equals(WeaponAPI.WeaponType.MISSILE) ? 1 : 2);
                    weaponRange = weapon.getMaxRange();
                }
            }
            if(s.startsWith("HSI_SentryWeaponSize_")){
                String tagSize=s.substring("HSI_SentryWeaponSize_".length());
                size=TURRET_SIZE.valueOf(tagSize);
            }
            if(s.startsWith("HSI_SentryMode_")){
                String tagMode=s.substring("HSI_SentryMode_".length());
                mode=SENTRY_MODE.valueOf(tagMode);
            }
            if(s.equals("HSI_Sentry_Ambush")){
                ambush=true;
            }
        }
        super.init();
        // Swaps the base RANGE for calcRange(), read after super.init(); if calcRange() returned
        // 1200, the 2400 above would become 2600.
        rangeForAI+=calcRange()-RANGE;
    }

    @Override
    public float getBaseActiveDuration() {
        return 0.1F;
    }

    @Override
    public float getBaseCooldownDuration() {
        return getBaseCooldownDuration(size.name());
    }
    /**
     * Static so values can be looked up by size name without an instance. An unknown name throws
     * from valueOf, and the trailing return exists for the compiler since every constant is
     * handled.
     */
    public static float getBaseCooldownDuration(String tsize){
        TURRET_SIZE size = TURRET_SIZE.valueOf(tsize);
        switch (size) {
            case HEAVY:
                return 9;
            case MEDIUM:
                return 5;
            case LIGHT:
                return 3;
        }
        return 12;
    }

    @Override
    protected int getMaxCharges() {
        return getMaxCharges(size.name());
    }
    /**
     * Heavier turrets trade charges for longer waits: 2, 3 or 4 charges with 30, 22 or 12 s
     * recharge and 9, 5 or 3 s cooldown for HEAVY, MEDIUM and LIGHT.
     */
    public static int getMaxCharges(String tsize){
        TURRET_SIZE size = TURRET_SIZE.valueOf(tsize);
        switch (size) {
            case HEAVY:
                return 2;
            case MEDIUM:
                return 3;
            case LIGHT:
                return 4;
        }
        return 2;
    }
    @Override
    public float getBaseChargeRechargeDuration() {
        return getBaseRechargeDuration(size.name());
    }
    public static float getBaseRechargeDuration(String tsize){
        TURRET_SIZE size = TURRET_SIZE.valueOf(tsize);
        switch (size) {
            case HEAVY:
                return 30;
            case MEDIUM:
                return 22;
            case LIGHT:
                return 12;
        }
        return 30;
    }

    @Override
    public float getBaseInDuration() {
        return 1.5f;
    }

    @Override
    public float getBaseOutDuration() {
        return 0.5f;
    }

    private IntervalUtil timer = new IntervalUtil(0.1f, 0.15f);
    @Override
    public boolean shouldActivateAI(float amount) {
        if(!canActivate())return false;
        // Player-piloted ships have no AI and never auto-activate; the placement search runs only
        // when the 0.1–0.15 s timer elapses.
        if (ship.getAI()==null)return false;
        boolean shouldDo =false;
        timer.advance(amount);
        if(this.timer.intervalElapsed()) {
            shouldDo=shouldActivate();
        }
        return shouldDo;
    }

    /**
     * Returns whether a placement was found and, as a side effect, stores it in targetLoc for
     * onActivate.
     */
    public boolean shouldActivate(){
        ShipAPI enemy= AIUtils.getNearestEnemy(ship);
        if(enemy==null) return false;
        // Gives up when the distance to the nearest enemy exceeds rangeForAI plus both collision
        // radii.
        if(Misc.getDistance(enemy.getLocation(),ship.getLocation()) > rangeForAI+ship.getCollisionRadius()+enemy.getCollisionRadius()) return false;
        switch(mode){
            case SR:{
                // SR mode aims to meet the enemy. A ray from the enemy along its velocity heading,
                // jittered by up to 10 degrees either way, is tested against the circle of radius
                // calcRange() around this ship, and the nearest crossing becomes the target.
                float angle=VectorUtils.getFacing(enemy.getVelocity())+(((float)Math.random()-0.5f)*20);
                if(CalculateUtil.checkIntersectionRayCircle(enemy.getLocation(),angle,ship.getLocation(),calcRange())){
                    targetLoc = CalculateUtil.getNearestIntersectionRayCircle(enemy.getLocation(),angle,ship.getLocation(),calcRange());
                } else {
                    // Without a crossing, the point lies on the line toward the enemy at 90–100%
                    // of calcRange().
                    targetLoc = Vector2f.add(ship.getLocation(), (Vector2f) VectorUtils.getDirectionalVector(ship.getLocation(), enemy.getLocation()).scale(calcRange()*((float)(0.9d+(0.1d*Math.random())))), null);
                    float distCheck=Misc.getDistance(targetLoc,enemy.getLocation());
                    // If that point is closer than half the weapon range plus the enemy radius, it
                    // is moved in place back toward this ship by the shortfall, scaled by 0.9–1.1.
                    // With weapon range 300, enemy radius 50 and a 120 gap, it moves about 80.
                    if(distCheck < weaponRange*0.5f+enemy.getCollisionRadius())
                        Vector2f.add(targetLoc, (Vector2f) VectorUtils.getDirectionalVector(enemy.getLocation(),ship.getLocation()).scale((float)(1d +  0.2d * (Math.random() - 0.5f)) * (weaponRange * 0.5f + enemy.getCollisionRadius() - distCheck)), targetLoc);
                }
                return true;
            }
            case LR:{
                // LR mode searches points around the enemy on the side facing this ship.
                float angle= VectorUtils.getAngle(enemy.getLocation(), ship.getLocation());
                // Rings j from -2 to 4 have radius weaponRange times 1.3 up to 1.9, which is 390
                // to 570 for a 300-range weapon.
                for(int j=-2;j<5;j++){//由近到远
                    for (int i = 0; i <7; i++) {
                        // Offsets for i = 0..6 are 0, 0, +10, -10, +20, -20 and +30 degrees, each
                        // jittered by up to 2.5 degrees, so points nearer the enemy-to-ship line
                        // are tried first.
                        float testAngle=angle+((int)Math.pow(-1,i%2))*(10*(i/2))+(float)(Math.random()-0.5)*5;
                        Vector2f testLocation = Vector2f.add(enemy.getLocation(), (Vector2f) Misc.getUnitVectorAtDegreeAngle(testAngle).scale(weaponRange*(1.5f+0.1f*j)),null);
                        // The first candidate within calcRange() of this ship wins; if none of the
                        // 49 qualifies, there is no activation.
                        if(MathUtils.getDistanceSquared(ship.getLocation(),testLocation)<=calcRange()*calcRange()){
                            targetLoc =testLocation;
                            return true;
                        }
                    }
                }
                return false;

            }

        }
        return false;
    }

    @Override
    public String getDisplayText() {
        return HSII18nUtil.getShipSystemString("HSISentryDeployName");
    }

    protected float getRange() {
        return RANGE;
    }

    /**
     * targetLoc carries the AI's chosen point from shouldActivate to onActivate and is reset when
     * the system finishes.
     */
    private Vector2f targetLoc =null;public static final Color JITTER_COLOR=new Color(25, 171, 224,55);public static final Color JITTER_UNDER_COLOR=new Color(25, 171, 224,55);private static String id="HSISentryDeployActivator";
    public void advance(float amount, boolean isPaused) {
        // Jitter shows only during the charge-in phase and grows with the effect level, up to a
        // 28-unit range for the under-jitter and 25 for the overlay.
        if (!isPaused && isIn()) {
            ship.setJitterUnder(this, JITTER_UNDER_COLOR, getEffectLevel(), 11, 0f, 3f + getEffectLevel() * 25f);
            ship.setJitter(this, JITTER_COLOR, getEffectLevel(), 4, 0f, 0+getEffectLevel()*25);
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        Vector2f finalLoc = targetLoc;
        // A ship without AI spawns at the mouse target instead of the stored point.
        if(ship.getAI()==null)finalLoc=ship.getMouseTarget();
        spawnTurret(ship,finalLoc,weaponId,this.size,ambush);

    }

    @Override
    public void onFinished() {
        super.onFinished();
        targetLoc=null;
    }

    @Override
    public boolean canActivateInternal() {
        boolean canActivate = super.canActivateInternal();
        if(canActivate){
            // Blocks player activation while the mouse is beyond calcRange() from the ship; AI
            // ships rely on shouldActivate's range checks instead.
            if(ship.getAI()==null && MathUtils.getDistanceSquared(ship.getMouseTarget(),ship.getLocation())>calcRange()*calcRange()){
                canActivate=false;
            }
        }
        return canActivate;
    }



    public void spawnTurret(ShipAPI source, Vector2f currLoc, String weaponid, HSITurretDeployActivator.TURRET_SIZE size, boolean ambush){
        final CombatEngineAPI engine = Global.getCombatEngine();
        // side falls back to 0 without a source and is the owner the per-frame plugin restores
        // after ambush hiding.
        int side=0;
        if(source!=null)side=source.getOwner();
        // The turret is built from a clone of the named variant, and the clone's WS0001 slot is
        // swapped for the sentry weapon; MEDIUM adds no size hullmod.
        ShipVariantAPI variant = Global.getSettings().getVariant("HSI_PhaseTurret_HMGTurret").clone();
        variant.clearSlot("WS0001");variant.addWeapon("WS0001", weaponid);
        variant.addMod("advancedcore");
        switch (size){
            case HEAVY:{
                variant.addMod("HSI_HeavyTurret");break;
            }
            case LIGHT:{
                variant.addMod("HSI_LightTurret");break;
            }
        }
        final ShipAPI turret = engine.createFXDrone(variant);
        // Gives the FX drone ship collisions and clears its drone flag.
        turret.setCollisionClass(CollisionClass.SHIP);
        turret.setOwner(source.getOwner());
        turret.setDrone(false);turret.setHullSize(ShipAPI.HullSize.FRIGATE);
        engine.addEntity(turret);
        turret.getLocation().set(currLoc);
        turret.getMutableStats();
        // Tunes the AI to press the attack; backing off is allowed only when the variant counts as
        // a carrier and not combat, which also gets an aggressive personality instead of reckless.
        ShipAIConfig config = new ShipAIConfig();
        config.alwaysStrafeOffensively = true; config.backingOffWhileNotVentingAllowed = false;
        config.turnToFaceWithUndamagedArmor = false;  config.burnDriveIgnoreEnemies = true;
        boolean carrier=false;
        if(turret.getVariant()!=null)carrier=turret.getVariant().isCarrier()&&!turret.getVariant().isCombat();
        if(carrier) {
            config.personalityOverride = "aggressive";
            config.backingOffWhileNotVentingAllowed = true;
        }else config.personalityOverride = "reckless";
        // The default AI is created while the hull size is FRIGATE, and the turret is switched to
        // FIGHTER afterwards.
        turret.setShipAI(Global.getSettings().createDefaultShipAI(turret, config));
        turret.setHullSize(ShipAPI.HullSize.FIGHTER);
        Global.getCombatEngine().addPlugin(this.PhaseTurretStats(turret,side,ambush));
        Global.getSoundPlayer().playSound("mine_teleport", 1, 1,turret.getLocation(),turret.getVelocity());
    }
    protected EveryFrameCombatPlugin PhaseTurretStats(ShipAPI turret, final int owner, final boolean ambush) {
        return new BaseEveryFrameCombatPlugin(){
            // Fader brightness drives ambush visibility, fading in or out over 0.5 s; the interval
            // fires once after 60 s of unpaused time.
            FaderUtil fader = new FaderUtil(0f, 0.5f, 0.5f, false, false);
            IntervalUtil maxFlightTime =new IntervalUtil(60,60);
            @Override
            public void advance(float amount, List<InputEventAPI> events) {
                if (Global.getCombatEngine().isPaused()) return;
                maxFlightTime.advance(amount);
                // At 60 s the turret and this plugin are both removed.
                if(maxFlightTime.intervalElapsed()){
                    Global.getCombatEngine().removeEntity(turret);
                    Global.getCombatEngine().removePlugin(this);
                    return;
                }
                if(ambush){
                    // The enemy check radius is two thirds of the first weapon's range, for
                    // example 400 for a 600-range weapon.
                    float checkrange=turret.getAllWeapons().get(0).getRange()/1.5f;
                    Iterator<Object> c=Global.getCombatEngine().getAllObjectGrid().getCheckIterator(turret.getLocation(),checkrange,checkrange);
                    boolean hasEnemyAround=false;
                    while(c.hasNext()){
                        Object o=c.next();
                        // Ships owned by 100 are skipped, which is also the owner that hidden
                        // turrets are given.
                        if(o instanceof ShipAPI s && (s.getOwner() != owner && s.getOwner()!=100)){
                            fader.fadeIn();hasEnemyAround=true;break;
                        }
                    }
                    if(!hasEnemyAround)fader.fadeOut();
                    // Below 0.2 brightness the turret is phased and moved to owner 100; at or
                    // above it, the turret returns to its side.
                    if(fader.getBrightness() < 0.2f){
                        turret.setPhased(true);
                        turret.setOwner(100);
                    } else {
                        turret.setPhased(false);
                        turret.setOwner(owner);
                    }
                    // The weapon stays disabled until fully faded in, so it fires only at
                    // brightness 1.
                    if(fader.getBrightness() < 1f){
                        if(!turret.getAllWeapons().isEmpty())turret.getAllWeapons().get(0).disable();
                    } else {
                        if(!turret.getAllWeapons().isEmpty())turret.getAllWeapons().get(0).repair();
                    }

                    fader.advance(amount);
                    // Hidden turrets draw at half opacity, rising to full as brightness reaches 1.
                    turret.setAlphaMult(Math.max(0f,0.5f + 0.5f * fader.getBrightness()));
                }
                // Velocity is zeroed every frame, ambush or not, which keeps the turret where it
                // was placed.
                turret.getVelocity().set(0,0);
            }
        };
    }
    /**
     * Per-size armor and hull values are 500/1600, 400/1200 and 300/900 for HEAVY, MEDIUM and
     * LIGHT, with the medium values as the fallback.
     */
    public static int getArmor(HSITurretDeployActivator.TURRET_SIZE size) {
        switch (size) {
            case HEAVY:
                return 500;
            case MEDIUM:
                return 400;
            case LIGHT:
                return 300;
        }
        return 400;
    }
    public static int getHP(HSITurretDeployActivator.TURRET_SIZE size){
        switch (size){
            case HEAVY:
                return 1600;
            case MEDIUM:
                return 1200;
            case LIGHT:
                return 900;
        }
        return 1200;
    }
}
