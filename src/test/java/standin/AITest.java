/*
 * Drives the mod's AIs frame by frame in a battle set up by BattleTest, whose engine, player and
 * enemy ships every case uses, and checks the resulting states, targets, commands and damage. The
 * helpers build small fighters and wings, record an AI's private state over time, and give ships a
 * phase system and guns. Several cases call startBattle to begin again with fresh ships. Times are
 * floats summed one Game.FRAME at a time, so the timing checks allow about 0.1 s of slack.
 */
package standin;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript.State;
import org.junit.jupiter.api.Test;
import org.lwjgl.util.vector.Vector2f;
import org.soltelix.HaloDynamics.ai.HSIFighterWingAI;
import org.soltelix.HaloDynamics.ai.HSISystemAI.HSIDeepDiveAIV2;
import org.soltelix.HaloDynamics.ai.HSISystemAI.HSIDirectStrikeAI;
import org.soltelix.HaloDynamics.ai.HSISystemAI.HSIFullEngageCarrierAI;
import org.soltelix.HaloDynamics.ai.HSIWingManAIV2;
import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.soltelix.HaloDynamics.shipsystems.scripts.HSIDeckLoadStrike;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class AITest extends BattleTest {
    /**
     * Builds a ship but does not add it to the engine: radius 15, speed 250, 300 hitpoints, one
     * HSI_fighter_gun in slot WS0, facing 90 degrees.
     */
    Ship small(String hullId, ShipAPI.HullSize size, int owner, float x, float y) {
        HullSpec spec = new HullSpec(hullId);
        spec.hullSize = size;
        spec.collisionRadius = 15f; spec.maxSpeed = 250f; spec.acceleration = 300f; spec.maxTurnRate = 180f; spec.hitpoints = 300f;
        Variant v = new Variant(hullId + "_wing", spec);
        v.weapons.put("WS0", "HSI_fighter_gun");
        Ship s = new Ship(v, owner);
        s.getLocation().set(x, y);
        s.setFacing(90f);
        return s;
    }

    /** A wing of the mod's fighters launched from the carrier: the engine asks the mod plugin for their AI. */
    Wing wing(Ship carrier, WingRole role, int n, String... tags) {
        // The wing launches from a LaunchBay on the carrier. Its role and its tags, such as
        // rapid_reform or leader_no_swarm, are set on the wing before any fighter joins.
        Wing w = new Wing(carrier, new LaunchBay(carrier));
        w.role = role;
        w.spec.tags.addAll(List.of(tags));
        carrier.wings.add(w);
        for (int i = 0; i < n; i++) {
            // Members sit 40 apart on the x axis, so two fighters stand at x 0 and 40. Their HSI
            // hull id is what makes pickShipAI hand them HSIFighterWingAI.
            Ship f = small("HSI_fighter", ShipAPI.HullSize.FIGHTER, carrier.getOwner(), 40f * i, 0f);
            f.wing = w;
            w.members.add(f);
            engine.addEntity(f);
        }
        return w;
    }

    /** Runs the battle, returning each state the fighter's AI was in, in order, with the seconds it entered it. */
    List<String> states(ShipAPI f, float seconds) throws Exception {
        List<String> seen = new ArrayList<>();
        for (float t = 0f; t < seconds; t += Game.FRAME) {
            engine.advance(Game.FRAME);
            // String.valueOf turns a null state into "null" instead of failing.
            String s = String.valueOf(field(f.getShipAI(), "state"));
            if (seen.isEmpty() || !seen.get(seen.size() - 1).startsWith(s + "@")) seen.add(s + "@" + t);
            // Recording stops once the fighter has left the engine, whether it landed or was
            // destroyed.
            if (!engine.ships.contains(f)) break;
        }
        return seen;
    }

    static float at(String entry) { return Float.parseFloat(entry.substring(entry.indexOf('@') + 1)); }

    @Test
    void fighterWingSearchesApproachesAttacksRegroupsAndReturnsToLand() throws Exception {
        Wing w = wing(player, WingRole.FIGHTER, 2);
        ShipAPI lead = w.members.get(0);
        assertInstanceOf(HSIFighterWingAI.class, lead.getShipAI());
        // pickShipAI must decline both a fighter whose hull id lacks the HSI prefix and the
        // player's ship.
        assertNull(Game.modPlugin.pickShipAI(null, small("other_fighter", ShipAPI.HullSize.FIGHTER, 0, 0f, 0f)));
        assertNull(Game.modPlugin.pickShipAI(null, player));
        // A fighter with no wing, placed at (0, -300), must also end up RETURNING.
        Ship wingless = small("HSI_fighter", ShipAPI.HullSize.FIGHTER, 0, 0f, -300f);
        engine.addEntity(wingless);
        String seen = states(lead, 12f).toString();
        // The regex needs these states in this order within the first 12 s, ending back in SEARCH.
        assertTrue(seen.matches("\\[SEARCH@.*APPROACH@.*ATTACK@.*REGROUP@.*SEARCH@.*"), seen);
        // Dropping to 50 of 300 hitpoints sends the lead home: its last state is RETURNING, and it
        // lands in the wing's LaunchBay and leaves the engine.
        lead.setHitpoints(50f);
        List<String> back = states(lead, 20f);
        assertTrue(back.get(back.size() - 1).startsWith("RETURNING"), back.toString());
        assertTrue(((LaunchBay) w.getSource()).landed.contains(lead));
        assertFalse(engine.ships.contains(lead));
        assertEquals("RETURNING", String.valueOf(field(wingless.getShipAI(), "state")));
    }

    @Test
    void attackLastsTwoToFourSecondsAndRapidReformHalvesTheRegroup() throws Exception {
        // "none" matches no tag and gives the normal timings; each pass restarts the battle.
        for (String tag : new String[]{"none", "rapid_reform"}) {
            startBattle();
            ShipAPI lead = wing(player, WingRole.FIGHTER, 1, tag).members.get(0);
            List<String> seen = states(lead, 20f);
            for (int i = 0; i + 1 < seen.size(); i++) {
                float d = at(seen.get(i + 1)) - at(seen.get(i));
                // Attack to regroup must take 2 to 4 s, with 0.1 s of slack.
                if (seen.get(i).startsWith("ATTACK") && seen.get(i + 1).startsWith("REGROUP")) assertTrue(d >= 1.9f && d <= 4.1f, seen.toString());
                // A regroup lasts 1 to 2 s normally, or 0.5 to 1 s with rapid_reform.
                if (seen.get(i).startsWith("REGROUP")) assertTrue(tag.equals("none") ? d >= 0.9f && d <= 2.1f : d >= 0.4f && d <= 1.1f, tag + seen);
            }
            // Requiring at least two regroups makes sure the timing checks above actually ran.
            assertTrue(seen.stream().filter(s -> s.startsWith("REGROUP")).count() >= 2, seen.toString());
        }
    }

    @Test
    void rolesPickTheirTargets() throws Exception {
        // An enemy fighter at (300, 600) gives the interceptor a fighter to pick, while the bomber
        // must still pick the enemy ship.
        Ship enemyFighter = small("enemy_fighter", ShipAPI.HullSize.FIGHTER, 1, 300f, 600f);
        engine.addEntity(enemyFighter);
        ShipAPI interceptor = wing(player, WingRole.INTERCEPTOR, 1).members.get(0);
        ShipAPI bomber = wing(player, WingRole.BOMBER, 1).members.get(0);
        Ship bomberShip = (Ship) bomber;
        Game.run(engine, 0.1f);
        assertSame(enemyFighter, interceptor.getShipAI().getAIFlags().getCustom(AIFlags.MANEUVER_TARGET));
        assertSame(enemy, bomber.getShipAI().getAIFlags().getCustom(AIFlags.MANEUVER_TARGET));
        Game.run(engine, 1.2f);
        // At 1.3 s the interceptor's MANEUVER_TARGET flag must have lapsed.
        assertFalse(interceptor.getShipAI().getAIFlags().hasFlag(AIFlags.MANEUVER_TARGET), "published for one second");
        Game.run(engine, 8f);
        // A FIRE command aimed at the enemy's location shows the bomber attacked its pick.
        assertTrue(bomberShip.commands.stream().anyMatch(c -> c.command() == ShipCommand.FIRE && enemy.getLocation().equals(c.param())));
        Ship supportShip = (Ship) wing(player, WingRole.SUPPORT, 1).members.get(0);
        Game.run(engine, 8f);
        assertFalse(supportShip.commands.stream().anyMatch(c -> c.command() == ShipCommand.FIRE), "support wings never fire on their carrier");
        assertEquals("PATROL", String.valueOf(field(supportShip.getShipAI(), "state")));
        assertNull(field(supportShip.getShipAI(), "target"), "the carrier is no target");
    }

    @Test
    void noSwarmLeaderHoldsOneSideOfItsTarget() throws Exception {
        ShipAPI lead = wing(player, WingRole.FIGHTER, 1, "leader_no_swarm").members.get(0);
        Vector2f last = null;
        int frames = 0;
        for (float t = 0f; t < 6f; t += Game.FRAME) {
            engine.advance(Game.FRAME);
            // Leaving ATTACK resets last, so the jump to a new attack run is not measured.
            if (!"ATTACK".equals(String.valueOf(field(lead.getShipAI(), "state")))) { last = null; continue; }
            Vector2f p = new Vector2f((Vector2f) field(lead.getShipAI(), "expectedLocation"));
            // The attack point may move less than 100 per frame.
            if (last != null) assertTrue(Vector2f.sub(p, last, null).length() < 100f, last + " to " + p);
            last = p;
            frames++;
        }
        // More than 60 attacking frames make sure the check above covered a real attack.
        assertTrue(frames > 60, "attacked for " + frames + " frames");
    }

    @Test
    void wingmenFanAroundTheirSourceBlockDistinctThreatsThenRamAndExplode() throws Exception {
        List<Ship> drones = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three drones start at x -100, 0 and 100, y -150, each guarding the player.
            Ship d = small("wingman_drone", ShipAPI.HullSize.FIGHTER, 0, -100f + 100f * i, -150f);
            engine.addEntity(d);
            Game.mount(engine, d, new HSIWingManAIV2(d, player, 14f));
            drones.add(d);
        }
        Game.run(engine, 4f);
        List<Float> xs = new ArrayList<>();
        for (Ship d : drones) {
            // After 4 s, each drone has its shield up and sits 150 to 250 from the player on the
            // +y side, where the threats come from.
            assertTrue(d.getShield().isOn());
            float dist = Vector2f.sub(d.getLocation(), player.getLocation(), null).length();
            assertTrue(dist > 150f && dist < 250f && d.getLocation().y > 150f, "guard slot toward the enemy " + d.getLocation());
            xs.add(d.getLocation().x);
        }
        xs.sort(null);
        // Sorted x positions must differ by more than 20, so no two drones share a slot.
        assertTrue(xs.get(1) - xs.get(0) > 20f && xs.get(2) - xs.get(1) > 20f, "fanned " + xs);
        // A projectile from (-300, 1500) and a missile from (300, 1500) are both aimed at the
        // origin. The shot from (0, 1500) heading straight down carries 50 and is the light one.
        engine.addEntity(new Projectile(enemy, null, null, new Vector2f(-300f, 1500f), (float) Math.toDegrees(Math.atan2(-1500f, 300f)), 400f, DamageType.KINETIC, 300f));
        engine.addEntity(new Missile(enemy, null, null, new Vector2f(300f, 1500f), (float) Math.toDegrees(Math.atan2(-1500f, -300f)), 400f, DamageType.KINETIC, 300f));
        engine.addEntity(new Projectile(enemy, null, null, new Vector2f(0f, 1500f), 270f, 50f, DamageType.KINETIC, 300f));
        Game.run(engine, 0.5f);
        Set<Object> claimed = new HashSet<>();
        for (Ship d : drones) {
            Object threat = field(d.getShipAI(), "assignedThreat");
            if (threat == null) continue;
            Projectile p = (Projectile) field(threat, "projectile");
            // Only shots of 200 damage or more get claimed, each by a single drone, so exactly two
            // are claimed.
            assertTrue(p.getDamageAmount() >= 200f);
            assertTrue(claimed.add(p), "two wingmen chase one threat");
        }
        assertEquals(2, claimed.size());
        Game.run(engine, 4.5f);
        // The player's 4950 hitpoints leave room only for the 50 of the light shot.
        assertEquals(4950f, player.getHitpoints(), "only the light shot got through");
        Game.run(engine, 4.5f);
        assertTrue(Vector2f.sub(drones.get(0).getLocation(), enemy.getLocation(), null).length() < 150f, "rams the enemy");
        // An ally frigate at (100, 1000), with small()'s 300 hitpoints, must come through the
        // drones' blasts untouched.
        Ship ally = small("ally", ShipAPI.HullSize.FRIGATE, 0, 100f, 1000f);
        engine.addEntity(ally);
        // The runs now total 14.5 s, past the 14 given to each HSIWingManAIV2, and every drone
        // must be dead.
        Game.run(engine, 1f);
        for (Ship d : drones) assertFalse(d.isAlive());
        assertEquals(4500f, enemy.getHitpoints(), "500 HE blast on expiry");
        assertEquals(300f, ally.getHitpoints(), "the blast spares allies");
        assertEquals(4950f, player.getHitpoints());
    }

    void phase(Ship ship) {
        // Gives the ship a phase cloak slot holding an HSI_phase system with no script, plus a
        // plain ShipAI whose config the deep-dive AI changes.
        ship.phaseCloak = new ShipSystem("HSI_phase", ship, null);
        ship.setShipAI(new ShipAI(ship, null));
    }

    Weapon gun(Ship ship) {
        // Slot names follow the weapon count: the first gun goes in WS0, the next in WS1.
        return ship.addWeapon(new WeaponSpec("HSI_gun"), new WeaponSlot("WS" + ship.weapons.size(), WeaponAPI.WeaponType.ENERGY, false));
    }

    @Test
    void deepDiveCloaksOnCooldownsAndUncloaksOnFluxOrReadyWeapons() {
        phase(player);
        Weapon w = gun(player);
        Game.mount(engine, player, new HSIDeepDiveAIV2());
        // With every weapon ready, the ship stays out of phase.
        Game.run(engine, 0.5f);
        assertFalse(player.getPhaseCloak().isOn());
        // A 2 s cooldown is reason to dive: within 0.3 s the cloak is on, the personality is
        // reckless and PHASE_ATTACK_RUN is set.
        w.cooldownRemaining = 2f;
        Game.run(engine, 0.3f);
        assertTrue(player.getPhaseCloak().isOn());
        assertEquals("reckless", player.getShipAI().getConfig().personalityOverride);
        assertTrue(player.getAIFlags().hasFlag(AIFlags.PHASE_ATTACK_RUN));
        // Once weapons are ready again, the cloak is switched to OUT.
        w.cooldownRemaining = 0f;
        Game.run(engine, 0.3f);
        assertEquals(State.OUT, ((ShipSystem) player.getPhaseCloak()).state);
        Game.run(engine, 1f);
        assertEquals("reckless", player.getShipAI().getConfig().personalityOverride, "a captainless ship stays reckless");
    }

    @Test
    void deepDiveDivesFromHeavyFireAndHoldsWhileEnemyGunsBearOnIt() throws Exception {
        phase(player);
        Weapon w = gun(player);
        Game.mount(engine, player, new HSIDeepDiveAIV2());
        // A 400-damage shot from (0, 300) heading straight down at the ship triggers a dive even
        // with weapons ready.
        engine.addEntity(new Projectile(enemy, null, null, new Vector2f(0f, 300f), 270f, 400f, DamageType.KINETIC, 500f));
        Game.run(engine, 0.3f);
        assertTrue(player.getPhaseCloak().isOn(), "a lone healthy ship is outnumbered by a healthy enemy, so only its (absent) shield counts");
        startBattle();
        phase(player);
        w = gun(player);
        // Second case: a fresh battle with an armed enemy 500 up the y axis.
        enemy.getLocation().set(0f, 500f);
        gun(enemy);
        Game.mount(engine, player, new HSIDeepDiveAIV2());
        w.cooldownRemaining = 2f;
        Game.run(engine, 0.3f);
        assertTrue(player.getPhaseCloak().isOn());
        w.cooldownRemaining = 0f;
        Game.run(engine, 0.3f);
        assertNotEquals(State.OUT, ((ShipSystem) player.getPhaseCloak()).state, "the enemy gun 400 from its edge holds the dive");
    }

    @Test
    void deepDiveHardFluxAndCollapsedTurbulenceShieldRules() {
        phase(player);
        Weapon w = gun(player);
        // The turbulence shield is attached directly as a listener on the player.
        HSITurbulanceShieldListenerV2 shield = new HSITurbulanceShieldListenerV2(player);
        player.addListener(shield);
        Game.mount(engine, player, new HSIDeepDiveAIV2());
        // 6000 energy damage collapses the shield, which blocks its regeneration.
        engine.applyDamage(player, player.getLocation(), 6000f, DamageType.ENERGY, 0f, false, false, enemy, false);
        assertTrue(shield.getShield().isShieldRegenBlocked());
        Game.run(engine, 0.3f);
        assertTrue(player.getPhaseCloak().isOn(), "a collapsed shield dives");
        w.cooldownRemaining = 5f;
        // 95% hard flux, with weapons still cooling, must force OUT within two frames.
        player.getFluxTracker().increaseFlux(0.95f * player.getMaxFlux(), true);
        Game.run(engine, Game.FRAME * 2);
        assertEquals(State.OUT, ((ShipSystem) player.getPhaseCloak()).state, "90% hard flux always exits");
    }

    @Test
    void fullEngageTogglesTheCarrierSystemPastSixtyPercentEngaged() throws Exception {
        // The DLS system is placed in the phaseCloak slot, so the AI's toggle shows through
        // getPhaseCloak().
        player.phaseCloak = new ShipSystem("HSI_DLS", player, new HSIDeckLoadStrike());
        player.fleetMember = new FleetMember("carrier", 10, 20f);
        player.anyEnemiesInRange = player.significantEnemiesInRange = true;
        // Deployment points total 20 + 30 + 50 = 100; only the player's 20 is engaged, which is
        // 20%.
        Ship a = ally(30f), b = ally(50f);
        Game.mount(engine, player, new HSIFullEngageCarrierAI());
        Game.run(engine, 2f);
        assertTrue(player.commands.isEmpty(), "20 of 100 engaged");
        // Engaging b brings the engaged share to 70 of 100, over 60%, so exactly one toggle
        // command follows.
        b.anyEnemiesInRange = b.significantEnemiesInRange = true;
        Game.run(engine, 1f);
        assertEquals(1, player.commands.size());
        assertTrue(player.getPhaseCloak().isOn());
        assertTrue(player.hasListenerOfClass(HSIDeckLoadStrike.HSIDLSTimer.class));
        a.anyEnemiesInRange = true;
        // Engaging a raises it to 100%, but no second command may come while the system is on or
        // cooling down.
        Game.run(engine, 8f);
        assertEquals(1, player.commands.size(), "no toggle while on or cooling down");
        player.anyEnemiesInRange = false;
        // TIME seconds after the player disengages, the HSIDLSTimer must be gone.
        Game.run(engine, HSIDeckLoadStrike.TIME);
        assertFalse(player.hasListenerOfClass(HSIDeckLoadStrike.HSIDLSTimer.class), "the timer runs out after the system");
        startBattle();
        player.phaseCloak = new ShipSystem("HSI_DLS", player, new HSIDeckLoadStrike());
        player.anyEnemiesInRange = true;
        // Second case: both allies already hold an HSIDLSTimer and drop out of the count, leaving
        // the engaged player as the whole total.
        for (Ship s : new Ship[]{ally(30f), ally(50f)}) s.addListener(new HSIDeckLoadStrike.HSIDLSTimer(s));
        Game.mount(engine, player, new HSIFullEngageCarrierAI());
        Game.run(engine, 1f);
        assertTrue(player.getPhaseCloak().isOn(), "carriers already striking are not counted, so this one is the only one");
    }

    Ship ally(float dp) {
        Ship s = new Ship(new Variant("ally", new HullSpec("ally_hull")), 0);
        // Every ally sits at (500, 0) with the given deployment points.
        s.getLocation().set(500f, 0f);
        s.fleetMember = new FleetMember("ally", 10, dp);
        engine.addEntity(s);
        return s;
    }

    @Test
    void directStrikeRunsWithoutCommands() {
        gun(player);
        Game.mount(engine, player, new HSIDirectStrikeAI());
        // Three seconds with a gun mounted must produce no command at all.
        Game.run(engine, 3f);
        assertTrue(player.commands.isEmpty());
    }
}
