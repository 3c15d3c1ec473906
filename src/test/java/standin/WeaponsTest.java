/*
 * Combat tests that mount each weapon plugin on the player's ship in a scripted battle, advance
 * the engine frame by frame and check what the plugin changed: sprite alpha, ammo, aim, damage,
 * flux, listeners and rendered entities. Every test uses the engine, player, enemy and settings
 * inherited from BattleTest, and goes through the helpers mount, spec, frame and shot. Where a
 * test changes a weapon spec, it does so before mount. Time is advanced either one frame at a time
 * or in whole seconds through Game.run.
 */
package standin;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.Misc;
import data.weapons.ECE_PeacefullyOnFireEffect;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.DistortionEntity;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.dark.shaders.light.LightShader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import org.soltelix.HaloDynamics.weapons.scripts.HSIBlinkerEffect;
import org.soltelix.HaloDynamics.weapons.scripts.HSISystemAndActivatorRelatedBlinker;
import org.soltelix.HaloDynamics.weapons.scripts.HWIADSData;
import org.soltelix.HaloDynamics.weapons.scripts.HWIDoumeikiADSScript;
import org.soltelix.HaloDynamics.weapons.scripts.HWILotusEffect;
import org.soltelix.HaloDynamics.weapons.scripts.beam.HWIBeamRifleEffect;
import org.soltelix.HaloDynamics.weapons.scripts.beam.HWIGuardianEveryframeEffect;
import org.soltelix.HaloDynamics.weapons.scripts.beam.HWISlicingBeam;
import org.soltelix.HaloDynamics.weapons.scripts.beam.flamethrower.HSIFlameThrowerEffect;
import org.soltelix.HaloDynamics.weapons.scripts.beam.flamethrower.HSIFlameThrowerManager;
import org.soltelix.HaloDynamics.weapons.scripts.buff.HWIMjolnirUpdBuff;
import org.soltelix.HaloDynamics.weapons.scripts.buff.HWIMjolnirUpdEffect;
import org.soltelix.HaloDynamics.weapons.scripts.proj.HSIInstantHitOnFireEffect;
import org.soltelix.HaloDynamics.weapons.scripts.proj.HSIRealtimeLaserOnFire;
import org.soltelix.HaloDynamics.weapons.scripts.proj.HSIThorWeaponProjEffect;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class WeaponsTest extends BattleTest {

    @BeforeEach
    void setUp() throws Exception {
        // LIGHTS is a static list, so lights added by one test would otherwise still be there in
        // the next; the blinker tests check that it is empty or holds exactly one light.
        LightShader.LIGHTS.clear();
    }

    /**
     * Assumes Game.mount appends the new weapon to player.weapons, so the last entry is the one
     * just mounted; two mounts in one test give two separate weapons.
     */
    Weapon mount(Object plugin) {
        Game.mount(engine, player, plugin);
        return (Weapon) player.weapons.get(player.weapons.size() - 1);
    }

    WeaponSpec spec(String id) { return (WeaponSpec) settings.getWeaponSpec(id); }

    void frame() { engine.advance(Game.FRAME); }

    /**
     * Spawns a projectile with spec id "shot" at (x, y) for from's side; facing is in degrees, so
     * 270 points down toward the player and 90 points away from it.
     */
    Projectile shot(Ship from, Weapon w, float x, float y, float facing) {
        return (Projectile) engine.spawnProjectile(from, w, "shot", new Vector2f(x, y), facing, null);
    }

    /**
     * Alpha of the weapon sprite's colour, from 0 to 255, which the blinker plugins drive.
     */
    int alpha(Weapon w) { return w.getSprite().getColor().getAlpha(); }

    @Test
    void lotusFrameStepsThroughAllFiveCooldownFrames() {
        Weapon w = mount(new HWILotusEffect());
        float[] remaining = {0f, 1f, 0.7f, 0.5f, 0.1f};
        int[] frames = {0, 1, 2, 3, 5};
        for (int i = 0; i < remaining.length; i++) {
            w.cooldownRemaining = remaining[i];
            frame();
            assertEquals(frames[i], w.animation.frame, "remaining " + remaining[i]);
        }
    }

    @Test
    void doumeikiRegeneratesOneRoundPer4sWhileFluxAllowsUpToItsCap() {
        // A spec cap of 8 lets the final check show that the lower limit of 4 for an energy slot
        // applies.
        spec("HWIDoumeikiADSScript").maxAmmo = 8;
        Weapon w = mount(new HWIDoumeikiADSScript());
        w.ammo = 0;
        // Starting from empty, 8.2 s holds two 4 s periods, so 2 rounds are expected.
        Game.run(engine, 8.2f);
        assertEquals(2, w.ammo);
        // Leaves only 50 flux free, which the test treats as too little for a shot, so the count
        // must stay at 2.
        player.fluxTracker.currFlux = player.getMaxFlux() - 50f;
        Game.run(engine, 8.2f);
        assertEquals(2, w.ammo, "no free flux for a shot");
        player.fluxTracker.currFlux = 0f;
        w.ammo = 4;
        Game.run(engine, 8.2f);
        assertEquals(4, w.ammo, "an energy slot caps at 4");
    }

    @Test
    void adsDataListsEnemyShotsHeadingForTheShipLowestThreatFirst() {
        // Of the five shots, only the two enemy shots moving down toward the player are listed.
        // The shot moving away, the one 2000 units out and the player's own shot are all left out.
        // The shot at 400 comes before the one at 800 and has the lower threat value.
        Weapon w = mount(new HWIDoumeikiADSScript());
        w.ammo = 1;
        Projectile far = shot(enemy, w, 0f, 800f, 270f), near = shot(enemy, w, 0f, 400f, 270f);
        shot(enemy, w, 0f, 500f, 90f); // heading away
        shot(enemy, w, 0f, 2000f, 270f); // too far
        shot(player, w, 0f, 300f, 270f);
        frame();
        HWIADSData data = (HWIADSData) player.getCustomData().get(HWIADSData.KEY);
        assertEquals(List.of(near, far), data.dataUnits.stream().map(u -> u.proj).toList());
        assertTrue(data.dataUnits.get(0).threat < data.dataUnits.get(1).threat);
        // A second generateADSData call in the same engine time must return the stored object
        // rather than run a new scan.
        assertSame(data, HWIADSData.generateADSData(player, engine), "one scan per engine time");
    }

    @Test
    void blinkerCycleFollowsTheRapidAndShortIntervalTags() {
        // With these three tags the expected timeline is: alpha about 128 (within 6) at 0.2 s, 255
        // at 0.7 s, 0 at 1.7 s inside the 2 s interval, and partway up again at 3.5 s. No light is
        // expected, because HSI_WithLight is absent.
        spec("HSIBlinkerEffect").tags.addAll(List.of("HSI_RB", "HSI_SIB", "HSI_LIB"));
        Weapon w = mount(new HSIBlinkerEffect());
        Game.run(engine, 0.2f);
        assertEquals(128, alpha(w), 6);
        Game.run(engine, 0.5f);
        assertEquals(255, alpha(w));
        Game.run(engine, 1f);
        assertEquals(0, alpha(w), "in the 2 s interval");
        Game.run(engine, 1.8f);
        assertTrue(alpha(w) > 0 && alpha(w) < 128, "the next fade-in after 3.4 s");
        assertTrue(LightShader.LIGHTS.isEmpty());
    }

    @Test
    void litBlinkerLoopsWithoutIntervalAndDrivesItsLight() {
        // With HSI_WithLight and a red glow, alpha peaks at 255 at 1.3 s and one light of
        // intensity 1.6 exists. By 2.6 s the alpha has faded to a dim base of 31 to 59, with no
        // dark interval in between.
        spec("HSIBlinkerEffect").tags.add("HSI_WithLight");
        spec("HSIBlinkerEffect").glowColor = java.awt.Color.RED;
        Weapon w = mount(new HSIBlinkerEffect());
        Game.run(engine, 1.3f);
        assertEquals(255, alpha(w));
        assertEquals(1, LightShader.LIGHTS.size());
        assertEquals(1.6f, LightShader.LIGHTS.get(0).intensity, 0.01f);
        Game.run(engine, 1.3f);
        assertTrue(alpha(w) >= 31 && alpha(w) < 60, "dim base at the end of the fade-out");
        // Turning the ship into a hulk must remove its light within one frame.
        player.hulk = true;
        frame();
        assertTrue(LightShader.LIGHTS.isEmpty(), "a dead ship's light is taken out");
    }

    @Test
    void systemBlinkerBreathesWithFluxAndGlowsFullyWhileTheSystemIsOn() {
        // Over 240 frames at zero flux, the alpha should swing between about 20 and 56. At full
        // flux the peak should rise to about 179, and with the system ACTIVE the alpha should be
        // held at 255 after 0.3 s.
        Weapon w = mount(new HSISystemAndActivatorRelatedBlinker());
        int low = 255, high = 0;
        for (int i = 0; i < 240; i++) { frame(); low = Math.min(low, alpha(w)); high = Math.max(high, alpha(w)); }
        assertEquals(20, low, 1);
        assertEquals(56, high, 1);
        player.fluxTracker.currFlux = player.getMaxFlux();
        high = 0;
        for (int i = 0; i < 240; i++) { frame(); high = Math.max(high, alpha(w)); }
        assertEquals(179, high, 1);
        ((ShipSystem) player.system).state = ShipSystemStatsScript.State.ACTIVE;
        Game.run(engine, 0.3f);
        assertEquals(255, alpha(w));
    }

    @Test
    void slicingBeamSweepsItsArcOverTheBurst() {
        // After 0.5 s the weapon should face 120 degrees, and the beam should run from its origin
        // along that same angle.
        Weapon w = mount(new HWISlicingBeam());
        BeamAPI beam = w.getBeams().get(0);
        Game.run(engine, 0.5f);
        assertEquals(120f, w.getCurrAngle(), 1f);
        assertEquals(w.getCurrAngle(), Misc.getAngleInDegrees(beam.getFrom(), beam.getTo()), 1f);
        ((Beam) beam).brightness = 0f;
        // Zero brightness with 0.5 s of burst left is the state in which the weapon is expected to
        // turn back by 30 degrees, half of a 60 degree arc, and to do so only once.
        w.burstFireTimeRemaining = 0.5f;
        float before = w.getCurrAngle();
        frame();
        assertEquals(before - 30f, w.getCurrAngle(), 0.01f, "re-aimed by half the arc");
        frame();
        assertEquals(before - 30f, w.getCurrAngle(), 0.01f, "only once per burst");
    }

    @Test
    void beamRifleDealsHardFluxAndStrongerHitsWithImpactEffects() {
        // The enemy at (0, 400) raises its shield, so after 1 s its flux should be about 100,
        // nearly all of it hard. The player's hit strength bonus turns 1 into 1.25.
        enemy.getLocation().set(0f, 400f);
        ((Shield) enemy.shield).toggleOn();
        mount(new HWIBeamRifleEffect());
        Game.run(engine, 1f);
        assertEquals(100f, enemy.getCurrFlux(), 3f);
        assertEquals(enemy.getCurrFlux(), enemy.fluxTracker.getHardFlux(), 2f, "beams are soft flux unless forced hard");
        assertEquals(1.25f, player.stats.getHitStrengthBonus().computeEffective(1f), 1e-4f);
        assertFalse(CombatRenderingManager.getEntities().isEmpty(), "impact particles");
    }

    @Test
    void flameThrowerFeedsParticlesAlongItsBeamIntoOneSharedEntity() {
        // Two flamethrowers each add a particle every 0.02 to 0.04 s, so 1 s gives 25 to 50 each,
        // 50 to 100 in all. All of them are held by one SpriteEntity stored under
        // HSIFlameThrowerEntity, which is the only rendered entity.
        Weapon w = mount(new HSIFlameThrowerEffect());
        mount(new HSIFlameThrowerEffect());
        Game.run(engine, 1f);
        // The manager is reached through the shared entity's control data, not through either
        // weapon.
        var manager = (HSIFlameThrowerManager) ((SpriteEntity) engine.getCustomData().get("HSIFlameThrowerEntity")).getControlData();
        assertTrue(manager.particles.size() >= 50 && manager.particles.size() <= 100, "two weapons, one every 0.02-0.04 s");
        assertEquals(1, CombatRenderingManager.getEntities().size());
        // The particle at the head of the queue must sit within 0.01 units of fire point 0 of the
        // first weapon.
        assertEquals(0f, Vector2f.sub(w.getFirePoint(0), manager.particles.peekFirst().getLocation(), null).length(), 0.01f);
    }

    /**
     * Adds an enemy missile at (x, y) facing 270 with the given hitpoints; the guardian tests use
     * 3 hp and the Thor test uses 100.
     */
    MissileAPI missile(float x, float y, float hp) {
        Missile m = new Missile(enemy, null, new ProjectileSpec("m"), new Vector2f(x, y), 270f, 0f, null, 0f);
        m.setHitpoints(hp);
        engine.addEntity(m);
        return m;
    }

    /** Per barrel, the index of the target it points at, or -1. */
    int[] barrels(Weapon w, MissileAPI... targets) {
        // Fixed at five barrels, to match the five offsets the guardian test puts in the spec; a
        // spec with fewer offsets would make get(i) throw.
        int[] out = new int[5];
        for (int i = 0; i < 5; i++) {
            out[i] = -1;
            float aim = w.getCurrAngle() + w.spec.turretAngleOffsets.get(i);
            for (int t = 0; t < targets.length; t++)
                if (Math.abs(Misc.getAngleInDegrees(w.getFirePoint(i), targets[t].getLocation()) - aim) < 0.01f) out[i] = t;
        }
        return out;
    }

    @Test
    void guardianRanksThreeTargetsAndSplitsItsBarrels() {
        WeaponSpec s = spec("HWIGuardianEveryframeEffect");
        s.turretFireOffsets.clear();
        s.turretAngleOffsets.clear();
        // Five barrels 5 units apart across the mount (y from -10 to 10 at x 10), all with zero
        // angle offset, so each barrel aims on its own line.
        for (int i = 0; i < 5; i++) { s.turretFireOffsets.add(new Vector2f(10f, i * 5f - 10f)); s.turretAngleOffsets.add(0f); }
        Weapon w = mount(new HWIGuardianEveryframeEffect());
        // Missiles at 300, 400 and 500 units are expected to get two, two and one barrels, in that
        // order.
        MissileAPI m0 = missile(0f, 300f, 3f), m1 = missile(10f, 400f, 3f), m2 = missile(-10f, 500f, 3f);
        Game.run(engine, 0.2f);
        assertArrayEquals(new int[]{0, 0, 1, 1, 2}, barrels(w, m0, m1, m2));
        engine.removeEntity(m0);
        engine.removeEntity(m2);
        Game.run(engine, 0.2f);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0}, barrels(w, m1), "a lone target takes every barrel");
        // m1 restarts at 500 and closes at 300 units per second, so it is at about 320 after 0.6
        // s, while far holds at 550. m1 keeps two barrels and far takes the other three.
        MissileAPI far = missile(0f, 550f, 3f);
        m1.getLocation().set(0f, 500f);
        m1.getVelocity().set(0f, -300f);
        Game.run(engine, 0.6f);
        assertArrayEquals(new int[]{0, 0, 1, 1, 1}, barrels(w, m1, far), "each held once; the second takes the rest");
        m1.getVelocity().set(0f, 0f);
        // Moving m1 to (300, 300) takes it out of the arc, so far should take all five barrels.
        m1.getLocation().set(300f, 300f);
        Game.run(engine, 0.2f);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0}, barrels(w, far), "a target that leaves the arc gives up its slot");
    }

    @Test
    void mjolnirHitSlowsTheTargetFor03Seconds() {
        enemy.getVelocity().set(0f, 90f);
        mount(new HWIMjolnirUpdEffect());
        while (enemy.getHitpoints() == 5000f) frame();
        // A speed of 90 falling to 30 is a cut to one third, and acceleration is also expected at
        // 30.
        assertEquals(30f, enemy.getVelocity().length(), 0.01f);
        assertEquals(30f, enemy.stats.getAcceleration().getModifiedValue(), 0.01f);
        Game.run(engine, 0.2f);
        assertTrue(enemy.hasListenerOfClass(HWIMjolnirUpdBuff.class));
        // The buff must still be present at 0.2 s and gone by 0.35 s, after which acceleration is
        // back to 100.
        Game.run(engine, 0.15f);
        assertFalse(enemy.hasListenerOfClass(HWIMjolnirUpdBuff.class));
        assertEquals(100f, enemy.stats.getAcceleration().getModifiedValue(), 0.01f);
    }

    /**
     * Combines the instant-hit fire effect with Mjolnir's on-hit effect by passing onHit to a
     * fresh HWIMjolnirUpdEffect, so the instant-hit test can see the slow buff.
     */
    static class InstantMjolnir extends HSIInstantHitOnFireEffect implements OnHitEffectPlugin {
        public void onHit(DamagingProjectileAPI p, CombatEntityAPI t, Vector2f point, boolean shieldHit, ApplyDamageResultAPI r, CombatEngineAPI e) {
            new HWIMjolnirUpdEffect().onHit(p, t, point, shieldHit, r, e);
        }
    }

    @Test
    void instantHitStrikesTheNearestEnemyAlongTheRayOnce() {
        enemy.getLocation().set(0f, 400f);
        Ship behind = new Ship(new Variant("enemy_ship", new HullSpec("enemy_hull")), 1);
        behind.getLocation().set(0f, 550f);
        engine.addEntity(behind);
        mount(new InstantMjolnir());
        frame();
        assertEquals(4900f, enemy.getHitpoints(), 0.01f);
        assertEquals(5000f, behind.getHitpoints());
        assertTrue(enemy.hasListenerOfClass(HWIMjolnirUpdBuff.class));
        assertTrue(engine.projectiles.isEmpty());
        ((Shield) enemy.shield).toggleOn();
        Game.run(engine, 1f);
        assertEquals(4900f, enemy.getHitpoints(), 0.01f);
        assertEquals(100f, enemy.getCurrFlux(), 0.01f, "a facing shield takes the hit");
        enemy.setFacing(90f);
        Game.run(engine, 1f);
        assertEquals(4800f, enemy.getHitpoints(), 0.01f, "a shield turned away lets the hit through to the hull");
        assertEquals(100f, enemy.getCurrFlux(), 0.01f);
        enemy.getLocation().set(0f, 2000f);
        behind.getLocation().set(300f, 550f);
        Game.run(engine, 1f);
        assertEquals(1, engine.projectiles.size(), "nothing on the ray: the shot flies on");
    }

    @Test
    void realtimeLaserWeakensThenRemovesTheShotNearestItsTarget() {
        // Three stationary 200-damage shots lie near the aim point (0, 500). The enemy shot at 505
        // should drop to 50, a quarter, on the first frame, and leave play within a further
        // second. The enemy shot at 540 stays at 200, and so does the player's own shot, although
        // it sits right on the aim point.
        Projectile near = shot(enemy, null, 0f, 505f, 270f), far = shot(enemy, null, 0f, 540f, 270f), own = shot(player, null, 0f, 500f, 90f);
        for (Projectile p : List.of(near, far, own)) { p.getVelocity().set(0f, 0f); p.setDamageAmount(200f); }
        Weapon w = mount(new HSIRealtimeLaserOnFire());
        ((WeaponGroup) player.groups.get(0)).autofire.put(w, () -> new Vector2f(0f, 500f));
        frame();
        assertEquals(50f, near.getDamageAmount(), 0.01f);
        assertEquals(200f, far.getDamageAmount());
        // Three projectiles remain on the first frame: the laser's own shot is gone.
        assertEquals(3, engine.projectiles.size(), "the laser's own shot is deleted");
        Game.run(engine, 1f);
        assertFalse(engine.isEntityInPlay(near));
        assertEquals(200f, far.getDamageAmount());
        assertEquals(200f, own.getDamageAmount(), "a friendly shot nearer the target is spared");
    }

    @Test
    void thorMissileArcsFlickerAndZapNearbyEnemyMissiles() {
        // The spec type is set to MISSILE before mounting. Sixty enemy missiles 5 units apart,
        // from x -150 to 145 at y 250, surround one friendly missile. Over 0.9 s, 2 to 10
        // single-flicker arcs are expected, some enemy missiles are destroyed and the friendly one
        // stays in play.
        spec("HSIThorWeaponProjEffect").type = WeaponAPI.WeaponType.MISSILE;
        for (int i = 0; i < 60; i++) missile(-150f + 5f * i, 250f, 100f);
        Missile friend = new Missile(player, null, new ProjectileSpec("f"), new Vector2f(0f, 250f), 0f, 0f, null, 0f);
        engine.addEntity(friend);
        mount(new HSIThorWeaponProjEffect());
        Game.run(engine, 0.9f);
        long visual = engine.otherEntities.stream().filter(e -> e instanceof EmpArc a && a.singleFlicker).count();
        assertTrue(visual >= 2 && visual <= 10, "a flicker every 0.22-0.38 s: " + visual);
        assertTrue(engine.missiles.stream().filter(m -> m.getOwner() == 1).count() < 60, "some enemy missiles were zapped");
        assertTrue(engine.isEntityInPlay(friend));
    }

    @Test
    void peacefullyShellDropsRingBlastsSideBulletsAndAFinalBlast() {
        // The 20000 hp decoy should lose 18000 in 0.2 s to three blasts of 6000 each, leaving
        // 2000, while the player keeps 5000. By 0.55 s two whitetowerL side bullets exist, and 0.5
        // s later each flies within 10 degrees of the bearing to the enemy. By 1.65 s the enemy is
        // at 0 hp and a DistortionEntity is being rendered.
        Missile decoy = new Missile(enemy, null, new ProjectileSpec("m"), new Vector2f(0f, 200f), 0f, 0f, DamageType.ENERGY, 0f);
        decoy.setHitpoints(20000f);
        engine.addEntity(decoy);
        mount(new ECE_PeacefullyOnFireEffect());
        Game.run(engine, 0.2f);
        assertEquals(2000f, decoy.getHitpoints(), 0.01f, "three ring blasts of 6000, each once");
        // Blast projectiles use spec id "explosion", and none may remain after 0.2 s.
        assertEquals(0, engine.projectiles.stream().filter(p -> ((ProjectileSpec) p.getProjectileSpec()).id.equals("explosion")).count(), "blasts leave play once done");
        assertEquals(5000f, player.getHitpoints(), "its own blasts spare the firing ship");
        Game.run(engine, 0.35f);
        List<DamagingProjectileAPI> side = engine.projectiles.stream().filter(p -> ((ProjectileSpec) p.getProjectileSpec()).id.equals("whitetowerL")).toList();
        assertEquals(2, side.size());
        Game.run(engine, 0.5f);
        for (DamagingProjectileAPI b : side)
            assertEquals(0f, MathUtils.getShortestRotation(Misc.getAngleInDegrees(b.getVelocity()), Misc.getAngleInDegrees(b.getLocation(), enemy.getLocation())), 10f);
        Game.run(engine, 0.6f);
        assertEquals(0f, enemy.getHitpoints(), "shell hit plus the 6000 final blast");
        assertTrue(CombatRenderingManager.getEntities().stream().anyMatch(e -> e instanceof DistortionEntity));
    }
}
