/*
 * Drives the campaign story code against a fresh sector, built before each test with the director,
 * the Space Bridge market, the HSI faction and a Kazeron planet with its market in Askonia. Story
 * commands go through HSIStoryCMD with the global memory map, which the cmd helper supplies along
 * with the string tokens. Other tests follow scripts through sector.advance: delayed rule firing,
 * the travel mission's stages, the forced-combat and guard-fleet dialogs, arena buffs in a battle,
 * and where the TC1 generator places its planet.
 */
package standin;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.campaign.FleetInteractionDialogPluginImpl.OptionId;
import com.fs.starfarer.api.impl.campaign.intel.group.PerseanLeagueBlockade;
import com.fs.starfarer.api.impl.campaign.rulecmd.FireBest;
import com.fs.starfarer.api.impl.campaign.rulecmd.HSIAddDelayedFire;
import com.fs.starfarer.api.impl.campaign.rulecmd.HSIStoryCMD;
import com.fs.starfarer.api.impl.campaign.DerelictShipEntityPlugin.DerelictShipData;
import com.fs.starfarer.api.util.Misc.Token;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.soltelix.HaloDynamics.campaign.HSIExpectedReality.HSIExpectedRealityTravelMissionIntel;
import org.soltelix.HaloDynamics.campaign.HSIExpectedReality.HSIExpectedRealityTravelMissionIntel.Stage;
import org.soltelix.HaloDynamics.campaign.HSIForceCombat;
import org.soltelix.HaloDynamics.campaign.HSIStellaArena.Buff.HSISABuff;
import org.soltelix.HaloDynamics.campaign.HSIStellaArena.HSISAAdvBCP;
import org.soltelix.HaloDynamics.campaign.HSIStellaArena.HSISABuffManager;
import org.soltelix.HaloDynamics.campaign.HSIStellaArena.HSISAOfficierBooster;
import org.soltelix.HaloDynamics.campaign.HSITC1Items.HSITC1Generator;
import org.soltelix.HaloDynamics.econ.HSIGF.HSIGuardFleetContext;
import org.soltelix.HaloDynamics.econ.HSIGF.HSIGuardFleetInteractionDialog;
import org.soltelix.HaloDynamics.scripts.HSICampaignScript;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CampaignStoryTest {
    Sector sector;
    Map<String, MemoryAPI> memoryMap;
    /**
     * JUnit builds a new instance for each test, so relToPlayer changes made in one test never
     * reach another; setUp registers this person as important.
     */
    Person director = new Person("HSI_TheCommisioner", "steady");
    Market bridge = new Market("HSI_SpaceBridge_Market", "Space Bridge", 5);
    Market kazeronMarket = new Market("kazeron", "Kazeron", 6);
    /**
     * Set in setUp; the travel mission reads this planet's memory flags.
     */
    Planet kazeron;

    @BeforeEach
    void setUp() throws Exception {
        sector = Game.newGame();
        // FIRED is static, so it is cleared here; otherwise a trigger fired in an earlier test
        // would show up in this one's assertions.
        FireBest.FIRED.clear();
        // The map's only entry is the sector's own memory, so flags the tests set on sector.memory
        // are in the same store the commands get.
        memoryMap = Map.of("global", sector.memory);
        sector.importantPeople.addPerson(director);
        sector.economy.addMarket(bridge);
        sector.addFaction(new Faction("HSI", "HSI"));
        StarSystem askonia = (StarSystem) sector.createStarSystem("Askonia");
        // Kazeron sits in a named system because the mission reports that system's name
        // ("Askonia") and flags the planet's memory.
        kazeron = (Planet) askonia.addPlanet("kazeron", askonia.initStar("askonia", "star_red_giant", 800), "Kazeron", "terran", 0, 150, 4000, 200);
        kazeronMarket.setPrimaryEntity(kazeron);
        sector.economy.addMarket(kazeronMarket);
    }

    /**
     * Wraps each string as a rule Token and runs HSIStoryCMD with a null dialog. The first token
     * names the command and the rest are its arguments, so too few tokens throw
     * IndexOutOfBoundsException.
     */
    boolean cmd(String... tokens) {
        List<Token> params = new ArrayList<>();
        for (String t : tokens) params.add(new Token(t));
        return new HSIStoryCMD().execute("rule", null, params, memoryMap);
    }

    @Test
    void spaceBridgeDirectorIsAddedOnceAndRemoved() {
        assertTrue(cmd("addDirectorToSpaceBridge"));
        // A second add still leaves exactly one director in the market, so adding is idempotent.
        assertTrue(cmd("addDirectorToSpaceBridge"));
        assertEquals(List.of(director), bridge.people);
        assertTrue(cmd("removeDirectorToSpaceBridge"));
        assertTrue(bridge.people.isEmpty());
        // With the bridge market gone from the economy, both commands still report true.
        sector.economy.markets.remove(bridge.id);
        assertTrue(cmd("addDirectorToSpaceBridge"));
        assertTrue(cmd("removeDirectorToSpaceBridge"));
    }

    @Test
    void blockadeConditionFollowsTheBlockade() {
        assertFalse(cmd("isPLBlockadeOnGoing"));
        // Constructing the blockade alone turns the condition true, and endImmediately turns it
        // false again.
        PerseanLeagueBlockade blockade = new PerseanLeagueBlockade();
        assertTrue(cmd("isPLBlockadeOnGoing"));
        blockade.endImmediately();
        assertFalse(cmd("isPLBlockadeOnGoing"));
    }

    @Test
    void checkRepComparesThePercentThreshold() {
        // At 0.25 the relation reads as 25 percent. "L" passes above the threshold (25 fails, 20
        // passes) and "LE" at or above it. "S" passes below it (30 passes, 25 fails) and "SE" at
        // or below it. An unknown operator or person id gives false.
        director.relToPlayer = 0.25f;
        assertFalse(cmd("checkRep", director.id, "L", "25"));
        assertTrue(cmd("checkRep", director.id, "L", "20"));
        assertTrue(cmd("checkRep", director.id, "LE", "25"));
        assertTrue(cmd("checkRep", director.id, "S", "30"));
        assertFalse(cmd("checkRep", director.id, "S", "25"));
        assertTrue(cmd("checkRep", director.id, "SE", "25"));
        assertFalse(cmd("checkRep", director.id, "X", "0"));
        assertFalse(cmd("checkRep", "nobody", "SE", "100"));
    }

    @Test
    void directorMovesToAndFromAMarketAsItsAdmin() {
        // Adding makes the director both a listed person and the admin. A second remove returns
        // false, and so does either command for an unknown market id.
        assertTrue(cmd("addDirectorTo", "kazeron"));
        assertEquals(List.of(director), kazeronMarket.people);
        assertSame(director, kazeronMarket.admin);
        assertTrue(cmd("removeDirectorFrom", "kazeron"));
        assertTrue(kazeronMarket.people.isEmpty());
        assertFalse(cmd("removeDirectorFrom", "kazeron"));
        assertFalse(cmd("addDirectorTo", "nowhere"));
        assertFalse(cmd("removeDirectorFrom", "nowhere"));
        // Once the important-people list is empty, the director can't be found, so adding fails
        // even for a valid market.
        sector.importantPeople.people.clear();
        assertFalse(cmd("addDirectorTo", "kazeron"));
    }

    @Test
    void unknownCommandIsFalseAndMissingTokensThrow() {
        // An unknown name returns false rather than throwing, but a known command with too few
        // tokens, or no tokens at all, fails on the list index.
        assertFalse(cmd("noSuchCommand"));
        assertThrows(IndexOutOfBoundsException.class, () -> cmd("checkRep", director.id, "L"));
        assertThrows(IndexOutOfBoundsException.class, () -> cmd("addDirectorTo"));
        assertThrows(IndexOutOfBoundsException.class, this::cmd);
    }

    @Test
    void delayedFireFiresTheTriggerOnceAfterTheDelayWhileTheDialogPauses() {
        // A dialog with one option is shown so the test can see the delayed fire clear the options
        // and return false.
        sector.campaignUI.showInteractionDialog(null, kazeron);
        Dialog dialog = ((CampaignUI) sector.campaignUI).getCurrentDialog();
        dialog.optionPanel.addOption("Wait", "wait", null);
        var fire = new HSIAddDelayedFire();
        var params = List.of(new Token("HSIAfterWait"), new Token("2"));
        assertFalse(fire.execute("rule", dialog, params, memoryMap));
        assertTrue(dialog.optionPanel.options.isEmpty());
        // The sector is paused, yet the delay still runs out. Nothing fires after 0.15 of advance,
        // the trigger fires once the total reaches 0.25, and further advancing never fires it
        // again.
        sector.paused = true;
        sector.advance(0.15f);
        assertTrue(FireBest.FIRED.isEmpty());
        sector.advance(0.1f);
        assertEquals(List.of("HSIAfterWait"), FireBest.FIRED);
        sector.advance(1f);
        assertEquals(1, FireBest.FIRED.size());
        // getInstance returns the same script on every call, and only one HSICampaignScript is
        // registered on the sector.
        assertSame(HSICampaignScript.getInstance(sector), HSICampaignScript.getInstance(sector));
        assertEquals(1, sector.scripts.stream().filter(s -> s instanceof HSICampaignScript).count());
        // Leaving out the delay token throws. That call adds no trigger, since the count is still
        // 1 after another 10 of advancing.
        assertThrows(IndexOutOfBoundsException.class, () -> fire.execute("rule", dialog, params.subList(0, 1), memoryMap));
        sector.advance(10f);
        assertEquals(1, FireBest.FIRED.size());
    }

    /**
     * Runs beginChap2Travel and returns the last intel added to the sector, cast to the travel
     * mission.
     */
    HSIExpectedRealityTravelMissionIntel beginTravel() {
        assertTrue(cmd("beginChap2Travel"));
        return (HSIExpectedRealityTravelMissionIntel) sector.intelManager.intel.get(sector.intelManager.intel.size() - 1);
    }

    /**
     * Renders the mission's small description into a fresh tooltip and returns its text, with each
     * paragraph ending in a newline.
     */
    String texts(HSIExpectedRealityTravelMissionIntel mission) {
        Tooltip t = new Tooltip(300, 100);
        mission.createSmallDescription(t, 300, 100);
        return t.getText();
    }

    @Test
    void travelMissionMarksKazeronAndEndsSavedOnItsFlag() {
        HSIExpectedRealityTravelMissionIntel mission = beginTravel();
        assertEquals(Stage.MISSION_START, mission.getCurrentStage());
        assertEquals(true, kazeron.memory.get("$HSITC2Visit"));
        // Copies the stage name and the star system's name into the mission's own keys.
        mission.updateInteractionData(null, memoryMap);
        assertEquals("MISSION_START", mission.get("$HSI_ExpectedRealityTravel_stage"));
        assertEquals("Askonia", mission.get("$HSI_ExpectedRealityTravel_starName"));
        assertEquals("Expected Reality: Journey to Kazeron", mission.getBaseName());
        assertEquals("Travel to Kazeron within 30 days.\n", texts(mission));
        assertEquals("graphics/factions/crest_HSI.png", mission.getIcon());
        // Setting the finished flag in global memory and advancing once moves the mission to
        // SAVED_END. It also sets the planet's visit flag to false and drops the subtitle from the
        // name.
        sector.memory.set("$HSITC2Finished", true);
        sector.advance(0.1f);
        assertEquals(Stage.SAVED_END, mission.getCurrentStage());
        assertTrue(mission.isEnded());
        assertEquals(false, kazeron.memory.get("$HSITC2Visit"));
        assertEquals("Expected Reality", mission.getBaseName());
        assertEquals("You reached Kazeron in time.\nYou reached Kazeron in time.\n", texts(mission));
    }

    @Test
    void travelMissionFailsAfterItsThirtyDays() {
        HSIExpectedRealityTravelMissionIntel mission = beginTravel();
        // 29.5 days keep the mission open. Passing 30 moves it to OUT_TIME_END, which, unlike the
        // saved ending, keeps the full name.
        sector.advance(29.5f);
        assertEquals(Stage.MISSION_START, mission.getCurrentStage());
        sector.advance(1f);
        assertEquals(Stage.OUT_TIME_END, mission.getCurrentStage());
        assertTrue(mission.isEnded());
        assertEquals("Expected Reality: Journey to Kazeron", mission.getBaseName());
        assertTrue(texts(mission).startsWith("You did not reach Kazeron in time."));
    }

    @Test
    void perseanCrisisEndsTheMissionWithItsOwnTextAndNoNextStep() {
        HSIExpectedRealityTravelMissionIntel mission = beginTravel();
        // The crisis flag ends the mission straight from its start stage, with its own stage and a
        // single line of text.
        sector.memory.set("$HSITC2PerseanCrisisFinished", true);
        sector.advance(0.1f);
        assertEquals(Stage.PERSEAN_CRISIS_END, mission.getCurrentStage());
        assertEquals("Expected Reality", mission.getBaseName());
        assertEquals("The Persean League crisis is over, and the journey to Kazeron has ended with it.\n", texts(mission));
    }

    @Test
    void travelMissionIsNotBegunTwiceOrWithoutKazeron() {
        beginTravel();
        // A second begin is refused while the first mission exists, so the intel list stays at
        // one.
        assertFalse(cmd("beginChap2Travel"));
        assertEquals(1, sector.intelManager.intel.size());
        sector.memory.set("$HSITC2Finished", true);
        sector.advance(0.1f);
        sector.economy.markets.remove("kazeron");
        // After the mission ends, a begin with Kazeron's market removed is refused as well.
        assertFalse(cmd("beginChap2Travel"));
        assertEquals(1, sector.intelManager.intel.size());
    }

    @Test
    void forceCombatOffersOnlyTheFightThenTheEngagementOption() {
        // The plugin opens with Fight as the only option. Choosing it replaces that with the clean
        // disengage option alone.
        HSIForceCombat plugin = new HSIForceCombat();
        sector.campaignUI.showInteractionDialog(plugin, sector.playerFleet);
        Dialog dialog = ((CampaignUI) sector.campaignUI).getCurrentDialog();
        assertEquals(List.of(new OptionPanel.Option("Fight", OptionId.CONTINUE_INTO_BATTLE, null)), dialog.optionPanel.options);
        dialog.selectOption(OptionId.CONTINUE_INTO_BATTLE);
        assertEquals(List.of(new OptionPanel.Option("Break off the engagement", OptionId.CLEAN_DISENGAGE, null)), dialog.optionPanel.options);
    }

    @Test
    void guardFleetDialogUsesItsContextAndTheBaseOptions() {
        // Showing the dialog gives the plugin an HSIGuardFleetContext and leaves exactly the fight
        // and disengage options.
        HSIGuardFleetInteractionDialog plugin = new HSIGuardFleetInteractionDialog();
        sector.campaignUI.showInteractionDialog(plugin, sector.playerFleet);
        assertInstanceOf(HSIGuardFleetContext.class, plugin.getContext());
        assertEquals(List.of(OptionId.CONTINUE_INTO_BATTLE, OptionId.CLEAN_DISENGAGE),
                ((CampaignUI) sector.campaignUI).getCurrentDialog().optionPanel.options.stream().map(OptionPanel.Option::data).toList());
    }

    @Test
    void arenaBattleGivesEachOfficerItsBuffsOnceThenEveryFrame() {
        // A separate battle is built here because this class does not extend BattleTest.
        Engine engine = Game.battle();
        Ship player = (Ship) engine.getPlayerShip(), enemy = (Ship) engine.getShips().get(1);
        // Indexed by ship owner; the asserts show the player's ship counts in slot 0 and the enemy
        // in slot 1.
        int[] applied = new int[2];
        float[] advanced = new float[2];
        HSISABuff buff = new HSISABuff() {
            public void applyToShip(ShipAPI ship) { applied[ship.getOwner()]++; }
            public void advance(ShipAPI ship, float amount) { advanced[ship.getOwner()] += amount; }
        };
        player.captain = new Person("officer", "aggressive");
        // The same buff is listed twice, so applyToShip runs twice. advance also gets every
        // frame's time twice: 1 s of running gives about 2 s in advanced[0].
        player.captain.getMemoryWithoutUpdate().set(HSISABuffManager.BUFFS_KEY, List.of(buff, buff));
        // The enemy's captain has no buff list, so its counters stay at zero.
        enemy.captain = new Person("other", "steady");
        new HSISAOfficierBooster().performRightClickAction();
        new HSISAAdvBCP().afterDefinitionLoad(engine);
        Game.run(engine, 1f);
        assertEquals(2, applied[0]);
        assertEquals(2f, advanced[0], 0.05f);
        assertArrayEquals(new int[]{2, 0}, applied);
        assertEquals(0f, advanced[1]);
        // While the engine is paused, the buffs do not advance. Once the player's ship is a hulk,
        // they neither advance nor apply again.
        engine.paused = true;
        Game.run(engine, 1f);
        assertEquals(2f, advanced[0], 0.05f);
        engine.paused = false;
        player.hulk = true;
        Game.run(engine, 1f);
        assertEquals(2f, advanced[0], 0.05f);
        assertEquals(2, applied[0]);
    }

    /**
     * Builds a system tagged theme_misc at the given x on the horizontal axis, with a star of the
     * given type. The generator chooses among such systems.
     */
    StarSystem miscSystem(String name, float x, String star) {
        StarSystem s = (StarSystem) sector.createStarSystem(name);
        s.location.set(x, 0);
        s.addTag("theme_misc");
        s.initStar(name + "_star", star, 500);
        return s;
    }

    @Test
    void tc1GeneratorPlacesPerureinoTheKnightAndItsWrecksInAFarMiscSystem() {
        // Near is closer, and Dead is as far but has a black hole, so Far is where the planet
        // goes, as the containing-location check shows.
        miscSystem("Near", 5000, "star_yellow");
        miscSystem("Dead", 9000, "black_hole");
        StarSystem far = miscSystem("Far", 9000, "star_yellow");
        // No knight exists until getPlanet runs. That call creates the planet, the knight and its
        // wrecks, and later calls return the same planet.
        assertNull(HSITC1Generator.getKnight());
        Planet planet = (Planet) HSITC1Generator.getPlanet();
        assertSame(planet, HSITC1Generator.getPlanet());
        assertSame(far, planet.getContainingLocation());
        assertEquals("water", planet.type);
        assertTrue(((Market) planet.getMarket()).conditions.containsAll(List.of("water", "mild_climate")));
        Entity knight = (Entity) HSITC1Generator.getKnight();
        assertSame(knight, sector.memory.get(HSITC1Generator.HSI_TC1_KNIGHT));
        assertSame(planet, ((Entity.Orbit) knight.orbit).focus());
        assertEquals(true, knight.memory.get("$canNotSalvage"));
        assertEquals(true, knight.memory.get("$HSI_TC1_MeetTheKnight"));
        assertEquals("invictus_hull_HSI", ((DerelictShipData) knight.params).ship.variantId);
        // The wrecks are the entities orbiting the knight. Their number varies, so only the 3 to
        // 14 range is checked.
        long wrecks = far.entities.stream().filter(e -> e.orbit instanceof Entity.Orbit o && o.focus() == knight).count();
        assertTrue(wrecks >= 3 && wrecks <= 14, "wrecks " + wrecks);
    }

    @Test
    void tc1GeneratorFallsBackToCloserSystemsOrGivesUp() {
        // The theme_special tag rules out the only far system, so nothing is created and no planet
        // key is stored. Once a nearer misc system exists, it is used instead.
        StarSystem special = miscSystem("Special", 9000, "star_yellow");
        special.addTag("theme_special");
        assertNull(HSITC1Generator.getPlanet());
        assertFalse(sector.memory.contains(HSITC1Generator.HSI_TC1_PLANET));
        StarSystem near = miscSystem("Near", 5000, "star_yellow");
        assertSame(near, HSITC1Generator.getPlanet().getContainingLocation());
    }
}
