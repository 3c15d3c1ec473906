/*
 * Draws a round, pulsing button over the campaign map that the player can click to open the safety
 * UI, or press, hold and move to drag somewhere else. Input events set the press state, `advance`
 * polls the raw mouse each frame to decide when a drag starts and to move the widget, and the
 * button-up event ends the press. The position is clamped to the screen and kept in the sector's
 * persistent data, so it survives between sessions. Whenever a dialog, menu or core tab is open,
 * the widget is hidden and any press is dropped.
 */
package org.soltelix.HaloDynamics.campaign.AgeisSafety;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.listeners.CampaignInputListener;
import com.fs.starfarer.api.campaign.listeners.CampaignUIRenderingListener;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.input.InputEventAPI;

import java.awt.Color;
import java.util.List;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class AgeisSafetyCampaignWidget implements EveryFrameScript, CampaignUIRenderingListener, CampaignInputListener {

    /**
     * Key under which a float[]{x, y} of the widget's position is stored in sector persistent
     * data.
     */
    private static final String POSITION_KEY = "$HSI_AgeisSafety_WidgetPosition";
    /**
     * Side in pixels of the square hit box; the drawn circles sit inside it.
     */
    private static final float WIDGET_SIZE = 72f;
    /**
     * A drag needs both this much hold time and at least DRAG_DISTANCE pixels of movement from the
     * press point.
     */
    private static final float LONG_PRESS_SECONDS = 0.22f;
    private static final float DRAG_DISTANCE = 4f;
    /**
     * Minimum gap kept between the widget and each screen edge.
     */
    private static final float SCREEN_PADDING = 8f;
    private static final int INPUT_PRIORITY = 1000;

    /**
     * Lower-left corner of the hit box, in the same pixel space as LWJGL `Mouse` coordinates.
     */
    private float x;
    private float y;
    private boolean pressed;
    private boolean dragging;
    private float pressMouseX;
    private float pressMouseY;
    /**
     * Cursor position relative to the corner at press time, so the grabbed point stays under the
     * cursor while dragging.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    private long pressStartedNanos;
    /**
     * Running total of frame time, used only for the pulse; it keeps growing while paused because
     * `runWhilePaused` returns true.
     */
    private float elapsed;

    public AgeisSafetyCampaignWidget() {
        loadPosition();
        Global.getSector().getListenerManager().addListener(this, true);
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean runWhilePaused() {
        return true;
    }

    @Override
    public void advance(float amount) {
        elapsed += amount;
        // Dropping the press here stops a hidden widget from staying in a drag.
        if (!isWidgetVisible()) {
            resetPressState();
            return;
        }

        // Polls the mouse directly, so the widget follows the cursor every frame, not only on move
        // events.
        if (pressed && Mouse.isButtonDown(0)) {
            float mouseX = Mouse.getX();
            float mouseY = Mouse.getY();
            float dx = mouseX - pressMouseX;
            float dy = mouseY - pressMouseY;
            // Wall-clock time, so the hold threshold does not depend on game frame time.
            float heldSeconds = (System.nanoTime() - pressStartedNanos) / 1_000_000_000f;

            // dragging starts only after a long press combined with some mouse movement
            if (!dragging && heldSeconds >= LONG_PRESS_SECONDS && (dx * dx + dy * dy) >= DRAG_DISTANCE * DRAG_DISTANCE)
            {
                dragging = true;
            }

            if (dragging) {
                // Example: pressed at (110,220) with the corner at (100,200) gives offset (10,20);
                // cursor at (300,400) puts the corner at (290,380).
                setPositionClamped(mouseX - dragOffsetX, mouseY - dragOffsetY);
            }
        }
    }

    @Override
    public int getListenerInputPriority() {
        return INPUT_PRIORITY;
    }

    @Override
    public void processCampaignInputPreCore(List<InputEventAPI> events) {
    }

    @Override
    public void processCampaignInputPreFleetControl(List<InputEventAPI> events) {
        if (!isWidgetVisible()) {
            resetPressState();
            return;
        }

        for (InputEventAPI event : events) {
            if (event.isConsumed()) continue;

            // Consuming the down event keeps fleet control from acting on a click that lands on
            // the widget.
            if (event.isLMBDownEvent() && contains(event.getX(), event.getY())) {
                beginPress(event.getX(), event.getY());
                event.consume();
            } else if (pressed && event.isMouseMoveEvent()) {
                event.consume();
            } else if (pressed && event.isLMBUpEvent()) {
                boolean wasDragging = dragging;
                // A drag ends with a saved position and a quieter, lower-pitched sound. A release
                // without a drag counts as a click only if it is inside the box; a release
                // elsewhere does nothing.
                if (wasDragging) {
                    setPositionClamped(event.getX() - dragOffsetX, event.getY() - dragOffsetY);
                    savePosition();
                    Global.getSoundPlayer().playUISound("ui_button_pressed", 0.9f, 0.7f);
                } else if (contains(event.getX(), event.getY())) {
                    Global.getSoundPlayer().playUISound("ui_button_pressed", 1f, 1f);
                    AgeisSafetyUI.show();
                }
                resetPressState();
                event.consume();
            }
        }
    }

    @Override
    public void processCampaignInputPostCore(List<InputEventAPI> events) {
    }

    @Override
    public void renderInUICoordsBelowUI(ViewportAPI viewport) {
    }

    @Override
    public void renderInUICoordsAboveUIBelowTooltips(ViewportAPI viewport) {
    }

    @Override
    public void renderInUICoordsAboveUIAndTooltips(ViewportAPI viewport) {
        if (!isWidgetVisible()) return;

        float centerX = x + WIDGET_SIZE / 2f;
        float centerY = y + WIDGET_SIZE / 2f;
        boolean hovered = contains(Mouse.getX(), Mouse.getY());
        // The scale swings between 0.96 and 1.04, with one cycle about every 2.09 s of elapsed
        // time.
        float pulse = 1f + 0.04f * (float) Math.sin(elapsed * 3f);
        float alpha = viewport.getAlphaMult() * (hovered || pressed ? 0.95f : 0.70f);

        // Saving all attributes means the texture, blend, colour and line-width changes below do
        // not leak into later rendering.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // With WIDGET_SIZE 72 the radii are about 30.2 (fill), 32.4 (pulsing outer ring) and 22.3
        // (fixed inner ring).
        drawFilledCircle(centerX, centerY, WIDGET_SIZE * 0.42f * pulse, new Color(12, 34, 48), alpha);
        drawCircleOutline(centerX, centerY, WIDGET_SIZE * 0.45f * pulse, new Color(76, 210, 255), alpha, 2f);
        drawCircleOutline(centerX, centerY, WIDGET_SIZE * 0.31f, new Color(180, 240, 255), alpha * 0.8f, 1f);

        GL11.glPopAttrib();
    }

    private void beginPress(float mouseX, float mouseY) {
        pressed = true;
        dragging = false;
        pressMouseX = mouseX;
        pressMouseY = mouseY;
        dragOffsetX = mouseX - x;
        dragOffsetY = mouseY - y;
        pressStartedNanos = System.nanoTime();
    }

    private void resetPressState() {
        pressed = false;
        dragging = false;
    }

    private boolean contains(float testX, float testY) {
        // Edges count as inside; both bounds are inclusive.
        return testX >= x && testX <= x + WIDGET_SIZE && testY >= y && testY <= y + WIDGET_SIZE;
    }

    private boolean isWidgetVisible() {
        // Both the sector and the campaign UI can be absent, and in that case the widget counts as
        // hidden.
        if (Global.getSector() == null || Global.getSector().getCampaignUI() == null) return false;
        CampaignUIAPI ui = Global.getSector().getCampaignUI();
        return !ui.isShowingDialog() && !ui.isShowingMenu() && ui.getCurrentCoreTab() == null;
    }

    private void loadPosition() {
        Object stored = Global.getSector().getPersistentData().get(POSITION_KEY);
        // A stored array is clamped again, in case the screen size has changed since it was saved.
        if (stored instanceof float[] values && values.length >= 2) {
            setPositionClamped(values[0], values[1]);
            return;
        }

        // Default position near the top-right corner; a 1920x1080 screen gives (1824, 952).
        float defaultX = Global.getSettings().getScreenWidthPixels() - WIDGET_SIZE - 24f;
        float defaultY = Global.getSettings().getScreenHeightPixels() - WIDGET_SIZE - 56f;
        setPositionClamped(defaultX, defaultY);
    }

    private void savePosition() {
        Global.getSector().getPersistentData().put(POSITION_KEY, new float[]{x, y});
    }

    private void setPositionClamped(float newX, float newY) {
        // The outer `Math.max` keeps the upper bound from falling below the padding, so on a
        // screen too small for the widget it is pinned at (8, 8).
        float maxX = Math.max(SCREEN_PADDING, Global.getSettings().getScreenWidthPixels() - WIDGET_SIZE - SCREEN_PADDING);
        float maxY = Math.max(SCREEN_PADDING, Global.getSettings().getScreenHeightPixels() - WIDGET_SIZE - SCREEN_PADDING);
        x = Math.max(SCREEN_PADDING, Math.min(maxX, newX));
        y = Math.max(SCREEN_PADDING, Math.min(maxY, newY));
    }

    private static void drawFilledCircle(float centerX, float centerY, float radius, Color color, float alpha) {
        GL11.glColor4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, alpha);
        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glVertex2f(centerX, centerY);
        // A fan centre plus 49 rim points; point 48 repeats point 0 to close the fan.
        for (int i = 0; i <= 48; i++) {
            double angle = Math.PI * 2.0 * i / 48.0;
            GL11.glVertex2f(centerX + (float) Math.cos(angle) * radius, centerY + (float) Math.sin(angle) * radius);
        }
        GL11.glEnd();
    }

    private static void drawCircleOutline(float centerX, float centerY, float radius, Color color, float alpha, float width) {
        GL11.glLineWidth(width);
        GL11.glColor4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, alpha);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        // Uses 48 points, because `GL_LINE_LOOP` joins the last point back to the first by itself.
        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2.0 * i / 48.0;
            GL11.glVertex2f(centerX + (float) Math.cos(angle) * radius, centerY + (float) Math.sin(angle) * radius);
        }
        GL11.glEnd();
    }
}
