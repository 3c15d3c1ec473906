/*
 * Stages a combat entrance for one ship. While it runs, every other ship is slowed, the camera is
 * held on the target, ship info and player control are suppressed, and black letterbox bars are
 * drawn with a two-line name and class title. One fader drives the bar height, the title alpha and
 * the strength of the slowdown. init saves the viewport state, builds the title and starts the
 * fade-in. advance counts a hold in real seconds and then fades out. cleanup undoes every change
 * and removes the plugin. Losing the target starts the fade-out early, and the end of combat
 * cleans up at once.
 */
package org.soltelix.HaloDynamics.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatUIAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.util.FaderUtil;

import java.awt.Color;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.boxutil.manager.ShaderCore;
import org.boxutil.units.standard.attribute.FontMapData;
import org.boxutil.units.standard.entity.TextFieldEntity;
import org.boxutil.util.TransformUtil;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class HSICinematicEntrancePlugin extends BaseEveryFrameCombatPlugin {
    /**
     * cleanup removes this engine custom-data entry only while it still maps to this instance.
     */
    public static final String ACTIVE_PLUGIN_KEY = "HSI_CINEMATIC_ENTRANCE_ACTIVE_PLUGIN";

    private static final String TIME_MOD_ID = "HSI_CINEMATIC_ENTRANCE_TIME";
    /**
     * At full fader brightness, other ships run at 15% of normal speed.
     */
    private static final float OTHER_SHIP_TIME_MULT = 0.15f;

    private static final float FADE_IN_DURATION = 0.65f;
    private static final float HOLD_DURATION = 5.4f;
    private static final float FADE_OUT_DURATION = 0.8f;

    /**
     * Fraction of screen height covered by each bar at full visibility. On a 1080-pixel screen
     * this is about 128.6 pixels.
     */
    private static final float BAR_HEIGHT_RATIO = 0.11904762f;
    private static final float TITLE_SCALE = 3f;
    private static final float TITLE_RIGHT_MARGIN = 24f;
    private static final float TITLE_BAR_GAP = 20f;
    /**
     * Floor for the engine time multiplier so the real-time conversion never divides by zero.
     */
    private static final float MIN_TIME_MULT = 0.0001f;

    private static final Color TITLE_COLOR = new Color(255, 100, 95);
    private static final Color CLASS_COLOR = new Color(220, 225, 230);

    private final ShipAPI target;
    /**
     * Identity sets compare ships by reference. This set records every ship given the slowdown
     * modifier, so cleanup can remove exactly those.
     */
    private final Set<ShipAPI> slowedShips = Collections.newSetFromMap(new IdentityHashMap<ShipAPI, Boolean>());
    private final Set<ShipAPI> targetShips = Collections.newSetFromMap(new IdentityHashMap<ShipAPI, Boolean>());
    private final FaderUtil presentationFader = new FaderUtil(0f, FADE_IN_DURATION, FADE_OUT_DURATION);

    private CombatEngineAPI engine;
    private float savedViewMult = 1f;
    private boolean savedExternalControl = false;
    private Vector2f savedCenter = new Vector2f();
    /**
     * The camera centre stays here once the target becomes invalid, so the view does not jump.
     */
    private Vector2f lastTargetLocation = new Vector2f();
    private float holdElapsed = 0f;
    private boolean ending = false;
    /**
     * Once set, advance and rendering do nothing, and further cleanup calls return at once.
     */
    private boolean cleanedUp = false;

    private TextFieldEntity titleText;

    public HSICinematicEntrancePlugin(ShipAPI target) {
        this.target = target;
    }

    @Override
    public void init(CombatEngineAPI engine) {
        this.engine = engine;

        ViewportAPI viewport = engine.getViewport();
        if (viewport != null) {
            savedViewMult = viewport.getViewMult();
            savedExternalControl = viewport.isExternalControl();
            savedCenter = new Vector2f(viewport.getCenter());
        }
        if (target != null) lastTargetLocation = new Vector2f(target.getLocation());

        initialiseTitleText();
        // The fader is still at brightness 0 here, so every other ship gets a multiplier of 1
        // until the fade-in advances.
        applyTimeDilation();
        presentationFader.fadeIn();
    }

    @Override
    public void advance(float amount, List<InputEventAPI> events) {
        // engine is null until init has run.
        if (cleanedUp || engine == null) return;

        if (engine.isCombatOver()) {
            cleanup();
            return;
        }

        // This runs every frame, even while paused, so ships that join later are slowed too and
        // the slowdown strength follows the fader.
        applyTimeDilation();
        maintainCameraAndUI();

        if (engine.isPaused()) return;

        // the presentation runs on real time, independent of the engine's time dilation
        float realAmount = amount / Math.max(MIN_TIME_MULT, engine.getTimeMult().getModifiedValue());
        presentationFader.advance(realAmount);
        // An invalid target starts the fade-out at once, even partway through the fade-in.
        if (!isTargetValid()) {
            beginEnding();
        } else if (presentationFader.isFadedIn() && !ending) {
            // The hold time only accumulates while fully faded in and not yet ending.
            holdElapsed += realAmount;
            if (holdElapsed >= HOLD_DURATION) beginEnding();
        }
        // cleanup waits for the fade-out to finish, so time and camera are restored only after the
        // bars have gone.
        if (ending && presentationFader.isFadedOut()) cleanup();
    }

    @Override
    public void renderInUICoords(ViewportAPI viewport) {
        if (cleanedUp) return;

        float visibility = presentationFader.getBrightness();
        if (visibility <= 0f) return;

        float screenWidth = Global.getSettings().getScreenWidth();
        float screenHeight = Global.getSettings().getScreenHeight();
        // Bars grow with the fader, so at half visibility each bar is half its full height.
        float barHeight = visibility * BAR_HEIGHT_RATIO * screenHeight;

        renderLetterbox(screenWidth, screenHeight, barHeight, visibility);
        renderTitle(visibility);
    }

    /**
     * On any failure the method returns without setting titleText, so renderTitle draws nothing. A
     * created entity is deleted before returning.
     */
    private void initialiseTitleText() {
        if (target == null) return;

        FontMapData nameFont = new FontMapData("graphics/fonts/orbitron24aabold.fnt");
        FontMapData classFont = new FontMapData("graphics/fonts/orbitron20aa.fnt");

        if (nameFont == null || !nameFont.isValid() || classFont == null || !classFont.isValid()) {
            Global.getLogger(HSICinematicEntrancePlugin.class).warn("Unable to load BoxUtil font maps for the cinematic entrance title");
            return;
        }

        TextFieldEntity text = new TextFieldEntity(nameFont);
        if (text.getFontFieldID() <= 0) {
            text.delete();
            Global.getLogger(HSICinematicEntrancePlugin.class).warn("Unable to create the BoxUtil cinematic entrance text entity");
            return;
        }

        // The class font goes in slot 1. The last argument of addText selects slot 0 for the name
        // line and slot 1 for the class line.
        text.setFontMap(classFont, (byte) 1);
        text.setAlignment(TextFieldEntity.Alignment.RIGHT);
        text.setFontSpace(0f, 2f);
        // Field width is a third of the screen, and height is the full bar height but at least
        // 128.
        text.setFieldSize(ShaderCore.getScreenWidth() / 3f, Math.max(128f, BAR_HEIGHT_RATIO * ShaderCore.getScreenHeight()));
        text.addText(getShipName() + "\n", 0f, TITLE_COLOR, false, false, false, false, 0);
        text.addText(target.getHullSpec().getHullNameWithDashClass(), 0f, CLASS_COLOR, false, false, false, false, 1);
        text.setTextDataRefreshAllFromCurrentIndex();

        // Any non-zero result counts as a failed submit.
        if (text.submitText() != 0) {
            text.delete();
            Global.getLogger(HSICinematicEntrancePlugin.class).warn("Unable to submit the BoxUtil cinematic entrance title");
            return;
        }

        text.setCustomPrimeMatrix();
        text.setPrimeMatrix(TransformUtil.createWindowOrthoMatrix(null));
        text.setFacingScale(0f, TITLE_SCALE, TITLE_SCALE);
        text.setNormalBlend();
        titleText = text;
    }

    private void applyTimeDilation() {
        if (engine == null) return;

        float dilationStrength = presentationFader.getBrightness();
        // The multiplier is 1 − 0.85 × brightness: brightness 0 gives 1, 0.5 gives 0.575, and 1
        // gives 0.15.
        float otherShipTimeMult = 1f - (1f - OTHER_SHIP_TIME_MULT) * dilationStrength;

        targetShips.clear();
        collectShipAndModules(target, targetShips);

        for (ShipAPI targetShip : targetShips) {
            // The target and its modules are gathered afresh each frame, and any that carry the
            // modifier have it removed, so they always run at normal speed.
            if (slowedShips.remove(targetShip)) targetShip.getMutableStats().getTimeMult().unmodify(TIME_MOD_ID);
        }
        for (ShipAPI ship : engine.getShips()) {
            if (ship == null || targetShips.contains(ship)) continue;

            ship.getMutableStats().getTimeMult().modifyMult(TIME_MOD_ID, otherShipTimeMult);
            slowedShips.add(ship);
        }
    }

    private void collectShipAndModules(ShipAPI ship, Set<ShipAPI> result) {
        // add returns false for a ship already gathered, which stops the recursion on repeated
        // modules.
        if (ship == null || !result.add(ship)) return;
        for (ShipAPI module : ship.getChildModulesCopy()) collectShipAndModules(module, result);
    }

    private void maintainCameraAndUI() {
        ViewportAPI viewport = engine.getViewport();
        // The camera follows the target while it is valid. Otherwise it stays on the last location
        // seen.
        if (isTargetValid()) lastTargetLocation.set(target.getLocation());
        if (viewport != null) {
            viewport.setExternalControl(true);
            viewport.setCenter(lastTargetLocation);
        }

        CombatUIAPI combatUI = engine.getCombatUI();
        if (combatUI != null) {
            combatUI.hideShipInfo();
            // Control is disabled for one frame only, so this is repeated every frame.
            combatUI.setDisablePlayerShipControlOneFrame(true);
            combatUI.setShipInfoFanOutBrightness(0f);
        }
    }

    private boolean isTargetValid() {
        return target != null && target.isAlive() && !target.isHulk() && engine.isEntityInPlay(target);
    }

    private void beginEnding() {
        // Repeat calls return early, so the fade-out is never restarted.
        if (ending) return;

        ending = true;
        presentationFader.fadeOut();
    }

    private void renderLetterbox(float screenWidth, float screenHeight, float barHeight, float visibility) {
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        GL11.glTranslatef(0.01f, 0.01f, 0f);
        GL11.glBegin(GL11.GL_QUADS);
        // The bars are always opaque black and appear only by growing in height.
        GL11.glColor4f(0f, 0f, 0f, 1f);
        // One bar runs along the y = 0 edge and the other along the y = screenHeight edge.
        addQuad(0f, 0f, screenWidth, barHeight);
        addQuad(0f, screenHeight - barHeight, screenWidth, screenHeight);

        GL11.glEnd();
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    private void addQuad(float left, float bottom, float right, float top) {
        GL11.glVertex2f(left, top);
        GL11.glVertex2f(right, top);
        GL11.glVertex2f(right, bottom);
        GL11.glVertex2f(left, bottom);
    }

    private void renderTitle(float visibility) {
        if (titleText == null || titleText.hasDelete()) return;

        // Alpha stays 0 until visibility reaches 0.3, then rises linearly to 1. For example,
        // visibility 0.65 gives 0.5.
        float textAlpha = clamp((visibility - 0.30f) / 0.70f, 0f, 1f);
        if (textAlpha <= 0f) return;

        float barHeight = visibility * BAR_HEIGHT_RATIO * ShaderCore.getScreenHeight();
        // y tracks the growing bar. For example, a bar of 128.6 plus the gap of 20 plus a text
        // height of 40 times the scale of 3 gives 268.6.
        float y = barHeight + TITLE_BAR_GAP + titleText.getCurrentVisualHeight() * TITLE_SCALE;
        titleText.setLocation(-TITLE_RIGHT_MARGIN, y);
        titleText.setGlobalColor(1f, 1f, 1f, textAlpha);
        titleText.directDraw(false);
    }

    /**
     * Falls back from the fleet member's ship name to the ship's name and then to the hull name,
     * skipping null or empty values.
     */
    private String getShipName() {
        if (target.getFleetMember() != null
                && target.getFleetMember().getShipName() != null
                && !target.getFleetMember().getShipName().isEmpty()) {
            return target.getFleetMember().getShipName();
        }

        if (target.getName() != null && !target.getName().isEmpty()) return target.getName();
        return target.getHullSpec().getHullName();
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private void cleanup() {
        if (cleanedUp) return;

        cleanedUp = true;

        // Every ship ever slowed is restored, including ships that are no longer in the engine's
        // list.
        for (ShipAPI ship : slowedShips) ship.getMutableStats().getTimeMult().unmodify(TIME_MOD_ID);
        slowedShips.clear();
        targetShips.clear();

        if (titleText != null && !titleText.hasDelete()) titleText.delete();
        titleText = null;

        ViewportAPI viewport = engine.getViewport();
        if (viewport != null) {
            viewport.setViewMult(savedViewMult);
            // The centre is restored only if the viewport was already under external control
            // before the entrance began.
            if (savedExternalControl) viewport.setCenter(savedCenter);
            viewport.setExternalControl(savedExternalControl);
        }

        CombatUIAPI combatUI = engine.getCombatUI();
        if (combatUI != null) combatUI.reFanOutShipInfo();

        // The key is removed only if it still points here, so an entry set by a newer instance is
        // left alone.
        if (engine.getCustomData().get(ACTIVE_PLUGIN_KEY) == this) engine.getCustomData().remove(ACTIVE_PLUGIN_KEY);
        engine.removePlugin(this);
    }
}
