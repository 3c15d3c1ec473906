/*
 * Exercises the campaign UI against a fresh sector. It covers the AgeisSafety widget's hit area,
 * click-to-open, drag and saved position, and the dialog panel's tabs, checkboxes, total, submit
 * and cancel. It also tests the crisis raid generators and the dark tide ability. The static
 * AgeisSafety config is reset before and after each test because tests replace it. A log4j
 * appender on the root logger lets tests assert on log lines. Input arrives as synthetic events
 * through ui.processInput, and drags also set LWJGL's static Mouse fields by reflection because
 * the widget's frame step reads them.
 */
package standin;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.intel.raid.BaseRaidStage;
import com.fs.starfarer.api.impl.campaign.intel.raid.RaidIntel;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Mouse;
import org.soltelix.HaloDynamics.campaign.AgeisSafety.AgeisSafetyCampaignWidget;
import org.soltelix.HaloDynamics.campaign.AgeisSafety.AgeisSafetyInteractionDialog;
import org.soltelix.HaloDynamics.campaign.AgeisSafety.AgeisSafetyUI;
import org.soltelix.HaloDynamics.campaign.ability.HSIDarkTide.HSIDarkTideAbilityPlugin;
import org.soltelix.HaloDynamics.campaign.crisis.HSICrisisManager;
import org.soltelix.HaloDynamics.campaign.crisis.HSIRaidFleetGenerator;
import org.soltelix.HaloDynamics.campaign.crisis.HSISimpleRaidGenerator;
import org.soltelix.HaloDynamics.campaign.crisis.SimpleRaidActionStage;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSIInitPlugin;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static standin.InputEvent.Type.*;

class CampaignUITest {
    Sector sector;
    CampaignUI ui;
    /**
     * Collects everything logged during a test in memory. The appender is added in setUp and
     * removed in tearDown so appenders don't pile up on the root logger.
     */
    StringWriter log = new StringWriter();
    WriterAppender appender = new WriterAppender(new SimpleLayout(), log);

    @BeforeEach
    void setUp() throws Exception {
        // Reset before the new game so the widget created with it starts from the default config.
        AgeisSafetyUI.configure(AgeisSafetyUI.createDefaultConfig());
        sector = Game.newGame();
        ui = (CampaignUI) sector.getCampaignUI();
        Logger.getRootLogger().addAppender(appender);
    }

    @AfterEach
    void tearDown() {
        Logger.getRootLogger().removeAppender(appender);
        // Restored so that a custom config from one test, such as the empty one, can't reach the
        // next test.
        AgeisSafetyUI.configure(AgeisSafetyUI.createDefaultConfig());
    }

