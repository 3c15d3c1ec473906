// Stand-in game's CombatEngineAPI: keeps the battle's entities, plugins, listeners and data, and advances them.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.combat.*;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.combat.listeners.DamageListener;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.combat.listeners.HullDamageAboutToBeTakenListener;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.util.Misc;
import java.awt.Color;
import java.util.*;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

public class Engine implements CombatEngineAPI {
    /**
     * Every shot and missile spawned here flies at this one speed, unlike Starsector, where a
     * projectile's speed comes from its weapon's spec.
     */
    static final float PROJECTILE_SPEED = 600f;
    private record Blast(Projectile shot, DamagingExplosionSpec spec, boolean canDamageSource) {}

    public final List<ShipAPI> ships = new ArrayList<>();
    public final List<MissileAPI> missiles = new ArrayList<>();
    /** Every damaging projectile in play, missiles and blasts too. */
    public final List<DamagingProjectileAPI> projectiles = new ArrayList<>();
    public final List<BeamAPI> beams = new ArrayList<>();
    public final List<CombatEntityAPI> otherEntities = new ArrayList<>();
    public final List<EveryFrameCombatPlugin> plugins = new ArrayList<>();
    public final List<CombatLayeredRenderingPlugin> layeredPlugins = new ArrayList<>();
    public final Map<WeaponAPI, EveryFrameWeaponEffectPlugin> weaponEffects = new HashMap<>();
    public final Map<BeamAPI, BeamEffectPlugin> beamEffects = new HashMap<>();
    public final Map<String, Object> customData = new HashMap<>();
    public final Map<Object, String> playerStatus = new LinkedHashMap<>();
    public final List<Float> floatingDamage = new ArrayList<>();
    public final CombatListeners listeners = new CombatListeners();
    public final Viewport viewport = new Viewport();
    public final CombatUI combatUI = new CombatUI();
    private final MutableStat timeMult = new MutableStat(1f);
    public ShipAPI playerShip;
    public boolean paused, combatOver;
    public float mapWidth = 20000f, mapHeight = 20000f;
    private float elapsed, elapsedWithPause, lastFrame;
    private DamageResult lastResult;
    private final List<Blast> blasts = new ArrayList<>();

    public List<ShipAPI> getShips() { return ships; }
    public List<MissileAPI> getMissiles() { return missiles; }
    public List<DamagingProjectileAPI> getProjectiles() { return projectiles; }
    public List<BeamAPI> getBeams() { return beams; }
    public ShipAPI getPlayerShip() { return playerShip; }
    public Map<String, Object> getCustomData() { return customData; }
    public CombatListeners getListenerManager() { return listeners; }
    public ViewportAPI getViewport() { return viewport; }
    public CombatUIAPI getCombatUI() { return combatUI; }
    public MutableStat getTimeMult() { return timeMult; }
    public boolean isPaused() { return paused; }
    public boolean isCombatOver() { return combatOver; }
    public float getTotalElapsedTime(boolean includePaused) { return includePaused ? elapsedWithPause : elapsed; }
    public float getElapsedInLastFrame() { return lastFrame; }
    public float getMapHeight() { return mapHeight; }

    public boolean isEntityInPlay(CombatEntityAPI e) {
        return ships.contains(e) || missiles.contains(e) || projectiles.contains(e) || otherEntities.contains(e);
    }

    public CollisionGridAPI getAllObjectGrid() {
        return (loc, w, h) -> {
            List<Object> found = new ArrayList<>();
            for (List<? extends CombatEntityAPI> l : List.of(ships, projectiles)) {
                for (CombatEntityAPI e : l) {
                    float r = e.getCollisionRadius();
                    if (Math.abs(e.getLocation().x - loc.x) <= w / 2f + r && Math.abs(e.getLocation().y - loc.y) <= h / 2f + r) found.add(e);
                }
            }
            return found.iterator();
        };
    }

