/*
 * Runs the hull mods inside the simulated battle from BattleTest and Game. Each test mounts mods
 * on the player or enemy ship, sets flux, speed, targets or entities directly, then advances time
 * with Game.run or single frames. It then checks hull, flux, stat multipliers, spawned ships and
 * render objects. The renderer singleton and the rendering manager keep their objects from frame
 * to frame, so counts are read after the frames that should add or drop them. Most tests need this
 * order: mount, set state, advance, assert.
 */
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import org.boxutil.base.SimpleParticleControlData;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.FlareEntity;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicIncompatibleHullmods;
import org.soltelix.HaloDynamics.hullmods.*;
import org.soltelix.HaloDynamics.hullmods.FxMod.HSISpecialVentMod;
import org.soltelix.HaloDynamics.hullmods.FxMod.HSISystemEdgeFx;
import org.soltelix.HaloDynamics.scripts.HSIContrail.HSIContrailEntityPlugin;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.*;
import sun.misc.Unsafe;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HullModsTest extends BattleTest {
    @SuppressWarnings("unchecked")
    static List<HSIBaseCombatRendererObject> fxObjects() throws Exception {
        return (List<HSIBaseCombatRendererObject>) field(HSICombatRendererV2.getInstance(), "objects");
    }

    /**
     * Builds a missile with spec id m against the enemy ship and adds it to the engine, so the
     * mods see it on the next frame. A null type string gives a null damage type; any other gives
     * high explosive.
     */
    Missile missile(Vector2f loc, float facing, float speed, float damage, String type) {
        ProjectileSpec spec = new ProjectileSpec("m");
        spec.typeString = type;
        Missile m = new Missile(enemy, null, spec, loc, facing, damage, type == null ? null : DamageType.HIGH_EXPLOSIVE, speed);
        engine.addEntity(m);
        return m;
    }

    @Test
    void burstFireAbsorbsFluxIntoDecayingChargeWithBuffs() throws Exception {
        Game.mount(engine, player, new HSIBurstFire());
        assertEquals(1L, fxObjectsCount(HSIFlameRingObject.class));
        // The ship holds 4500 of its 5000 capacity (90%, above the 80% trigger). 33% of 5000 is
        // 1650, so one frame absorbs 1650 and leaves 2850.
        player.fluxTracker.currFlux = 4500f;
        Game.run(engine, Game.FRAME);
        assertEquals(2850f, player.getCurrFlux(), 1f);
        // 1650 charge is 17 levels: +5.95% damage dealt, +4.25% taken, +17% speed.
        assertEquals(1.0595f, player.getMutableStats().getEnergyWeaponDamageMult().getModifiedValue(), 0.0001f);
        assertEquals(117f, player.getMutableStats().getMaxSpeed().getModifiedValue(), 0.01f);
        // The status text shows the stored charge and that the mod is cooling down after an
        // absorb.
        assertTrue(engine.playerStatus.get("HSI_BurstFire").contains("Charge: 1650||State: Cooling down"));
        player.fluxTracker.currFlux = 4500f;
        // The second 4500 stays in place during the cooldown. The charge decays through the
        // second, so the status shows a value beginning with 15.
        Game.run(engine, 1f);
        assertEquals(4500f, player.getCurrFlux(), 1f, "no second absorb during the 20 s cooldown");
        assertTrue(engine.playerStatus.get("HSI_BurstFire").contains("Charge: 15"), engine.playerStatus.toString());
        // By 15 s the charge has decayed away, so speed returns to the 100 base. It never passed
        // the safe charge, so no hull was taken.
        Game.run(engine, 14f);
        assertEquals(100f, player.getMutableStats().getMaxSpeed().getModifiedValue(), 0.01f, "buffs end with the charge");
        assertEquals(5000f, player.getHitpoints());
    }

    @Test
    void burstFireOverchargeCostsHullAndItsAuraHitsEnemiesAndMissilesTenTimesASecond() throws Exception {
        // Raising capacity to 20000 makes 19000 flux 95%. The absorb is then 33% of 20000, which
        // is 6600 charge.
        player.getMutableStats().getFluxCapacity().setBaseValue(20000f);
        Game.mount(engine, player, new HSIBurstFire());
        // The enemy and the stationary 1000 hp missile sit 400 and 300 units from the player,
        // inside the aura.
        enemy.getLocation().set(0f, 400f);
        Missile m = missile(new Vector2f(300f, 0f), 0f, 0f, 100f, "MISSILE");
        m.setHitpoints(1000f);
        player.fluxTracker.currFlux = 19000f;
        Game.run(engine, 1f);
        // 6600 charge (66 levels, above the 3500 safe charge): 2 x 66 damage per second, 0.66% hull per second.
        assertEquals(5000f - 132f, enemy.getHitpoints(), 20f);
        assertEquals(1000f - 132f, m.getHitpoints(), 20f);
        assertEquals(5000f - 33f, player.getHitpoints(), 2f);
        assertEquals(0.0025f, player.getMutableStats().getWeaponMalfunctionChance().getModifiedValue(), 1e-6f);
        // With hull at 1, another second of overcharge cost must leave the ship alive at exactly
        // 1.
        player.setHitpoints(1f);
        Game.run(engine, 1f);
        assertEquals(1f, player.getHitpoints(), "the hull loss never kills");
        engine.removeEntity(player);
        // One frame after the ship is removed is enough for its flame ring to leave the renderer.
        Game.run(engine, Game.FRAME);
        assertEquals(0L, fxObjectsCount(HSIFlameRingObject.class), "the flame ring ends with its ship");
    }

    @Test
    void burstFireTooltipAndRefitNeedNoBattle() throws Exception {
        // With no combat engine set, the mod must apply its effects and build its tooltip the way
        // it would outside a battle.
        Global.setCombatEngine(null);
        HSIBurstFire mod = new HSIBurstFire();
        mod.applyEffectsAfterShipCreation(player, "HSI_BurstFire");
        // The tooltip's shader background needs GL: swap its panel plugin for one that keeps the tooltip only.
        Field f = HSIBurstFire.class.getDeclaredField("fxPlugin");
        // Gets the JVM's single Unsafe instance from its private static field.
        Field u = Unsafe.class.getDeclaredField("theUnsafe");
        u.setAccessible(true);
        Unsafe unsafe = (Unsafe) u.get(null);
        // Writes the replacement straight into the storage of the static fxPlugin field, located
        // with staticFieldBase and staticFieldOffset. This avoids a reflective set.
        unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), new HSIBurstFireBackgroundPanelPlugin() {
            @Override
            public void init(TooltipMakerAPI tooltip) {
            }
        });
        // The Tooltip collects both the text and the attached components, so the test can check
        // both after the calls.
        Tooltip t = new Tooltip(400f, 600f);
        mod.addPostDescriptionSection(t, HullSize.CRUISER, null, 400f, false);
        // The section is added twice to show that repeated calls still attach only one shared
        // panel, while the text is still written.
        mod.addPostDescriptionSection(t, HullSize.CRUISER, null, 400f, false);
        assertEquals(1, t.components.size(), "the shared background panel is attached once");
        String text = t.getText();
        // The figures are listed by hull size in the order frigate, destroyer, cruiser, capital
        // ship.
        assertTrue(text.contains("Safe charge by hull size: 1500/2500/3500/4000. Charge dissipates at 50/100/120/160 per second."), text);
        assertTrue(text.contains("above 80%, up to 33% of maximum flux"), text);
    }

    static long fxObjectsCount(Class<?> type) throws Exception {
        // Counts the renderer objects of exactly one class, subclasses included, using isInstance.
        return fxObjects().stream().filter(type::isInstance).count();
    }

    @Test
    void fearCloudOrbitsParticlesThatHoldTheMothersHullAndClosesOnALockedTarget() {
        Game.mount(engine, player, new HSIFearCloudController());
        // A second controller with another id must not add a second swarm, so the count stays at
        // 100.
        new HSIFearCloudController().applyEffectsAfterShipCreation(player, "again");
        Game.run(engine, 1f);
        List<Ship> particles = particles();
        assertEquals(100, particles.size());
        // The mother's hull is pooled from the particles. Dropping one particle to 1000 costs the
        // mother 4000, so each holds 5000, and 100 of them make 500000.
        assertEquals(500000f, player.getMaxHitpoints(), 1f);
        assertEquals(500000f, player.getHitpoints(), 1f);
        // Damage aimed at the mother itself is not taken from the pool.
        engine.applyDamage(player, player.getLocation(), 1000f, DamageType.ENERGY, 0f, true, false, enemy, false);
        assertEquals(500000f, player.getHitpoints(), 1f, "the mother's own hull is not hit");
        particles.get(0).setHitpoints(1000f);
        Game.run(engine, 0.2f);
        assertEquals(496000f, player.getHitpoints(), 1f);
        // A centroid within 120 of the origin while every particle stays beyond 100 means the
        // particles ring the mother rather than clustering on one side.
        Vector2f c = centroid();
        assertTrue(c.length() < 120f, c.toString());
        for (Ship p : particles()) assertTrue(p.getLocation().length() > 100f, "outside the mother");
        // Once a target 700 units away is locked, attack mode moves the orbit centre to between
        // 200 and 550 along y.
        enemy.getLocation().set(0f, 700f);
        player.shipTarget = enemy;
        Game.run(engine, 3f);
        assertEquals(HSIFearCloudController.MovementMode.ATTACK, HSIFearCloudController.getManager(player).getMovementMode());
        c = centroid();
        assertTrue(c.y > 200f && c.y < 550f && Math.abs(c.x) < 200f, "orbit centred between mother and target: " + c);
        // When every particle reaches zero hull, the mother dies, the particles are removed
        // (leaving only player and enemy) and the manager is cleared.
        for (Ship p : particles()) p.setHitpoints(0f);
        Game.run(engine, 0.2f);
        assertEquals(0f, player.getHitpoints());
        assertEquals(2, engine.getShips().size());
        assertNull(HSIFearCloudController.getManager(player));
    }

    List<Ship> particles() {
        // Treats every ship except player and enemy as a particle, so a test that adds other ships
        // would count them too.
        return engine.getShips().stream().filter(s -> s != player && s != enemy).map(s -> (Ship) s).toList();
    }

    /**
     * Averages the particle positions. With no particles, 1f/0 is Infinity and scaling the zero
     * vector gives NaN, so this is only called while particles exist.
     */
    Vector2f centroid() {
        Vector2f c = new Vector2f();
        for (Ship p : particles()) Vector2f.add(c, p.getLocation(), c);
        c.scale(1f / particles().size());
        return c;
    }

    @Test
    void ghostHandTakesTheTopThreatBombThenBendsAMissileThenFlamesOutAFighter() {
        // The arm is a weapon with that spec id in slot LA. Its angle shows what the hand is
        // aiming at.
        Weapon arm = player.addWeapon(new WeaponSpec("HSI_Sorcerer_LA"), new WeaponSlot("LA", WeaponAPI.WeaponType.ENERGY, false));
        Game.mount(engine, player, new HSIGhostHand());
        HullSpec fs = new HullSpec("fighter");
        fs.hullSize = HullSize.FIGHTER;
        // A side-1 fighter with a wing 300 units to the right, which the hand reaches last.
        Ship fighter = new Ship(new Variant("f", fs), 1);
        fighter.wing = new Wing(enemy, null);
        fighter.getLocation().set(300f, 0f);
        engine.addEntity(fighter);
        Missile bomb = missile(new Vector2f(-300f, 300f), 0f, 0f, 100f, "BOMB");
        missile(new Vector2f(0f, 1200f), 0f, 0f, 1000f, "MISSILE"); // out of range
        // The bomb at (-300, 300) is taken first and thrown outward along its bearing, over 1000
        // per axis.
        Game.run(engine, 2.1f);
        assertTrue(bomb.getVelocity().x < -1000f && bomb.getVelocity().y > 1000f, "bomb pushed away: " + bomb.getVelocity());
        assertNotEquals(90f, arm.getCurrAngle(), 0.1f);
        Game.run(engine, 1f);
        assertTrue(bomb.exploded);
        // Turning the ship to 180 makes the arm's resting angle distinct from the angles it used
        // while aiming.
        player.setFacing(180f);
        Game.run(engine, 1.8f);
        assertEquals(180f, arm.getCurrAngle(), 0.01f, "the arm rests along the ship's current facing");
        // A missile at (300, 400) heading straight down at 300. A later x speed above 50 with its
        // speed still 300 means it was turned, not slowed.
        Missile m = missile(new Vector2f(300f, 400f), 270f, 300f, 100f, "MISSILE");
        Game.run(engine, 0.3f);
        assertTrue(m.getVelocity().x > 50f, "missile bent away: " + m.getVelocity());
        assertEquals(300f, m.getVelocity().length(), 1f);
        // Removing the missile mid-action checks that a lost target returns the arm to rest.
        engine.removeEntity(m);
        Game.run(engine, 1.9f);
        assertEquals(180f, arm.getCurrAngle(), 0.01f, "a lost target sends the arm back");
        // The fighter, handled last, is flamed out and pushed along +x with almost no y speed.
        Game.run(engine, 0.3f);
        assertTrue(fighter.engineController.flamedOut);
        assertTrue(fighter.getVelocity().x > 0f && Math.abs(fighter.getVelocity().y) < 1f, fighter.getVelocity().toString());
    }

    @Test
    void cinematicEntranceRunsOneIntroAtATimeAndRestoresTheOtherShips() {
        Game.mount(engine, player, new HSICinematicEntrance());
        Game.mount(engine, enemy, new HSICinematicEntrance());
        // Both ships want an intro, but after 2 s exactly one has triggered. Which one goes first
        // depends on engine order, so the test works out first and other.
        Game.run(engine, 2f);
        Object active = engine.getCustomData().get("HSI_CINEMATIC_ENTRANCE_ACTIVE_PLUGIN");
        assertNotNull(active);
        boolean playerFirst = player.getCustomData().containsKey(HSICinematicEntrance.TRIGGERED_KEY);
        Ship first = playerFirst ? player : enemy, other = playerFirst ? enemy : player;
        assertFalse(other.getCustomData().containsKey(HSICinematicEntrance.TRIGGERED_KEY));
        // While waiting, the other ship runs at 0.15 time and the camera is under external
        // control.
        assertEquals(0.15f, other.getMutableStats().getTimeMult().getModifiedValue(), 0.001f);
        assertEquals(1f, first.getMutableStats().getTimeMult().getModifiedValue());
        assertTrue(engine.viewport.isExternalControl());
        // After 5.5 more seconds the first intro has ended and the other ship has started its own.
        Game.run(engine, 5.5f);
        assertNotSame(active, engine.getCustomData().get("HSI_CINEMATIC_ENTRANCE_ACTIVE_PLUGIN"), "the first intro ended");
        assertTrue(other.getCustomData().containsKey(HSICinematicEntrance.TRIGGERED_KEY), "then the other ship gets its own");
        // Removing the ship whose intro is running must still clear the active key, release the
        // camera and leave the first ship at normal time.
        engine.removeEntity(other);
        Game.run(engine, 1f);
        assertEquals(1f, first.getMutableStats().getTimeMult().getModifiedValue());
        assertFalse(engine.getCustomData().containsKey("HSI_CINEMATIC_ENTRANCE_ACTIVE_PLUGIN"));
        assertFalse(engine.viewport.isExternalControl());
    }

    @Test
    void freischutzRemovesMagazinesNamingItselfInTheWarning() {
        player.getVariant().addMod("magazines");
        Game.mount(engine, player, new HSIFreischutz());
        assertFalse(player.getVariant().hasHullMod("magazines"));
        // The removed mod's id maps to the name of the mod that removed it.
        assertEquals("HSIFreischutz", MagicIncompatibleHullmods.warnings.get("magazines"));
    }

    @Test
    void alternativeEngineFlaresGrowWithSpeed() {
        Game.mount(engine, player, new HSIAlternativeEngine());
        // A ship at rest spawns no flares in 30 s. At 50 speed it spawns between 80 and 220, and
        // at 100 over 40 more than that.
        assertEquals(0, flaresAfter(0f));
        int half = flaresAfter(50f), full = flaresAfter(100f);
        assertTrue(half > 80 && half < 220 && full > half + 40, half + " " + full);
    }

    /**
     * Sets the speed along +y and returns the change in the flare count over 30 s. This is a net
     * change, so flares that expire in that time lower it.
     */
    int flaresAfter(float speed) {
        player.getVelocity().set(0f, speed);
        int before = (int) CombatRenderingManager.getEntities().stream().filter(e -> e instanceof FlareEntity).count();
        Game.run(engine, 30f);
        return (int) CombatRenderingManager.getEntities().stream().filter(e -> e instanceof FlareEntity).count() - before;
    }

    @Test
    void ventSystemEdgeAndContrailModsAddTheirEffectsInABattle() throws Exception {
        Game.mount(engine, player, new HSISpecialVentMod(), new HSISystemEdgeFx(), new HSIContrailMod());
        // The vent mod replaces the ship's vent texture sheet.
        assertEquals("graphics/fx/HSI_Empty_16px.png", player.fluxVentTextureSheet);
        // The vent object is read as the first renderer object, so the vent mod must come first in
        // the mount.
        HSIBaseCombatRendererObject vent = fxObjects().get(0);
        assertTrue(vent instanceof HSISpecialVentRendererObject);
        // Venting shows the vent effect within 0.3 s, and stopping hides it within 0.6 s.
        player.fluxTracker.venting = true;
        Game.run(engine, 0.3f);
        assertTrue(vent.shouldRender());
        player.fluxTracker.venting = false;
        Game.run(engine, 0.6f);
        assertFalse(vent.shouldRender());
        ShipSystem system = (ShipSystem) player.getSystem();
        // Two activation cycles: each full effect level adds exactly one edge object, and a zero
        // level removes it within two frames.
        for (int i = 0; i < 2; i++) {
            system.effectLevel = 1f;
            Game.run(engine, 0.5f);
            assertEquals(1L, fxObjectsCount(HSINormalDarkEdgeFxObject.class), "one edge object per activation");
            system.effectLevel = 0f;
            Game.run(engine, Game.FRAME * 2);
            assertEquals(0L, fxObjectsCount(HSINormalDarkEdgeFxObject.class));
        }
        // The contrail plugin for index 0 is registered as a layered plugin and records points
        // once the ship moves at 100.
        HSIContrailEntityPlugin contrail = HSIContrailEntityPlugin.getInstance(player, 0);
        assertTrue(engine.layeredPlugins.contains(contrail));
        player.getVelocity().set(0f, 100f);
        Game.run(engine, 0.5f);
        assertFalse(((List<?>) field(contrail, "points")).isEmpty());
        // Removing the ship empties the renderer and unregisters the contrail within 1.1 s.
        engine.removeEntity(player);
        Game.run(engine, 1.1f);
        assertTrue(fxObjects().isEmpty());
        assertFalse(engine.layeredPlugins.contains(contrail));
        // With no combat engine, applying the vent and contrail mods must not throw. That is the
        // only check here.
        Global.setCombatEngine(null);
        new HSISpecialVentMod().applyEffectsAfterShipCreation(enemy, "vent");
        new HSIContrailMod().applyEffectsAfterShipCreation(enemy, "contrail");
    }

    @Test
    void knightLinesGrowNodeChainsWithFlaresOnTheSharedEntity() throws Exception {
        // The lines objects are created and added directly, without their hull mod.
        HSIKnightLinesObject a = new HSIKnightLinesObject(player), b = new HSIKnightLinesObject(enemy);
        HSICombatRendererV2.getInstance().addFxObject(a);
        HSICombatRendererV2.getInstance().addFxObject(b);
        assertEquals(CombatEngineLayers.ABOVE_PARTICLES, a.getLayer());
        // One flare sprite, kept in the engine's custom data, is shared by every lines object and
        // registered with the rendering manager.
        SpriteEntity flare = (SpriteEntity) engine.getCustomData().get("HSI_Knight_Lines_Flare");
        assertTrue(CombatRenderingManager.getEntities().contains(flare));
        Game.run(engine, 3f);
        List<?> lines = (List<?>) field(a, "lines");
        // Within 3 s a lines object holds at least two lines, each with at least two nodes.
        assertTrue(lines.size() >= 2, "a second line within 0.5 s");
        for (Object line : lines) assertTrue(((com.fs.starfarer.api.util.TimeoutTracker<?>) field(line, "nodes")).getItems().size() >= 2);
        SimpleParticleControlData shared = (SimpleParticleControlData) flare.getControlData();
        assertSame(shared, field(b, "controlData"), "every ship's node flares go to the drawn entity");
    }
}