    /**
     * Exactly one widget must be among the transient scripts, so a duplicate left after a reload
     * fails here.
     */
    AgeisSafetyCampaignWidget widget() {
        List<AgeisSafetyCampaignWidget> found = new ArrayList<>();
        for (var s : sector.transientScripts) if (s instanceof AgeisSafetyCampaignWidget w) found.add(w);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Press, release: the widget at its default place (1824, 952) on the 1920x1080 screen. */
    void click(int x, int y) {
        ui.processInput(new InputEvent(LMB_DOWN, x, y));
        ui.processInput(new InputEvent(LMB_UP, x, y));
    }

    /** LWJGL's mouse as the game's display keeps it: created, the left button held or not, at x, y. */
    static void mouse(boolean down, int x, int y) throws Exception {
        // Each pair names a private static field of Mouse and its value. buttons holds one byte
        // per button, and the first byte is the left button.
        Object[][] state = {{"created", true}, {"buttonCount", 3}, {"buttons", ByteBuffer.wrap(new byte[]{(byte) (down ? 1 : 0), 0, 0})}, {"x", x}, {"y", y}};
        for (Object[] f : state) {
            Field field = Mouse.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
    }

    /** Press, hold and move: the widget's own frame step starts the drag after 0.22 s held and 4 px moved, and follows the mouse; the release ends it. */
    void drag(int fromX, int fromY, int toX, int toY) throws Exception {
        // The held state goes into Mouse before the press, so the frame steps that follow see the
        // button as still down.
        mouse(true, fromX, fromY);
        ui.processInput(new InputEvent(LMB_DOWN, fromX, fromY));
        Object x = BattleTest.field(widget(), "x");
        mouse(true, toX, toY);
        // Frame time totals only 0.2 s here, under the 0.22 s hold. The 250 ms sleep is therefore
        // what lets the second frame start the drag: the hold is timed by the clock.
        sector.advanceFrame(0.1f);
        assertEquals(x, BattleTest.field(widget(), "x"), "a short hold does not drag");
        Thread.sleep(250);
        sector.advanceFrame(0.1f);
        assertTrue((Boolean) BattleTest.field(widget(), "dragging"));
        assertNotEquals(x, BattleTest.field(widget(), "x"), "the widget follows the mouse");
        InputEvent move = new InputEvent(MOUSE_MOVE, toX, toY), up = new InputEvent(LMB_UP, toX, toY);
        // The move and the release are sent in one batch; both must be consumed, and the release
        // ends the drag.
        ui.processInput(move, up);
        mouse(false, toX, toY);
        assertTrue(move.consumed && up.consumed);
        assertFalse((Boolean) BattleTest.field(widget(), "dragging"));
    }

    CustomPanel openPanel() {
        // (1850, 980) lies inside the widget at its default place, so a plain click opens its
        // dialog; the dialog's visual panel is returned.
        click(1850, 980);
        Dialog d = ui.getCurrentDialog();
        assertInstanceOf(AgeisSafetyInteractionDialog.class, d.plugin);
        return d.visualPanel;
    }

    static Button button(CustomPanel panel, Object data) {
        // Searches every tooltip component for a button whose data equals the given option,
        // category or string. Returns null when none is shown, as for options of a tab that isn't
        // selected.
        for (var c : panel.components) if (c instanceof Tooltip t) for (Object o : t.items) if (o instanceof Button b && b.data.equals(data)) return b;
        return null;
    }

    static Label total(CustomPanel panel) {
        // The total is the only item in its tooltip, and its text starts with the total label.
        for (var c : panel.components) if (c instanceof Tooltip t && t.items.size() == 1 && t.items.get(0) instanceof Label l && l.text.startsWith("金额合计")) return l;
        return null;
    }

    static AgeisSafetyUI.Option option(int category, int index) {
        return AgeisSafetyUI.getConfig().getCategories().get(category).getOptions().get(index);
    }

    @Test
    void widgetIsThereAfterLoadOnceAndAClickOpensTheDialog() {
        // onGameLoad runs on a sector that already has a widget, yet only one is found, and it is
        // registered as a listener too.
        new HSIInitPlugin().onGameLoad(false);
        AgeisSafetyCampaignWidget w = widget();
        assertTrue(sector.listenerManager.listeners.contains(w));
        sector.advance(1f);
        // The press is on the widget's top-left corner and the release 72 px away on each axis,
        // and both land inside, so the dialog opens.
        InputEvent down = new InputEvent(LMB_DOWN, 1824, 952);
        ui.processInput(down);
        assertTrue(down.consumed);
        ui.processInput(new InputEvent(LMB_UP, 1896, 1024));
        Dialog d = ui.getCurrentDialog();
        assertNotNull(d);
        assertSame(sector.playerFleet, d.target);
        // The dialog hides its text panel and shows a 1080 by 680 visual panel, and two button
        // sounds are played.
        assertTrue(d.textPanelHidden);
        assertEquals(1080f, d.visualPanel.position.width);
        assertEquals(680f, d.visualPanel.position.height);
        assertEquals(List.of("ui_button_pressed", "ui_button_pressed"), ((SoundPlayer) com.fs.starfarer.api.Global.getSoundPlayer()).played);
    }

    @Test
    void widgetIgnoresPressesOutsideWhileHiddenAndReleasesAway() {
        // x 1823 is one pixel left of the widget's corner, so the press is not consumed.
        InputEvent miss = new InputEvent(LMB_DOWN, 1823, 952);
        ui.processInput(miss, new InputEvent(LMB_UP, 1823, 952));
        assertFalse(miss.consumed);
        // 100 px below the default spot misses. A press on the widget followed by a release far
        // away also opens nothing.
        click(1850, 980 + 100);
        ui.processInput(new InputEvent(LMB_DOWN, 1850, 980));
        ui.processInput(new InputEvent(LMB_UP, 100, 100));
        assertNull(ui.getCurrentDialog());
        // While the menu is showing, the widget lets presses through and opens nothing.
        ui.showingMenu = true;
        InputEvent hidden = new InputEvent(LMB_DOWN, 1850, 980);
        ui.processInput(hidden, new InputEvent(LMB_UP, 1850, 980));
        assertFalse(hidden.consumed);
        assertNull(ui.getCurrentDialog());
        ui.showingMenu = false;
        click(1850, 980);
        Dialog first = ui.getCurrentDialog();
        // Clicking again while the dialog is open keeps the same dialog and opens no second one,
        // and show() returns false as well.
        ui.processInput(new InputEvent(LMB_DOWN, 1850, 980), new InputEvent(LMB_UP, 1850, 980));
        assertSame(first, ui.getCurrentDialog());
        assertEquals(1, ui.dialogs.size());
        assertFalse(AgeisSafetyUI.show());
    }

    @Test
    void dragMovesTheWidgetAndThePositionPersistsAcrossLoads() throws Exception {
        // The saved (394, 292) is the drop point minus the press offset: the press was 6 px right
        // of and 8 px below the default corner (1824, 952), so 400 − 6 and 300 − 8.
        drag(1830, 960, 400, 300);
        assertArrayEquals(new float[]{394f, 292f}, (float[]) sector.persistentData.get("$HSI_AgeisSafety_WidgetPosition"));
        assertNull(ui.getCurrentDialog());
        AgeisSafetyCampaignWidget old = widget();
        // Clearing the transient scripts and the listener stands in for a reload. The new widget
        // uses the saved spot, so the old spot misses and the new one opens the dialog.
        sector.transientScripts.clear();
        sector.listenerManager.removeListener(old);
        new HSIInitPlugin().onGameLoad(false);
        assertNotSame(old, widget());
        click(1850, 980);
        assertNull(ui.getCurrentDialog());
        click(400, 300);
        assertNotNull(ui.getCurrentDialog());
        ui.getCurrentDialog().dismiss();
        // A drag far off screen is clamped to x 8 and y 1000. On a 1080-high screen, that leaves
        // the widget's 72 px height with 8 px to spare.
        drag(400, 300, -50, 5000);
        assertArrayEquals(new float[]{8f, 1000f}, (float[]) sector.persistentData.get("$HSI_AgeisSafety_WidgetPosition"));
    }

    @Test
    void panelTabsCheckboxesAndTotalKeepSelectionsAcrossTabs() {
        CustomPanel panel = openPanel();
        var cats = AgeisSafetyUI.getConfig().getCategories();
        // The current tab's button is disabled and the others are enabled; clicking the current
        // tab again returns false.
        assertFalse(button(panel, cats.get(0)).enabled);
        assertTrue(button(panel, cats.get(1)).enabled);
        assertTrue(panel.click(option(0, 1)));
        assertTrue(panel.click(option(0, 4)));
        // Options 1 and 4 of the first category total 7000. Adding option 0 of the second gives
        // 9500, and unchecking option 1 leaves 7500. So the options cost 2000, 5000 and 2500,
        // formatted with the locale's grouping separator.
        assertEquals("金额合计: " + String.format("%,d", 7000L), total(panel).text);
        assertTrue(panel.click(cats.get(1)));
        assertFalse(panel.click(cats.get(1)));
        assertNull(button(panel, option(0, 1)));
        assertTrue(panel.click(option(1, 0)));
        assertEquals("金额合计: " + String.format("%,d", 9500L), total(panel).text);
        panel.click(cats.get(0));
        // Checks made in the first tab survive switching away and back.
        assertTrue(button(panel, option(0, 1)).checked && button(panel, option(0, 4)).checked);
        assertFalse(button(panel, option(0, 0)).checked);
        panel.click(option(0, 1));
        assertEquals("金额合计: " + String.format("%,d", 7500L), total(panel).text);
    }

    @Test
    void submitCallsTheHandlerAndClosesUnlessRefusedCancelCloses() {
        List<Object> got = new ArrayList<>();
        boolean[] accept = {false};
        // cheap costs 300 and refund −500, so the total is −200 and is drawn in the negative
        // highlight color. The handler gets the options in the order they were checked.
        AgeisSafetyUI.Option cheap = new AgeisSafetyUI.Option("a", "A", null, 300), refund = new AgeisSafetyUI.Option("b", null, "", -500);
        AgeisSafetyUI.configure(new AgeisSafetyUI.Config().addCategory(new AgeisSafetyUI.Category("c", "C", List.of(cheap, refund)))
                .setSubmitHandler((options, amount) -> { got.add(options); got.add(amount); return accept[0]; }));
        CustomPanel panel = openPanel();
        panel.click(refund);
        panel.click(cheap);
        assertEquals(com.fs.starfarer.api.util.Misc.getNegativeHighlightColor(), total(panel).highlightColor);
        // While the handler refuses, the dialog stays open. Once it accepts, the dialog closes and
        // its visual panel is cleared.
        panel.click("submit");
        assertEquals(List.of(List.of(refund, cheap), -200L), got);
        assertTrue(ui.isShowingDialog());
        accept[0] = true;
        panel.click("submit");
        assertEquals(4, got.size());
        assertFalse(ui.isShowingDialog());
        assertNull(ui.dialogs.get(0).visualPanel);

        panel = openPanel();
        panel.click(cheap);
        // Cancel is bound to Escape and closes the dialog without calling the handler.
        assertEquals(org.lwjgl.input.Keyboard.KEY_ESCAPE, button(panel, "cancel").shortcutKey);
        panel.click("cancel");
        assertEquals(4, got.size());
        assertFalse(ui.isShowingDialog());
        // An empty config puts a notice in the panel's third component, and submit still closes
        // the dialog.
        AgeisSafetyUI.configure(new AgeisSafetyUI.Config());
        panel = openPanel();
        assertTrue(((Tooltip) panel.components.get(2)).getText().contains("尚未配置功能分类"));
        panel.click("submit");
        assertFalse(ui.isShowingDialog());
    }

    @Test
    void configRejectsNullAndEmptyIds() {
        // Null configs, null categories, and null or empty ids are refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AgeisSafetyUI.configure(null));
        assertThrows(IllegalArgumentException.class, () -> new AgeisSafetyUI.Config().addCategory(null));
        assertThrows(IllegalArgumentException.class, () -> new AgeisSafetyUI.Category("", "x", null));
        assertThrows(IllegalArgumentException.class, () -> new AgeisSafetyUI.Option(null, "x", "", 1));
    }

    /**
     * Builds a star system with a source and a target planet, each with a market, and adds the
     * pirates faction that the raids look up.
     */
    MarketAPI[] markets() {
        StarSystem system = (StarSystem) sector.createStarSystem("Raidland");
        Planet star = system.initStar("raid_star", "star_yellow", 500f);
        sector.addFaction(new Faction("pirates", "Pirates"));
        return new MarketAPI[]{
                system.addPlanet("src", star, "Source", "barren", 0f, 100f, 3000f, 100f).getMarket(),
                system.addPlanet("tgt", star, "Target", "water", 180f, 100f, 3000f, 100f).getMarket()};
    }

    /** Advances day by day, recording the stage each day. */
    static List<Integer> run(RaidIntel raid, Sector sector, int days) {
        // Index d holds the stage after d + 1 days.
        List<Integer> stages = new ArrayList<>();
        for (int d = 0; d < days; d++) {
            sector.advance(1f);
            stages.add(raid.getCurrentStage());
        }
        return stages;
    }

    @Test
    void crisisManagerRaidRunsItsStagesToSuccessAndOpensTheTargetNearby() {
        MarketAPI[] m = markets();
        ((StarSystem) m[1].getStarSystem()).add(sector.playerFleet).setLocation(m[1].getPrimaryEntity().getLocation().x + 500f, m[1].getPrimaryEntity().getLocation().y);
        HSICrisisManager.triggerRaid(m[0], m[1], "pirates", 42.6f);
        // The 42.6 fleet points are logged rounded to 43.
        assertTrue(log.toString().contains("Raid triggered: Source -> Target by pirates (FP: 43)"));
        var raid = (HSIRaidFleetGenerator.SimpleRaidIntel) sector.intelManager.intel.get(0);
        // The raid has five stages, the fourth being the action stage. After 4 days it is still at
        // stage 0, it is at stage 3 from day 6 through day 14, and by day 16 every stage has
        // succeeded.
        assertEquals(5, raid.getStages().size());
        assertInstanceOf(SimpleRaidActionStage.class, raid.getStages().get(3));
        List<Integer> stages = run(raid, sector, 16);
        assertEquals(0, stages.get(3));
        assertEquals(3, stages.get(5));
        assertEquals(3, stages.get(13));
        assertTrue(raid.isEnded());
        for (BaseRaidStage s : raid.getStages()) assertEquals(RaidIntel.RaidStageStatus.SUCCESS, s.getStatus());
        Dialog d = ui.getCurrentDialog();
        assertSame(m[1].getPrimaryEntity(), d.target);
        // That dialog has the target planet and no plugin.
        assertNull(d.plugin);
    }

    @Test
    void simpleRaidGeneratorRaidsOnceAfterFifteenDaysAndDescribesItself() {
        MarketAPI[] m = markets();
        var raid = HSISimpleRaidGenerator.createRaid(m[0], m[1], "pirates", 50f);
        assertSame(raid, sector.intelManager.intel.get(0));
        assertEquals("Pirates 袭击", raid.getName());
        assertTrue(log.toString().contains("Created raid: Source -> Target by pirates (FP: 50)"));
        List<Integer> stages = run(raid, sector, 19);
        // After 19 days the raid is at its action stage, which doesn't target the player, and
        // nothing has completed yet. Three more days end it, and the completion is logged exactly
        // once.
        assertEquals(3, stages.get(18));
        assertFalse(raid.getStages().get(3).isPlayerTargeted());
        Tooltip info = new Tooltip(300f, 0f);
        raid.createSmallDescription(info, 300f, 0f);
        assertEquals("Pirates 正在袭击 Target\n", info.getText());
        assertFalse(log.toString().contains("Raid completed"));
        run(raid, sector, 3);
        assertTrue(raid.isEnded());
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
        // the number of occurrences.
        assertEquals(1, log.toString().split("Raid completed on Target", -1).length - 1);
        info = new Tooltip(300f, 0f);
        raid.createSmallDescription(info, 300f, 0f);
        assertEquals("Pirates 已完成对 Target 的袭击\n", info.getText());
        // No dialog opens here, where the player fleet was never moved near the target.
        assertNull(ui.getCurrentDialog());
    }

    @Test
    void nullMarketOrUnknownFactionMakesNoRaid() {
        MarketAPI[] m = markets();
        // Both entry points refuse a null market or an unknown faction id. createRaid returns null
        // and triggerRaid only logs, so no intel is added.
        assertNull(HSISimpleRaidGenerator.createRaid(null, m[1], "pirates", 50f));
        assertNull(HSISimpleRaidGenerator.createRaid(m[0], m[1], "nobody", 50f));
        HSICrisisManager.triggerRaid(m[0], null, "pirates", 50f);
        HSICrisisManager.triggerRaid(m[0], m[1], "nobody", 50f);
        assertTrue(sector.intelManager.intel.isEmpty());
        assertTrue(log.toString().contains("Source or target market is null"));
        assertTrue(log.toString().contains("Faction not found: nobody"));
        assertFalse(log.toString().contains("Raid triggered"));
    }

    @Test
    void darkTideRunsAsWritten() {
        // Only checks that the ability's calls, from activation to cleanup, run without throwing.
        HSIDarkTideAbilityPlugin ability = new HSIDarkTideAbilityPlugin();
        assertDoesNotThrow(() -> {
            ability.activate();
            ability.advance(1f);
            ability.deactivate();
            ability.cleanup();
        });
    }
}