    public void addPlugin(EveryFrameCombatPlugin plugin) {
        plugins.add(plugin);
        plugin.init(this);
    }

    public void removePlugin(EveryFrameCombatPlugin plugin) { plugins.remove(plugin); }

    public void addLayeredRenderingPlugin(CombatLayeredRenderingPlugin plugin) { layeredPlugins.add(plugin); }

    public void addEntity(CombatEntityAPI e) {
        if (e instanceof ShipAPI) ships.add((ShipAPI) e);
        else if (e instanceof DamagingProjectileAPI) projectiles.add((DamagingProjectileAPI) e);
        else otherEntities.add(e);
        if (e instanceof MissileAPI) missiles.add((MissileAPI) e);
        if (e instanceof CombatEntity) ((CombatEntity) e).setRemoved(false);
        if (e instanceof Ship s && Game.modPlugin != null) {
            PluginPick<ShipAIPlugin> pick = Game.modPlugin.pickShipAI(s.getFleetMember(), s);
            if (pick != null) s.setShipAI(pick.plugin);
        }
    }

    public void removeEntity(CombatEntityAPI e) {
        boolean was = ships.remove(e) | missiles.remove(e) | projectiles.remove(e) | otherEntities.remove(e);
        if (was && e instanceof CombatEntity) ((CombatEntity) e).setRemoved(true);
    }

    public ShipAPI createFXDrone(ShipVariantAPI variant) { return new Ship(variant); }

    public CombatEntityAPI spawnProjectile(ShipAPI ship, WeaponAPI weapon, String weaponId, Vector2f point, float angle, Vector2f shipVelocity) {
        WeaponSpec spec = Global.getSettings() == null ? null : (WeaponSpec) Global.getSettings().getWeaponSpec(weaponId);
        float damage = weapon != null ? weapon.getDamage().getDamage() : spec != null ? spec.damage : 0f;
        DamageType type = weapon != null ? weapon.getDamage().getType() : spec != null ? spec.damageType : DamageType.ENERGY;
        Projectile p = spec != null && spec.getType() == WeaponAPI.WeaponType.MISSILE
                ? new Missile(ship, weapon, new ProjectileSpec(weaponId), point, angle, damage, type, PROJECTILE_SPEED)
                : new Projectile(ship, weapon, new ProjectileSpec(weaponId), point, angle, damage, type, PROJECTILE_SPEED);
        if (shipVelocity != null) Vector2f.add(p.getVelocity(), shipVelocity, p.getVelocity());
        addEntity(p);
        return p;
    }

