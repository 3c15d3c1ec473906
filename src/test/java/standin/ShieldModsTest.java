/*
 * Runs shield, system and deploy hull mods in the simulated battle. setUp replaces
 * MagicSubsystemsManager's key check with this test's keys set. press can then hold a hotkey for
 * one frame and release it for the next, so subsystems see both the key going down and coming up.
 * The helpers read a ship's turbulence shield, add side-0 allies with mods, apply fixed energy
 * hits from the opposing ship, and fire continuous beams or add weapons. Assertions follow the
 * shield pools, flux and hard flux, stat multipliers and ship counts through the frames.
 */
package standin;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.subsystems.MagicSubsystem;
import org.magiclib.subsystems.MagicSubsystemsManager;
import org.soltelix.HaloDynamics.hullmods.HSIEntropyFeedbackCapacitor;
import org.soltelix.HaloDynamics.hullmods.HSISentryExtension;
import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSICanBeModernized;
import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSIManuverTransfer;
import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSIOutdateShield;
import org.soltelix.HaloDynamics.hullmods.ShieldMod.HSIShieldLinkFrame;
import org.soltelix.HaloDynamics.hullmods.SystemMod.HSIBaseSystemMod;
import org.soltelix.HaloDynamics.hullmods.SystemMod.HSIDeadEye;
import org.soltelix.HaloDynamics.hullmods.SystemMod.HSIEcho;
import org.soltelix.HaloDynamics.shipsystems.activators.HSIHarmonyFocusActivator;
import org.soltelix.HaloDynamics.shipsystems.activators.HSITurretDeployActivator;
import org.soltelix.HaloDynamics.shipsystems.scripts.HSISuperShieldCharge;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ShieldModsTest extends BattleTest {
    /**
     * Holds the keys down for the current frame; press fills it and clears it again.
     */
    final Set<Integer> keys = new HashSet<>();

    @BeforeEach
    void setUp() throws Exception {
        // keyDown is assigned through the class name, so this static hook is reset before every
        // test to read this instance's set.
        MagicSubsystemsManager.keyDown = keys::contains;
    }

    static HSITurbulanceShieldListenerV2.Shield ts(ShipAPI s) {
        return HSITurbulanceShieldListenerV2.getInstance(s).getShield();
    }

    /**
     * Places a side-0 ally on the x axis and adds it to the engine before mounting, so the mods
     * find it in the battle.
     */
    Ship ally(float x, Object... mods) {
        Ship s = new Ship(new Variant("ally", new HullSpec("ally_hull")), 0);
        s.getLocation().set(x, 0f);
        engine.addEntity(s);
        Game.mount(engine, s, mods);
        return s;
    }

    /** Presses the player's subsystem hotkey for one frame. */
    void press(int key) {
        // One frame with the key down, then one with it up. Clearing before the second frame gives
        // a release, so the next press counts again.
        keys.add(key);
        engine.advance(Game.FRAME);
        keys.clear();
        engine.advance(Game.FRAME);
    }

    void hit(Ship target, float damage) {
        // The hit comes from the opposing ship: the enemy when the target is the player, otherwise
        // the player.
        engine.applyDamage(target, target.getLocation(), damage, DamageType.ENERGY, 0f, false, false, target == player ? enemy : player, false);
    }

    /** Holds a beam of the given damage per second on, along the ship's facing. */
    void beam(Ship from, float dps) {
        // The spec's damage is damage per second for the beam.
        WeaponSpec spec = new WeaponSpec("HSI_beam");
        spec.beam = true;
        spec.damage = dps;
        spec.maxRange = 1000f;
        // Slot names come from the weapon count, so repeated beams on one ship get distinct slots.
        engine.fireBeam(from.addWeapon(spec, new WeaponSlot("WS" + from.weapons.size(), WeaponAPI.WeaponType.ENERGY, false)));
    }

    @Test
    void shieldModsSetTurbulenceStatsAndShieldTakesHits() {
        Game.mount(engine, player, new HSIManuverTransfer(), new HSIOutdateShield());
        HSITurbulanceShieldListenerV2 l = HSITurbulanceShieldListenerV2.getInstance(player);
        // The mods give a shield efficiency of 1.4, a cap of 750 and a regen of 90, and the shield
        // starts full.
        assertEquals(1.4f, l.getStats().getShieldEffciency().getModifiedValue(), 1e-4f);
        assertEquals(750f, l.getShield().getShieldCap(), 0.01f);
        assertEquals(90f, l.getStats().getShieldRegen().getModifiedValue(), 0.01f);
        assertEquals(750f, l.getShield().getCurrent(), 0.01f);
        // 100 damage times 1.4 takes 140 points: 750 - 140 = 610, and the hull is untouched.
        hit(player, 100f);
        assertEquals(5000f, player.getHitpoints(), 0.01f);
        assertEquals(610f, l.getShield().getCurrent(), 0.01f);
        // A hit the shield cannot hold: the rest goes to hull, and the broken shield waits 6 s to regen.
        hit(player, 1000f);
        assertEquals(0f, l.getShield().getCurrent(), 0.01f);
        // The 610 points left stop 610 / 1.4, about 435.7 damage. The remaining 564.3 reaches the
        // hull.
        assertEquals(5000f - (1000f - 610f / 1.4f), player.getHitpoints(), 0.1f);
        // At 5 s the shield is still empty. By 7 s it has regenerated about 90, one second of
        // regen after the 6 s wait.
        Game.run(engine, 5f);
        assertEquals(0f, l.getShield().getCurrent(), 0.01f);
        Game.run(engine, 2f);
        assertEquals(90f, l.getShield().getCurrent(), 5f);
        // A 200-dps beam for 1 s: the full shield takes 200 x 1.4 of it, the hull nothing.
        float hull = player.getHitpoints();
        l.getShield().setCurrent(750f);
        beam(enemy, 200f);
        Game.run(engine, 1f);
        assertEquals(hull, player.getHitpoints(), 0.01f);
        // 200 times 1.4 = 280 points, so 750 becomes 470. The tolerance covers frame steps.
        assertEquals(750f - 280f, l.getShield().getCurrent(), 6f);
    }

    @Test
    void canBeModernizedSwapsVisionHullBothWays() {
        Variant v = new Variant("vision", settings.getHullSpec("HSI_Vision"));
        // A Vision hull with the modernization mod becomes HSI_Vision_M, and the torpedo perma mod
        // is removed.
        v.addMod("HSI_Vision_Modernization");
        v.addPermaMod("HSI_TorpedoDesign");
        Ship s = new Ship(v, 0);
        HSICanBeModernized mod = new HSICanBeModernized();
        Game.mount(engine, s, mod);
        assertEquals("HSI_Vision_M", v.getHullSpec().getBaseHullId());
        assertFalse(v.hasHullMod("HSI_TorpedoDesign"));
        // Without the modernization mod, applying the effects again returns the hull to
        // HSI_Vision.
        v.removeMod("HSI_Vision_Modernization");
        mod.applyEffectsBeforeShipCreation(s.getHullSize(), s.getMutableStats(), "HSICanBeModernized");
        assertEquals("HSI_Vision", v.getHullSpec().getBaseHullId());
        // A hull other than Vision keeps its own hull id.
        Game.mount(engine, player, new HSICanBeModernized());
        assertEquals("player_hull", player.getHullSpec().getBaseHullId());
    }

    @Test
    void shieldLinkFrameSharesShieldWithinRange() {
        Game.mount(engine, player, new HSIShieldLinkFrame());
        Ship near = ally(500f, new HSIShieldLinkFrame());
        Ship far = ally(3000f, new HSIShieldLinkFrame());
        Ship unlinked = ally(-500f, new HSIManuverTransfer());
        ts(player).setCurrent(0f);
        ts(unlinked).setCurrent(4000f);
        Game.run(engine, 1f);
        // Regen alone gives 300; the link moves about 850 more from the near ally (no points made or lost), none from the far or unlinked one.
        assertTrue(ts(player).getCurrent() > 1100f, "linked shield refilled: " + ts(player).getCurrent());
        // The player's and near ally's shields add up to their starting 0 and 5000 plus 300 regen
        // each, so the link only moves points between them.
        assertEquals(5000f + 2 * 300f, ts(player).getCurrent() + ts(near).getCurrent(), 15f);
        assertEquals(5000f, ts(far).getCurrent(), 0.01f);
        // The unlinked ally just regenerates: 4000 + 300.
        assertEquals(4300f, ts(unlinked).getCurrent(), 10f);
    }

    @Test
    void deadEyePiercesStoppedDamageMoreWhileOn() {
        Game.mount(engine, player, new HSIDeadEye());
        // The variant also carries the DeadEyeMod id.
        player.getVariant().addMod("HSI_DeadEyeMod");
        ((Shield) enemy.shield).toggleOn();
        enemy.getMutableStats().getShieldDamageTakenMult().modifyMult("t", 0.5f);
        // The shield takes 50 of 100; 15% of the 50 it stopped comes through as extra flux.
        hit(enemy, 100f);
        // 50 reaches the shield as flux, plus 15% of the 50 stopped (7.5), for 57.5. All of it is
        // hard flux.
        assertEquals(57.5f, enemy.getCurrFlux(), 0.01f);
        assertEquals(57.5f, enemy.fluxTracker.getHardFlux(), 0.01f, "a hard-flux hit pierces as hard flux");
        // After the press and 2.5 s the mode is on. Damage becomes 1.03 squared: one 1.03 always
        // and one more while on, as the value after it ends shows.
        press(Keyboard.KEY_1);
        Game.run(engine, 2.5f);
        assertEquals(true, player.getCustomData().get(HSIDeadEye.KEY));
        assertEquals(1.03f * 1.03f, player.getMutableStats().getEnergyWeaponDamageMult().getModifiedValue(), 1e-4f);
        hit(enemy, 100f);
        // While on, the hit adds 50 plus 30, which is 60% of the 50 the shield stopped.
        assertEquals(57.5f + 50f + 30f, enemy.getCurrFlux(), 0.01f);
        ((Shield) enemy.shield).toggleOff();
        // With the shield off and hull damage halved, 100 becomes 50 hull loss (5000 to 4950). The
        // pierce takes 30 from armor.
        enemy.getMutableStats().getHullDamageTakenMult().modifyMult("t", 0.5f);
        float armor = armor(enemy);
        hit(enemy, 100f);
        assertEquals(4950f, enemy.getHitpoints(), 0.01f);
        assertEquals(30f, armor - armor(enemy), 0.01f);
        // After 12 s the mode has ended, and only the lasting 1.03 remains.
        Game.run(engine, 12f);
        assertEquals(false, player.getCustomData().get(HSIDeadEye.KEY));
        assertEquals(1.03f, player.getMutableStats().getEnergyWeaponDamageMult().getModifiedValue(), 1e-4f);
        // No armor left and hull immune below 100 hp: the pierce must not divide by zero.
        for (float[] col : enemy.armorGrid.grid) Arrays.fill(col, 0f);
        enemy.setHitpoints(50f);
        enemy.getMutableStats().getHullDamageTakenMult().modifyMult("t", 0f);
        hit(enemy, 100f);
        assertEquals(50f, enemy.getHitpoints(), 0.01f);
        // A soft-flux beam of 200 dps for 1 s: the shield takes 100 and 15% of the 100 it stopped pierces, all soft.
        ((Shield) enemy.shield).toggleOn();
        float flux = enemy.getCurrFlux(), hard = enemy.fluxTracker.getHardFlux();
        beam(player, 200f);
        Game.run(engine, 1f);
        // 100 on the shield plus 15 pierced (15% of 100) gives 115. No hard flux is added.
        assertEquals(flux + 115f, enemy.getCurrFlux(), 2.5f);
        assertEquals(hard, enemy.fluxTracker.getHardFlux(), 0.01f);
    }

    static float armor(Ship s) {
        // Sums every cell of the armor grid as one total.
        float sum = 0f;
        for (float[] col : s.armorGrid.grid) for (float a : col) sum += a;
        return sum;
    }

    @Test
    void echoDrawsAlliesShieldIntoExtra() {
        Game.mount(engine, player, new HSIEcho());
        HSITurbulanceShieldListenerV2 l = HSITurbulanceShieldListenerV2.getInstance(player);
        // Echo gives a shield efficiency of 0.9 and a cap of 4600.
        assertEquals(0.9f, l.getStats().getShieldEffciency().getModifiedValue(), 1e-4f);
        assertEquals(4600f, l.getShield().getShieldCap(), 0.01f);
        // Only the ally 1000 away is in range. 5% of its 5000 shield gives 250 extra. The ally at
        // 4000 is ignored.
        ally(1000f, new HSIManuverTransfer());
        ally(4000f, new HSIManuverTransfer());
        press(Keyboard.KEY_1);
        assertEquals(250f, l.getShield().getExtra(), 0.01f);
        // Once per use (5% of the ally in range), and not again while cooling down.
        Game.run(engine, 1f);
        press(Keyboard.KEY_1);
        Game.run(engine, 1f);
        assertEquals(250f, l.getShield().getExtra(), 0.01f);
        // The extra shield takes hits before the shield.
        hit(player, 100f);
        // 100 damage times 0.9 takes 90 from the extra first (250 to 160), leaving the shield at
        // 4600.
        assertEquals(160f, l.getShield().getExtra(), 0.01f);
        assertEquals(4600f, l.getShield().getCurrent(), 0.01f);
    }

    /**
     * Adds an energy weapon with the given id to a new slot named from the weapon count.
     */
    Weapon weapon(Ship s, String id, boolean beam) {
        WeaponSpec spec = new WeaponSpec(id);
        spec.beam = beam;
        return s.addWeapon(spec, new WeaponSlot("WS" + s.weapons.size(), WeaponAPI.WeaponType.ENERGY, false));
    }

    @Test
    void entropyLevelsBuildAndResetAndAntiEntropyUsesThem() {
        Weapon normal = weapon(player, "HWI_BeamRifle_Continous", true), focus = weapon(player, "HWI_BeamRifle_Focus", true);
        Game.mount(engine, player, new HSIEntropyFeedbackCapacitor(), new HSIManuverTransfer());
        var l = (HSIEntropyFeedbackCapacitor.HSIEntropyFeedbackCapacitorListener) player.getCustomData().get(HSIEntropyFeedbackCapacitor.HSIEntropyFeedbackCapacitorListener.KEY);
        // 3000 of 5000 capacity is 60% flux.
        player.fluxTracker.currFlux = 3000f;
        Game.run(engine, 10f);
        // 60% flux gives the full 6 store levels; 10 s of 300 dissipation gives 2 more (the first frame has no last value).
        int level = l.getTotalLevel();
        assertEquals(8, level);
        // Eight levels give 1% each to energy rate of fire and ballistic damage, and 0.5% each off
        // energy flux cost: 100 becomes 96.
        assertEquals(1.08f, player.getMutableStats().getEnergyRoFMult().getModifiedValue(), 1e-4f);
        assertEquals(1.08f, player.getMutableStats().getBallisticWeaponDamageMult().getModifiedValue(), 1e-4f);
        assertEquals(96f, player.getMutableStats().getEnergyWeaponFluxCostMod().computeEffective(100f), 1e-3f);
        // The focus beam is held from firing, while the normal beam may fire until the system is
        // used.
        assertTrue(focus.forceNoFireOneFrame);
        assertFalse(normal.forceNoFireOneFrame);
        press(Keyboard.KEY_1);
        Game.run(engine, 0.3f);
        // Active with 8 levels: max flux is 5000 + 200 × 8 = 6600, ship time 1.4, and engine time
        // 1 / 1.4.
        assertEquals(5000f + 200f * level, player.getMaxFlux(), 0.01f);
        assertEquals(1f + level / 20f, player.getMutableStats().getTimeMult().getModifiedValue(), 1e-4f);
        assertEquals(1f / (1f + level / 20f), engine.getTimeMult().getModifiedValue(), 1e-4f);
        assertTrue(normal.forceNoFireOneFrame);
        assertTrue(player.getCurrFlux() < 3000f);
        // After 6 s the flux, ship time and engine time are all restored.
        Game.run(engine, 6f);
        assertEquals(5000f, player.getMaxFlux(), 0.01f);
        assertEquals(1f, player.getMutableStats().getTimeMult().getModifiedValue(), 1e-4f);
        assertEquals(1f, engine.getTimeMult().getModifiedValue(), 1e-4f);
        // Venting drops the generated levels (store levels follow flux) and refills the shield by 35% of the vented flux.
        player.fluxTracker.currFlux = 3000f;
        // One frame at 3000 flux gives the listener a last value before venting begins.
        engine.advance(Game.FRAME);
        ts(player).setCurrent(1000f);
        player.fluxTracker.venting = true;
        player.fluxTracker.currFlux = 1000f;
        engine.advance(Game.FRAME);
        // At 1000 of 5000 (20%) only 2 store levels remain, at one per 10% flux.
        assertEquals(2, l.getTotalLevel());
        // Venting from 3000 to 1000 moves 2000 flux, and 35% of that is 700. The shield also gains
        // a small amount during the frame.
        assertEquals(1000f + 700f + 5f, ts(player).getCurrent(), 0.1f);
    }

    @Test
    void superShieldChargeRegensBrokenShieldAndNeedsRoom() {
        Game.mount(engine, player, new HSIManuverTransfer(), new HSISuperShieldCharge());
        ShipSystem sys = (ShipSystem) player.getSystem();
        // With a full shield the system cannot be activated. Once a 5000 hit empties it,
        // activation is allowed.
        assertFalse(sys.canBeActivated());
        hit(player, 5000f);
        assertEquals(0f, ts(player).getCurrent(), 0.01f);
        assertTrue(sys.canBeActivated());
        sys.activate();
        // 10% of the 5000 cap per second for the system's 3 s on, though the broken shield's own regen waits 6 s.
        Game.run(engine, 3.5f);
        // 10% of the 5000 cap per second for 3 s gives 1500.
        assertEquals(1500f, ts(player).getCurrent(), 10f);
        // On the enemy, mounted with only the system script, the system cannot be activated.
        Game.mount(engine, enemy, new HSISuperShieldCharge());
        assertFalse(enemy.getSystem().canBeActivated());
    }

    @Test
    void turretDeploysAtMouseByKeyAndLeavesAfterItsTime() {
        // This tag makes the sentry size MEDIUM.
        player.getVariant().getTags().add("HSI_SentryWeaponSize_MEDIUM");
        Game.mount(engine, player, new HSISentryExtension());
        // A mouse point 1500 away spawns nothing. At 500 the turret appears exactly there, on side
        // 0, fighter-sized, with only advancedcore.
        player.mouseTarget.set(0f, 1500f);
        press(Keyboard.KEY_1);
        assertEquals(2, engine.getShips().size());
        player.mouseTarget.set(0f, 500f);
        press(Keyboard.KEY_1);
        assertEquals(3, engine.getShips().size());
        Ship turret = (Ship) engine.getShips().get(2);
        assertEquals(new Vector2f(0f, 500f), turret.getLocation());
        assertEquals(0, turret.getOwner());
        assertEquals(ShipAPI.HullSize.FIGHTER, turret.getHullSize());
        assertEquals(List.of("advancedcore"), List.copyOf(turret.getVariant().getHullMods()));
        // A MEDIUM sentry cools down in 5 s (not the HEAVY 9 s).
        Game.run(engine, 5.5f);
        // No new turret at 5.5 s, but one is spawned by the press after 2 more seconds.
        press(Keyboard.KEY_1);
        assertFalse(engine.getShips().size() > 3);
        Game.run(engine, 2f);
        press(Keyboard.KEY_1);
        assertEquals(4, engine.getShips().size());
        // After 53 more seconds the first turret has left the battle, and the count drops from 4
        // to 3.
        Game.run(engine, 53f);
        assertEquals(3, engine.getShips().size());
        assertFalse(engine.getShips().contains(turret));
        // A heavy sentry deployed by another ship leaves the next medium one without its size mod.
        new HSITurretDeployActivator(enemy).spawnTurret(enemy, new Vector2f(), "HWI_heavyac", HSITurretDeployActivator.TURRET_SIZE.HEAVY, false);
        press(Keyboard.KEY_1);
        assertEquals(List.of("advancedcore"), List.copyOf(((Ship) engine.getShips().get(4)).getVariant().getHullMods()));
    }

    @Test
    void harmonyFocusActivatesByAiRunsAndCoolsDown() {
        // The enemy gets an AI, so the subsystem is switched on by the AI's checks rather than a
        // key.
        enemy.setShipAI(new ShipAI(enemy, new ShipAIConfig()));
        WeaponSpec spec = new WeaponSpec("HSI_TestBeam");
        spec.beam = true;
        spec.maxRange = 1200f;
        Weapon w = enemy.addWeapon(spec, new WeaponSlot("WS0", WeaponAPI.WeaponType.ENERGY, false));
        // The base system mod, applied with the activator key as its id, installs that subsystem
        // as the enemy's first.
        new HSIBaseSystemMod().applyEffectsAfterShipCreation(enemy, HSIHarmonyFocusActivator.KEY);
        MagicSubsystem sub = MagicSubsystemsManager.getSubsystemsForShipCopy(enemy).get(0);
        // An enemy within beam range at low flux scores 11: on within the AI's first check.
        Game.run(engine, 0.5f);
        assertTrue(sub.isOn());
        assertTrue(w.glowAmount > 0f);
        // It is off by 12.5 s and still off at 32.5 s during cooldown, then on again by 44.5 s.
        Game.run(engine, 12f);
        assertFalse(sub.isOn());
        Game.run(engine, 20f);
        assertFalse(sub.isOn());
        Game.run(engine, 12f);
        assertTrue(sub.isOn());
    }

    @Test
    void sentryExtensionNeedsNonFrigateHsiHull() {
        HSISentryExtension mod = new HSISentryExtension();
        HullSpec hsi = new HullSpec("HSI_Test");
        Ship cruiser = new Ship(new Variant("c", hsi), 0);
        hsi.hullSize = ShipAPI.HullSize.FRIGATE;
        Ship frigate = new Ship(new Variant("f", hsi), 0);
        assertTrue(mod.isApplicableToShip(cruiser));
        assertFalse(mod.isApplicableToShip(frigate));
        assertEquals("Cannot be installed on frigates.", mod.getUnapplicableReason(frigate));
        // The player's hull does not count as an HSI hull, which gives the HSI-only reason.
        assertFalse(mod.isApplicableToShip(player));
        assertEquals("Can only be installed on HSI ships.", mod.getUnapplicableReason(player));
    }
}
