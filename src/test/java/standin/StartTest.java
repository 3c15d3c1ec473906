/*
 * Checks the mod's hullmods, the Trinity campaign system, the hostile-activity detector and the
 * Game command-line entry point. Hullmod tests mount mods with Game.mount and read stat bonuses by
 * passing a base value to computeEffective. Campaign tests build a sector with Game.newGame, whose
 * first system is Trinity, and drive its script or battle reports directly. The fighter and
 * missile helpers add entities to the current engine.
 */
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import org.junit.jupiter.api.Test;
import org.magiclib.subsystems.MagicSubsystemsManager;
import org.lwjgl.util.vector.Vector2f;
import org.soltelix.HaloDynamics.hullmods.HSIFlankerStrategy;
import org.soltelix.HaloDynamics.hullmods.HSIHeavyTurret;
import org.soltelix.HaloDynamics.hullmods.HSILightTurret;
import org.soltelix.HaloDynamics.hullmods.HSIOrpheusMod;
import org.soltelix.HaloDynamics.hullmods.HSIThorSystem;
import org.soltelix.HaloDynamics.hullmods.HSIVisionModernization;
import org.soltelix.HaloDynamics.hullmods.Station.HSIHeavyBattery;
import org.soltelix.HaloDynamics.scripts.HSIGenerator.HSI_system.HSITrinity;
import org.soltelix.HaloDynamics.shipsystems.activators.HSIHarmonyFocusActivator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StartTest extends BattleTest {
    @Test
    void heavyBatteryQuadruplesBallisticAndEnergyRange() {
        Game.mount(engine, player, new HSIHeavyBattery());
        // A 700 base range becoming 2800 means both bonuses multiply by 4.
        assertEquals(2800f, player.getMutableStats().getBallisticWeaponRangeBonus().computeEffective(700f), 0.01f);
        assertEquals(2800f, player.getMutableStats().getEnergyWeaponRangeBonus().computeEffective(700f), 0.01f);
    }

    @Test
    void turretModsShiftArmorAndHullAndOrpheusSetsItsSprite() {
        // The enemy ship, second in the engine's list, gets the light turret so the two mods can
        // be compared on the same base values.
        Game.mount(engine, player, new HSIHeavyTurret(), new HSIOrpheusMod());
        Ship light = (Ship) engine.getShips().get(1);
        Game.mount(engine, light, new HSILightTurret());
        // Heavy turret: armor 500 goes to 600 and hull 5000 to 5400; light turret: 500 goes to 400
        // and 5000 to 4700.
        assertEquals(600f, player.getMutableStats().getArmorBonus().computeEffective(500f), 0.01f);
        assertEquals(5400f, player.getMutableStats().getHullBonus().computeEffective(5000f), 0.01f);
        assertEquals(5400f, player.getMaxHitpoints(), 0.01f);
        // Current hitpoints rise with the maximum, so a freshly mounted ship stays at full hull.
        assertEquals(5400f, player.getHitpoints(), 0.01f);
        // Each armor grid cell holds the total armor divided by 15, here 600 / 15 = 40.
        assertEquals(600f / 15f, player.armorGrid.getArmorValue(0, 0), 0.01f);
        assertEquals(400f, light.getMutableStats().getArmorBonus().computeEffective(500f), 0.01f);
        assertEquals(4700f, light.getMutableStats().getHullBonus().computeEffective(5000f), 0.01f);
        assertEquals(42f, player.getSpriteAPI().getWidth());
        assertEquals(54f, player.getSpriteAPI().getHeight());
    }

    @Test
    void thorSystemSendsDamagedFightersBackOnce() {
        Ship fighter = fighter(player);
        Ship healthy = fighter(player);
        Game.mount(engine, fighter, new HSIThorSystem());
        Game.mount(engine, healthy, new HSIThorSystem());
        // 79% and 90% of max hull put the return threshold between the two fighters.
        fighter.setHitpoints(fighter.getMaxHitpoints() * 0.79f);
        healthy.setHitpoints(healthy.getMaxHitpoints() * 0.9f);
        Game.run(engine, 0.1f);
        assertTrue(fighter.getWing().isReturning(fighter));
        assertFalse(healthy.getWing().isReturning(healthy));
    }

    /**
     * Builds a fighter-sized ship in a new wing of the carrier, linking the wing and the fighter
     * both ways before adding it to the engine.
     */
    private Ship fighter(Ship carrier) {
        HullSpec spec = new HullSpec("HSI_fighter");
        spec.hullSize = ShipAPI.HullSize.FIGHTER;
        Ship f = new Ship(new Variant("HSI_fighter_wing", spec), carrier.getOwner());
        Wing wing = new Wing(carrier, null);
        wing.members.add(f);
        f.wing = wing;
        engine.addEntity(f);
        return f;
    }

    @Test
    void flankerFiresOnlyAtEnemyMissilesInItsArc() {
        // Three enemy missiles: one ahead, one behind at (0, -500) outside the arc, and a flare
        // near the first.
        Missile ahead = missile(new Vector2f(0f, 500f), false);
        missile(new Vector2f(0f, -500f), false);
        missile(new Vector2f(50f, 500f), true);
        Game.mount(engine, player, new HSIFlankerStrategy());
        Game.run(engine, 10f);
        assertFalse(player.commands.isEmpty());
        // Every command over 10 s must be a FIRE at the missile ahead, so neither the rear missile
        // nor the flare is ever targeted.
        for (Ship.Command c : player.commands) {
            assertEquals(ShipCommand.FIRE, c.command());
            assertEquals(ahead.getLocation(), c.param());
        }
    }

    private Missile missile(Vector2f loc, boolean flare) {
        // The missile belongs to the second ship, the enemy, and carries 100 high-explosive damage
        // with a facing of 270.
        Missile m = new Missile((ShipAPI) engine.getShips().get(1), null, null, loc, 270f, 100f, DamageType.HIGH_EXPLOSIVE, 0f);
        m.flare = flare;
        engine.addEntity(m);
        return m;
    }

    @Test
    void visionModernizationOnlyFitsVisionHulls() {
        HSIVisionModernization mod = new HSIVisionModernization();
        assertFalse(mod.isApplicableToShip(player));
        ((HullSpec) player.getHullSpec()).baseHullId = "HSI_Vision";
        assertTrue(mod.isApplicableToShip(player));
        assertTrue(mod.showInRefitScreenModPickerFor(player));
    }

    @Test
    void campaignGeneratesTrinityAndMovesItsStarsWithElapsedTime() throws Exception {
        Sector sector = Game.newGame();
        StarSystem trinity = sector.systems.get(0);
        assertEquals("HSI_FF_Trinity", trinity.name);
        List<PlanetAPI> planets = trinity.getPlanets();
        assertEquals(4, planets.size());
        Vector2f start = new Vector2f(planets.get(0).getLocation());
        sector.advance(1f);
        // One day is 10 s: the star starting at (500, 1000) with velocity (0, 500) moves about 5000 units.
        assertEquals(start.y + 5000f, planets.get(0).getLocation().y, 50f);
    }

    @Test
    void trinityGravityPullsStarsTogetherAndThePearlsTemperatureFollowsItsStars() throws Exception {
        Sector sector = Game.newGame();
        StarSystem trinity = sector.systems.get(0);
        PlanetAPI a = trinity.getPlanets().get(0), b = trinity.getPlanets().get(1), pearl = trinity.getPlanets().get(3);
        // Stars a and b sit 1000 apart on the x axis while the third is pushed 1e6 away so its
        // pull is negligible.
        a.setLocation(0f, 0f);
        b.setLocation(1000f, 0f);
        trinity.getPlanets().get(2).setLocation(0f, 1e6f);
        // Velocities are zeroed so any motion after one step comes from the gravity update alone.
        for (PlanetAPI p : List.of(a, b, trinity.getPlanets().get(2))) p.getCustomData().put("HSI_Trinity_Velocity", new Vector2f());
        pearl.setLocation(0f, 400f);
        pearl.getCustomData().put("HSI_Trinity_Velocity", new Vector2f());
        HSITrinity.HSITrinitySystemScript script = new HSITrinity.HSITrinitySystemScript(trinity, sector);
        script.advance(0.1f);
        // a gains positive x velocity and b negative, so the two are drawn toward each other.
        assertTrue(((Vector2f) a.getCustomData().get("HSI_Trinity_Velocity")).x > 0f);
        assertTrue(((Vector2f) b.getCustomData().get("HSI_Trinity_Velocity")).x < 0f);
        // 400 units from a star the pearl is very hot; moved 1e7 away it turns very cold and the
        // hot condition is removed.
        assertTrue(pearl.hasCondition("very_hot"));
        pearl.setLocation(0f, 1e7f);
        script.advance(0.1f);
        assertTrue(pearl.hasCondition("very_cold"));
        assertFalse(pearl.hasCondition("very_hot"));
    }

    @Test
    void hostileActivityDetectorMarksTraitorOnlyWhileTheBaseFlagIsSet() throws Exception {
        Sector sector = Game.newGame();
        Faction hsi = sector.addFaction(new Faction("HSI", "HSI"));
        Fleet excused = new Fleet("f1", "Guard", "HSI");
        excused.getMemoryWithoutUpdate().set("$HSI_HostileActivityException", true);
        Fleet hostile = new Fleet("f2", "Patrol", "HSI");
        // A hostile battle before the base flag is set leaves the faction unmarked.
        sector.reportBattleOccurred(hostile, sector.playerFleet, new Battle(true, List.of(hostile)));
        assertFalse(hsi.getMemoryWithoutUpdate().contains("$HSIisTraitor"));
        sector.getMemoryWithoutUpdate().set("$HSI_Traitor_Base", true);
        // A fleet with the exception flag in memory does not mark the faction, even with the base
        // flag set.
        sector.reportBattleOccurred(excused, sector.playerFleet, new Battle(true, List.of(excused)));
        assertFalse(hsi.getMemoryWithoutUpdate().contains("$HSIisTraitor"));
        sector.reportBattleOccurred(hostile, sector.playerFleet, new Battle(true, List.of(hostile)));
        assertTrue(hsi.getMemoryWithoutUpdate().contains("$HSIisTraitor"));
    }

    @Test
    void gamePrintsUsageAndReportsClassesOutsideTheMod() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard output is redirected to a buffer so the printed text can be checked, and
        // restored in finally even if main throws.
        System.setOut(new PrintStream(buffer));
        try {
            // With only the mode argument, main prints the usage text.
            Game.main(new String[]{"combat"});
            // After the mode come a run time of 0.1 and class names; a suffix after a colon passes
            // a hullmod id, as mods=[HSI_HarmonyFocus] below shows.
            Game.main(new String[]{"combat", "0.1", "java.lang.String", "org.soltelix.HaloDynamics.scripts.HSIAdmiralAIPlugin",
                    "org.soltelix.HaloDynamics.ai.HSIBaseFighterAI", "org.soltelix.HaloDynamics.kit.HSII18nUtil",
                    "org.soltelix.HaloDynamics.hullmods.SystemMod.HSIBaseSystemMod:HSI_HarmonyFocus"});
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString();
        assertTrue(text.startsWith(Game.USAGE));
        assertTrue(text.contains("not a class of the mod: java.lang.String"));
        assertTrue(text.contains("mounted org.soltelix.HaloDynamics.scripts.HSIAdmiralAIPlugin"));
        assertTrue(text.contains("not a plug-in the game can mount: org.soltelix.HaloDynamics.ai.HSIBaseFighterAI"), "abstract");
        assertTrue(text.contains("not a plug-in the game can mount: org.soltelix.HaloDynamics.kit.HSII18nUtil"));
        assertTrue(text.contains("mods=[HSI_HarmonyFocus]"));
        ShipAPI ship = Global.getCombatEngine().getPlayerShip();
        // The Harmony Focus mod registers its activator as a MagicLib subsystem on the player
        // ship.
        assertTrue(MagicSubsystemsManager.getSubsystemsForShipCopy(ship).stream().anyMatch(s -> s instanceof HSIHarmonyFocusActivator));
    }
}