    public DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f location) {
        return spawnDamagingExplosion(spec, source, location, false);
    }

    /** The blast goes off in the engine's next frame (see detonate), with the collision class it has by then. */
    public DamagingProjectileAPI spawnDamagingExplosion(DamagingExplosionSpec spec, ShipAPI source, Vector2f location, boolean canDamageSource) {
        Projectile blast = new Projectile(source, null, new ProjectileSpec("explosion"), location, 0f, spec.getMaxDamage(), spec.getDamageType(), 0f);
        blast.setCollisionClass(spec.getCollisionClass());
        blast.setCollisionRadius(spec.getRadius());
        addEntity(blast);
        blasts.add(new Blast(blast, spec, canDamageSource));
        return blast;
    }

    /** The blast hits each ship and missile within its radius once: full damage inside the core radius, falling to the minimum at the edge; then it leaves play. */
    private void detonate(Blast b) {
        Projectile blast = b.shot();
        DamagingExplosionSpec spec = b.spec();
        ShipAPI source = blast.getSource();
        Vector2f location = blast.getLocation();
        boolean friendlyFire = blast.getCollisionClass() != CollisionClass.PROJECTILE_NO_FF && blast.getCollisionClass() != CollisionClass.MISSILE_NO_FF;
        List<CombatEntityAPI> targets = new ArrayList<>(ships);
        targets.addAll(missiles);
        for (CombatEntityAPI t : targets) {
            if (t == source && !b.canDamageSource()) continue;
            if (!friendlyFire && source != null && t.getOwner() == source.getOwner()) continue;
            float d = Vector2f.sub(t.getLocation(), location, new Vector2f()).length() - t.getCollisionRadius();
            if (d > spec.getRadius()) continue;
            float f = d <= spec.getCoreRadius() || spec.getRadius() <= spec.getCoreRadius() ? 1f
                    : 1f - (d - spec.getCoreRadius()) / (spec.getRadius() - spec.getCoreRadius());
            applyDamage(blast, t, t.getLocation(), spec.getMinDamage() + (spec.getMaxDamage() - spec.getMinDamage()) * f,
                    spec.getDamageType(), 0f, false, false, source, false);
        }
        blast.setDidDamage(true);
        removeEntity(blast);
    }

    public EmpArcEntityAPI spawnEmpArc(ShipAPI damageSource, Vector2f point, CombatEntityAPI pointAnchor, CombatEntityAPI empTargetEntity,
                                       DamageType damageType, float damAmount, float empDamAmount, float maxRange, String impactSoundId,
                                       float thickness, Color fringe, Color core) {
        // The thickness, colors and impact sound are ignored in this stub, while Starsector draws
        // the arc with that thickness and those colors and plays the sound on impact.
        EmpArc arc = new EmpArc(point, empTargetEntity.getLocation());
        otherEntities.add(arc);
        if (Vector2f.sub(empTargetEntity.getLocation(), point, new Vector2f()).length() <= maxRange) {
            applyDamage(empTargetEntity, empTargetEntity.getLocation(), damAmount, damageType, empDamAmount, false, false, damageSource, false);
        }
        return arc;
    }

    public EmpArcEntityAPI spawnEmpArcVisual(Vector2f from, CombatEntityAPI fromAnchor, Vector2f to, CombatEntityAPI toAnchor,
                                             float thickness, Color fringe, Color core) {
        // The thickness and colors are ignored in this stub, while Starsector draws the arc with
        // them.
        EmpArc arc = new EmpArc(from, to);
        otherEntities.add(arc);
        return arc;
    }

    public void applyDamage(CombatEntityAPI entity, Vector2f point, float damageAmount, DamageType damageType, float empAmount,
                            boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound) {
        // playSound is ignored in this stub, while Starsector plays the hit sound when it is true.
        applyDamage(null, entity, point, damageAmount, damageType, empAmount, bypassShields, dealsSoftFlux, source, playSound);
    }

    /**
     * Plain damage: modifiers of the source ship and engine-wide listeners (dealt) and of the target ship (taken) run first;
     * a raised shield takes the hit as flux where the point lies within its arc, otherwise hull loses the damage unless a listener blocks it, each scaled by the target's taken mult.
     * Damage listeners hear the result. A beam's damage is per second, dealt over the last frame.
     */
    public void applyDamage(Object param, CombatEntityAPI entity, Vector2f point, float damageAmount, DamageType damageType,
                            float empAmount, boolean bypassShields, boolean dealsSoftFlux, Object source, boolean playSound) {
        if (entity == null) return;
        ShipAPI from = source instanceof ShipAPI ? (ShipAPI) source : null;
        ShipAPI target = entity instanceof ShipAPI ? (ShipAPI) entity : null;
        Damage damage = new Damage(damageAmount, damageType, empAmount, dealsSoftFlux, param instanceof BeamAPI ? lastFrame : 0f, from == null ? null : from.getMutableStats());
        boolean shieldHit = !bypassShields && target != null && shieldTakes(target, point);
        List<DamageDealtModifier> dealt = new ArrayList<>(listeners.getListeners(DamageDealtModifier.class));
        if (from != null) dealt.addAll(from.getListeners(DamageDealtModifier.class));
        for (DamageDealtModifier m : dealt) m.modifyDamageDealt(param, entity, damage, point, shieldHit);
        if (target != null) {
            for (DamageTakenModifier m : target.getListeners(DamageTakenModifier.class)) m.modifyDamageTaken(param, entity, damage, point, shieldHit);
        }
        DamageResult result = lastResult = new DamageResult();
        if (shieldHit) {
            result.damageToShields = damage.computeDamageDealt(damage.getDpsDuration()) * damageType.getShieldMult() * target.getMutableStats().getShieldDamageTakenMult().getModifiedValue();
            target.getFluxTracker().increaseFlux(result.damageToShields, !damage.isSoftFlux());
        } else {
            float hull = damage.computeDamageDealt(damage.getDpsDuration()) * damageType.getHullMult() * (target == null ? 1f : target.getMutableStats().getHullDamageTakenMult().getModifiedValue());
            boolean blocked = false;
            if (target != null) {
                for (HullDamageAboutToBeTakenListener l : target.getListeners(HullDamageAboutToBeTakenListener.class)) {
                    blocked |= l.notifyAboutToTakeHullDamage(param, target, point, hull);
                }
            }
            if (!blocked) {
                result.damageToHull = Math.min(hull, entity.getHitpoints());
                entity.setHitpoints(entity.getHitpoints() - result.damageToHull);
            }
        }
        List<DamageListener> heard = new ArrayList<>(listeners.getListeners(DamageListener.class));
        if (target != null) heard.addAll(target.getListeners(DamageListener.class));
        for (DamageListener l : heard) l.reportDamageApplied(source, entity, result);
    }

    public void addFloatingDamageText(Vector2f loc, float damage, Color color, CombatEntityAPI attachedTo, CombatEntityAPI damageSource) {
        // Only the number is kept, while Starsector shows it as floating text at loc in the given
        // color.
        floatingDamage.add(damage);
    }

    public void maintainStatusForPlayerShip(Object key, String spriteName, String title, String data, boolean isDebuff) {
        // Only the title and data are kept, as one string per key; spriteName and isDebuff are
        // ignored, while Starsector shows the icon in the player ship's status list and marks
        // debuffs.
        playerStatus.put(key, title + ": " + data);
    }

    /** A raised shield takes a hit whose point lies within its arc, seen from the shield's center (a hit at the center has no side). */
    static boolean shieldTakes(ShipAPI s, Vector2f point) {
        ShieldAPI shield = s.getShield();
        if (shield == null || !shield.isOn()) return false;
        Vector2f center = s.getShieldCenterEvenIfNoShield();
        if (Vector2f.sub(point, center, null).lengthSquared() == 0f) return true;
        float to = Misc.getAngleInDegrees(center, point);
        return Math.abs(MathUtils.getShortestRotation(shield.getFacing(), to)) <= shield.getActiveArc() / 2f;
    }

    /** A shot that has not yet dealt damage hits the first unphased enemy ship it touches: damage, then its spec's on-hit effect, then it is removed. */
    void hit(DamagingProjectileAPI p) {
        if (p.didDamage() || p.getCollisionClass() == CollisionClass.NONE) return;
        for (ShipAPI s : new ArrayList<>(ships)) {
            if (s.getOwner() == p.getOwner() || !s.isAlive() || s.isPhased() || Vector2f.sub(s.getLocation(), p.getLocation(), new Vector2f()).length() > s.getCollisionRadius()) continue;
            boolean shieldHit = shieldTakes(s, p.getLocation());
            applyDamage(p, s, new Vector2f(p.getLocation()), p.getDamageAmount(), p.getDamageType(), p.getEmpAmount(), false, false, p.getSource(), true);
            if (p instanceof Projectile pr) pr.setDidDamage(true);
            OnHitEffectPlugin effect = p.getProjectileSpec() == null ? null : p.getProjectileSpec().getOnHitEffect();
            if (effect != null) effect.onHit(p, s, new Vector2f(p.getLocation()), shieldHit, lastResult, this);
            removeEntity(p);
            return;
        }
    }

    /** Holds the weapon's beam on: it follows the weapon each frame and runs the spec's beam effect. */
    public void fireBeam(Weapon w) {
        Beam b = new Beam(w.getShip(), w, w.getDamage(), w.getFirePoint(0), w.getFirePoint(0));
        w.firing = true;
        w.beams.add(b);
        beams.add(b);
        if (w.spec.beamEffect != null) beamEffects.put(b, w.spec.beamEffect);
    }

    /** One frame: one-frame orders end, entities move by velocity, last frame's blasts go off and shots hit ships, then plugins, ship listeners, weapon and beam effects, ship systems and AIs run. */
    public void advance(float amount) {
        elapsedWithPause += amount;
        lastFrame = paused ? 0f : amount;
        if (paused) {
            for (EveryFrameCombatPlugin p : new ArrayList<>(plugins)) p.advance(0f, new ArrayList<>());
            return;
        }
        elapsed += amount;
        for (ShipAPI s : ships) if (s instanceof Ship ship) ship.startFrame(amount);
        List<CombatEntityAPI> all = new ArrayList<>(ships);
        all.addAll(projectiles);
        all.addAll(otherEntities);
        for (CombatEntityAPI e : all) {
            e.getLocation().x += e.getVelocity().x * amount;
            e.getLocation().y += e.getVelocity().y * amount;
            if (e instanceof CombatEntity) e.setFacing(e.getFacing() + ((CombatEntity) e).getAngularVelocity() * amount);
            if (e instanceof Projectile) ((Projectile) e).advance(amount);
        }
        List<Blast> due = new ArrayList<>(blasts);
        blasts.clear();
        for (Blast b : due) detonate(b);
        for (DamagingProjectileAPI p : new ArrayList<>(projectiles)) hit(p);
        for (EveryFrameCombatPlugin p : new ArrayList<>(plugins)) p.advance(amount, new ArrayList<>());
        for (CombatLayeredRenderingPlugin p : new ArrayList<>(layeredPlugins)) {
            p.advance(amount);
            if (p.isExpired()) layeredPlugins.remove(p);
        }
        for (ShipAPI s : new ArrayList<>(ships)) {
            for (String id : new ArrayList<>(s.getVariant().getHullMods())) {
                HullModEffect mod = Global.getSettings().getHullModSpec(id).getEffect();
                if (mod != null) mod.advanceInCombat(s, amount);
            }
            for (AdvanceableListener l : s.getListeners(AdvanceableListener.class)) l.advance(amount);
            for (WeaponAPI w : s.getAllWeapons()) {
                EveryFrameWeaponEffectPlugin effect = weaponEffects.get(w);
                if (effect != null) effect.advance(amount, this, w);
            }
            if (s.getSystem() instanceof ShipSystem) ((ShipSystem) s.getSystem()).advance(amount);
            if (s.getPhaseCloak() instanceof ShipSystem && s.getPhaseCloak() != s.getSystem()) ((ShipSystem) s.getPhaseCloak()).advance(amount);
            if (s.getShipAI() != null) s.getShipAI().advance(amount);
            if (s instanceof Ship) ((Ship) s).applyCommands(amount);
            if (s.getAIFlags() != null && (s.getShipAI() == null || s.getShipAI().getAIFlags() != s.getAIFlags())) s.getAIFlags().advance(amount);
        }
        for (BeamAPI b : new ArrayList<>(beams)) {
            if (b instanceof Beam beam) beam.advance(this, amount);
            BeamEffectPlugin effect = beamEffects.get(b);
            if (effect != null) effect.advance(amount, this, b);
        }
        for (List<? extends CombatEntityAPI> l : List.of(projectiles, otherEntities)) {
            for (CombatEntityAPI e : new ArrayList<CombatEntityAPI>(l)) if (e.isExpired() || e instanceof MissileAPI && e.getHitpoints() <= 0f) removeEntity(e);
        }
    }
}
