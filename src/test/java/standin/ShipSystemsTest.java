/*
 * Runs the mod's ship-system scripts, the knight skill listener and the shader loader inside the
 * simulated battle that BattleTest supplies as engine, player, enemy and settings. Each test
 * mounts a script, activates the system, then advances time in fixed spans with Game.run so the
 * system moves through its IN, ACTIVE, OUT and COOLDOWN states, checking ship stats, spawned
 * entities and system state at chosen moments. Tests that use a system twice zero
 * cooldownRemaining and run one short step before activating again. Private script state is read
 * through the inherited field helper.
 */
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;
import org.soltelix.HaloDynamics.character.scripts.HSIKnightSkillEiliteScriptV2;
import org.soltelix.HaloDynamics.hullmods.HSIEGO;
import org.soltelix.HaloDynamics.kit.HSIShadersUtil;
import org.soltelix.HaloDynamics.shipsystems.scripts.*;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ShipSystemsTest extends BattleTest {
    /** Mounts the script as the ship system and turns it on. */
    ShipSystem use(ShipSystemStatsScript script) {
        Game.mount(engine, player, script);
        // The cast exposes state, cooldownRemaining and the other fields the tests read and set
        // directly.
        ShipSystem s = (ShipSystem) player.getSystem();
        s.activate();
        return s;
    }

    /**
     * The slot id comes from the current weapon count, so the first gun on a ship sits in WS0, the
     * next in WS1, and ids never collide on one ship.
     */
    static Weapon gun(Ship ship, int maxAmmo) {
        WeaponSpec spec = new WeaponSpec("gun");
        spec.maxAmmo = maxAmmo;
        return ship.addWeapon(spec, new WeaponSlot("WS" + ship.weapons.size(), WeaponType.ENERGY, false));
    }

    @Test
    void phantomJumpsDivesAndLeavesAFadingCopy() throws Exception {
        ((WeaponSpec) settings.getWeaponSpec("HSI_rifle")).maxAmmo = 10;
        player.variant.addWeapon("WS0", "HSI_rifle");
        player.addWeapon((WeaponSpec) settings.getWeaponSpec("HSI_rifle"), new WeaponSlot("WS0", WeaponType.ENERGY, false)).ammo = 3;
        ShipSystem s = use(new HSIPhantom());
        // 0.55 s after activation the system is ACTIVE and the jump has put the ship 100 units
        // from the origin.
        Game.run(engine, 0.55f);
        assertEquals(State.ACTIVE, s.state);
        assertEquals(100f, player.getLocation().length(), 0.1f);
        assertTrue(player.isPhased(), "the ship dives on its first use");
        // A shot spawned on the ship's own position, with full hitpoints a frame later, shows
        // phased ships are not hit.
        engine.spawnProjectile(enemy, null, "shot", new Vector2f(player.getLocation()), 0f, null);
        engine.advance(Game.FRAME);
        assertEquals(5000f, player.getHitpoints(), "shots pass a phased ship");
        // Player and enemy are indices 0 and 1, so the phantom copy is the third ship.
        assertEquals(3, engine.ships.size());
        Ship copy = (Ship) engine.ships.get(2);
        assertEquals(0, copy.getOwner());
        assertEquals(3, copy.weapons.get(0).getAmmo(), "the copy keeps the ship's ammo");
        // The copy takes double hull damage and deals a tenth to capitals: 100 in gives 10 out.
        assertEquals(2f, copy.stats.getHullDamageTakenMult().getModifiedValue(), 1e-4);
        assertEquals(10f, copy.stats.getDamageToCapital().computeEffective(100f), 1e-3);
        assertTrue(copy.systemDisabled);
        assertEquals(0f, copy.extraAlphaMult2, 1e-4);
        // 3.15 s after activation the system has reached cooldown and the ship is visible again.
        Game.run(engine, 2.6f);
        assertEquals(State.COOLDOWN, s.state);
        assertFalse(player.isPhased());
        assertEquals(1f, player.extraAlphaMult2);
        assertEquals(100f, player.getMaxSpeed(), 1e-3);
        assertEquals(100f, copy.getMaxSpeed(), 1e-3, "the copy gets its speed back");
        // The copy still exists at TIMER + 0.15 s after activation and is gone by TIMER + 1.65 s,
        // which bounds its lifetime plus fade.
        Game.run(engine, HSIPhantom.TIMER - 3f);
        assertTrue(engine.ships.contains(copy));
        Game.run(engine, 1.5f);
        assertFalse(engine.ships.contains(copy), "removed after its time and fade");

        // One short step after zeroing the cooldown lets the system leave COOLDOWN before the
        // second activation.
        s.cooldownRemaining = 0f;
        Game.run(engine, 0.1f);
        s.activate();
        Game.run(engine, 0.55f);
        Ship second = (Ship) engine.ships.get(2);
        // Killing the second copy removes it within 0.8 s, well before its timer would.
        second.setHitpoints(0f);
        Game.run(engine, 0.8f);
        assertFalse(engine.ships.contains(second), "removed on its death");
    }

    @Test
    void plasmaInjectorLeadsTheTargetAndFiresWhenAligned() throws Exception {
        Game.mount(engine, player, new HSIPlasmaInjector());
        ShipSystem s = (ShipSystem) player.getSystem();
        // Running the script while idle lets it start its own attack run without an activation
        // call.
        s.runScriptWhileIdle = true;
        Weapon w = gun(player, 0);
        // The enemy's sideways velocity moves the lead point off the straight line, and only a
        // right turn is expected toward it.
        player.getVelocity().set(0f, 300f);
        enemy.getVelocity().set(200f, 0f);
        engine.advance(Game.FRAME);
        assertEquals(State.IN, s.state, "starts its own attack run");
        List<ShipCommand> given = player.commands.stream().map(Ship.Command::command).toList();
        assertTrue(given.contains(ShipCommand.TURN_RIGHT) && !given.contains(ShipCommand.TURN_LEFT), "turns toward the lead point");
        // The enemy is stopped so the ship can line up on a fixed point for the firing checks.
        enemy.getVelocity().set(0f, 0f);
        Game.run(engine, 0.6f);
        assertEquals(400f, player.getMaxSpeed(), 1e-3);
        assertEquals(30f + 90f, player.getMaxTurnRate(), 1e-3);
        // At 0.6 s into the run the ship is still under 60% of its 400 top speed, that is under
        // 240, so no shot is forced; by 1.2 s it is.
        assertFalse(w.forceFireOneFrame, "not yet at 60% of its top speed");
        Game.run(engine, 0.6f);
        assertTrue(w.forceFireOneFrame);
        // 3.1 s after the run started the speed bonus is gone and top speed is back to 100.
        Game.run(engine, 1.9f);
        assertEquals(100f, player.getMaxSpeed(), 1e-3);
        assertFalse(w.forceFireOneFrame, "a forced shot lasts one frame");

        // Recalled by its carrier: no steering and no use of the system.
        Ship carrier = new Ship(new Variant("c_v", new HullSpec("c")), 0);
        player.wing = new Wing(carrier, null);
        carrier.setPullBackFighters(true);
        int commands = player.commands.size();
        // The state is reset by hand so the next frame shows whether the script would start a new
        // run while its carrier recalls fighters.
        s.state = State.IDLE;
        engine.advance(Game.FRAME);
        assertEquals(State.IDLE, s.state);
        assertEquals(commands, player.commands.size());
        assertTrue(player.blockedCommands.contains(ShipCommand.USE_SYSTEM));
    }

    @Test
    void replenishSendsTheShipHomeAndRearms() throws Exception {
        Weapon w = gun(player, 10);
        // A weapon at 2 of 10 ammo and disabled gives the rearm step something to restore.
        w.ammo = 2;
        w.disabled = true;
        player.getLocation().set(500f, 300f);
        ShipSystem s = use(new HSIReplenish());
        Game.run(engine, 0.25f);
        // A quarter second in, hull damage taken is about halved; the wide tolerance allows for a
        // ramp.
        assertEquals(0.5f, player.stats.getHullDamageTakenMult().getModifiedValue(), 0.05f);
        Game.run(engine, 0.5f);
        // By 0.75 s the ship keeps its x but sits at -mapHeight / 1.5 on y, facing 90.
        assertEquals(500f, player.getLocation().x, 1e-3);
        assertEquals(-engine.mapHeight / 1.5f, player.getLocation().y, 1e-2);
        assertEquals(90f, player.getFacing());
        // At 2.85 s the system is winding down with the travel drive on; by 3.35 s both have ended
        // and the weapon is repaired and full.
        Game.run(engine, 2.1f);
        assertEquals(State.OUT, s.state);
        assertTrue(player.travelDrive);
        Game.run(engine, 0.5f);
        assertEquals(State.COOLDOWN, s.state);
        assertFalse(player.travelDrive, "the drive runs out after its duration");
        assertFalse(w.disabled);
        assertEquals(10, w.ammo);
        assertEquals(1f, player.stats.getHullDamageTakenMult().getModifiedValue(), 1e-4, "hull damage is back to normal");
    }

    @Test
    void solemnMourningButterfliesFollowTheEgoLevel() throws Exception {
        WeaponSpec butterfly = new WeaponSpec("HSI_ButterFly");
        butterfly.type = WeaponType.MISSILE;
        ((Settings) com.fs.starfarer.api.Global.getSettings()).weaponSpecs.put("HSI_ButterFly", butterfly);
        // The EGO hullmod adds the HSIEGOStats listener whose level rises by one with each cloak
        // use.
        Game.mount(engine, player, new HSIEGO());
        ShipSystem cloak = new ShipSystem("HSISolemnMourning", player, new HSISolemnMourning());
        cloak.usesAmmo = true;
        cloak.ammo = 10;
        // Ten charges and no cooldown let all six uses run back to back.
        cloak.cooldown = 0f;
        player.phaseCloak = cloak;
        HSIEGO.HSIEGOStats ego = player.getListeners(HSIEGO.HSIEGOStats.class).get(0);
        // Sized 7 so the arrays can be indexed by use number 1 to 6.
        int[] spawned = new int[7];
        float[] mult = new float[7];
        for (int use = 1; use <= 6; use++) {
            int ammo = cloak.ammo;
            engine.missiles.clear();
            engine.projectiles.clear();
            cloak.activate();
            // 3.05 s covers one full use, after which the level must equal the use count.
            Game.run(engine, 3.05f);
            assertEquals(use, ego.getLevel());
            spawned[use] = engine.missiles.size();
            Missile m = (Missile) engine.missiles.get(0);
            mult[use] = m.getDamage().getModifier().getModifiedValue();
            // Butterflies start with a hidden sprite while the ship itself is back at full alpha.
            assertEquals(0f, m.spriteAlphaOverride);
            assertEquals(1f, player.alphaMult);
            if (use == 1) assertEquals(ammo, cloak.ammo, "the first uses are refunded");
        }
        // At one butterfly per 0.1 s over about 3 s, roughly 30 spawn; 1.66 times that rate at
        // level 6 gives roughly 50, and the ranges allow for jitter.
        assertTrue(spawned[1] >= 24 && spawned[1] <= 38, "about one every 0.1 s: " + spawned[1]);
        assertTrue(spawned[6] >= 40 && spawned[6] <= 63, "1.66 times faster at level 6: " + spawned[6]);
        // The damage multiplier is still 1 at level 3 and rises to 1.5 at level 4.
        assertEquals(1f, mult[3]);
        assertEquals(1.5f, mult[4]);
        assertFalse(engine.layeredPlugins.isEmpty(), "butterflies drawn by the combat renderer");
    }

    @Test
    void solemnMourningRefundStreaksRunThreeToEight() {
        HSISolemnMourning script = new HSISolemnMourning();
        int run = 0;
        List<Integer> runs = new ArrayList<>();
        for (int i = 0; i < 2000; i++) {
            // Only streaks closed by a false draw are recorded, so the unfinished last streak is
            // never checked.
            if (script.draw()) run++;
            else { runs.add(run); run = 0; }
        }
        assertFalse(runs.isEmpty());
        for (int r : runs) assertTrue(r >= 3 && r <= 8, "streak " + r);
    }

    @Test
    void thorStrikeBombsWhileActiveAndRestoresCollision() throws Exception {
        ((WeaponSpec) settings.getWeaponSpec("annihilator")).damage = 250f;
        ShipSystem s = use(new HSIThorStrike());
        // One second in, a ship-sized hull flies with fighter collision and the travel drive on.
        Game.run(engine, 1f);
        assertEquals(CollisionClass.FIGHTER, player.getCollisionClass());
        assertTrue(player.travelDrive);
        Game.run(engine, 2.05f);
        assertEquals(State.COOLDOWN, s.state);
        assertEquals(CollisionClass.SHIP, player.getCollisionClass());
        assertFalse(player.travelDrive);
        // About 3 s of firing at one rocket per 0.15 s gives 20, or 19 if the last interval falls
        // just short.
        assertTrue(engine.projectiles.size() >= 19 && engine.projectiles.size() <= 20, "one every 0.15 s: " + engine.projectiles.size());
        for (var p : engine.projectiles) {
            // Every rocket faces either 190 or 350 degrees, the two launch angles.
            assertTrue(Math.abs(p.getFacing() - 190f) < 0.01f || Math.abs(p.getFacing() - 350f) < 0.01f);
            assertEquals(250f, p.getDamageAmount(), "a rocket deals its spec's damage");
        }

        // A real fighter keeps its fighter collision.
        player.hullSize = ShipAPI.HullSize.FIGHTER;
        s.cooldownRemaining = 0f;
        Game.run(engine, 0.1f);
        s.activate();
        Game.run(engine, 3.05f);
        assertEquals(CollisionClass.FIGHTER, player.getCollisionClass());
    }

    @Test
    void knightWeightsWhatItHitsAndCountsSelfStabs() throws Exception {
        HSIKnightSkillEiliteScriptV2 knight = new HSIKnightSkillEiliteScriptV2(player);
        player.addListener(knight);
        engine.advance(Game.FRAME);
        // The three target slots start empty.
        assertArrayEquals(new ShipAPI[3], (ShipAPI[]) field(knight, "targets"), "nothing hit yet");
        // The ally shares the player's owner, so the 500 damage dealt to it must not be tracked.
        Ship ally = new Ship(new Variant("a_v", new HullSpec("a")), 0);
        engine.addEntity(ally);
        // Without a shield both hits reach the enemy hull and sum to 350, the tracker's remaining
        // value for that ship.
        enemy.shield = null;
        engine.applyDamage(enemy, enemy.getLocation(), 200f, DamageType.KINETIC, 0f, false, false, player, false);
        engine.applyDamage(enemy, enemy.getLocation(), 150f, DamageType.KINETIC, 0f, false, false, player, false);
        engine.applyDamage(ally, ally.getLocation(), 500f, DamageType.KINETIC, 0f, false, false, player, false);
        engine.advance(Game.FRAME);
        var tracker = (com.fs.starfarer.api.util.TimeoutTracker<?>) field(knight, "potentialTargets");
        assertEquals(List.of(enemy), tracker.getItems());
        assertEquals(350f, ((com.fs.starfarer.api.util.TimeoutTracker<ShipAPI>) tracker).getRemaining(enemy), 1e-3);
        // With a single tracked ship, all three target slots point at it.
        assertArrayEquals(new ShipAPI[]{enemy, enemy, enemy}, (ShipAPI[]) field(knight, "targets"));
        enemy.setHitpoints(0f);
        engine.advance(Game.FRAME);
        // Once the enemy is dead it leaves both the target slots and the tracker.
        assertArrayEquals(new ShipAPI[3], (ShipAPI[]) field(knight, "targets"), "a hulk is no target");
        assertEquals(List.of(), tracker.getItems());

        player.shield = null;
        float threshold = player.getMaxFlux() * HSIKnightSkillEiliteScriptV2.RATIO;
        engine.applyDamage(player, player.getLocation(), 4000f, DamageType.FRAGMENTATION, 0f, false, false, enemy, false);
        // The 4000 fragmentation hit and the energy hit stay just under threshold, and the 2-point
        // hit crosses it; this holds when the fragmentation hit counts as 1000.
        engine.applyDamage(player, player.getLocation(), threshold - 1001f, DamageType.ENERGY, 0f, false, false, enemy, false);
        assertEquals(0, field(knight, "self_stabbed"));
        engine.applyDamage(player, player.getLocation(), 2f, DamageType.ENERGY, 0f, false, false, enemy, false);
        assertEquals(1, field(knight, "self_stabbed"));
        // Crossing the threshold records one self stab and resets the damage counter to zero.
        assertEquals(0f, (float) field(knight, "damage_taken_count"));
    }

    @Test
    void shadowRiftAndTeleportDeviceDoNothing() throws Exception {
        for (ShipSystemStatsScript script : List.of(new HSIShadowRift(), new HSITeleportDevice())) {
            // Each script gets a fresh battle so nothing carries over between the two runs.
            startBattle();
            Game.mount(engine, player, new HSIShadowRift.HSIShadowRiftPlugin());
            ShipSystem s = use(script);
            // After 4 s the system is in cooldown, yet position, ship count and top speed are
            // unchanged.
            Game.run(engine, 4f);
            assertEquals(State.COOLDOWN, s.state);
            assertEquals(new Vector2f(), player.getLocation());
            assertEquals(2, engine.ships.size());
            assertEquals(100f, player.getMaxSpeed());
        }
    }

    @Test
    void shaderSourcesLoadOrFallBackToEmpty() throws Exception {
        // Loading the game data makes the shader files readable before getShader is called.
        Game.load();
        assertTrue(HSIShadersUtil.getShader("data/shaders/HSIFlameRing.frag").contains("void main"));
        // A missing shader file yields an empty string, not an exception.
        assertEquals("", HSIShadersUtil.getShader("data/shaders/missing.frag"));
        assertTrue(HSIShadersUtil.HSIShield.frag.contains("#version 110"));
    }
}
