// Stand-in game's custom panel (CustomPanelAPI): keeps its plugin, position and the components added to it.
package standin;

import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;

import java.util.ArrayList;
import java.util.List;

public class CustomPanel implements CustomPanelAPI {
    public final Position position;
    public final CustomUIPanelPlugin plugin;
    public final List<UIComponentAPI> components = new ArrayList<>();

    public CustomPanel(float width, float height, CustomUIPanelPlugin plugin) {
        position = new Position(width, height);
        this.plugin = plugin;
    }

    public PositionAPI getPosition() { return position; }
    public CustomPanelAPI createCustomPanel(float width, float height, CustomUIPanelPlugin plugin) { return new CustomPanel(width, height, plugin); }
    /**
     * withScroller is ignored in this stub, while in Starsector it gives the new element a
     * scroller.
     */
    public TooltipMakerAPI createUIElement(float width, float height, boolean withScroller) { return new Tooltip(width, height); }
    public PositionAPI addUIElement(TooltipMakerAPI element) { return addComponent(element); }
    public PositionAPI addComponent(UIComponentAPI component) { components.add(component); return component.getPosition(); }
    public void removeComponent(UIComponentAPI component) { components.remove(component); }

    /** What the player's click on a shown, enabled button does: a checkbox toggles, then the plugin hears of it. */
    public boolean click(Object data) {
        for (UIComponentAPI c : components) {
            if (c instanceof Tooltip t) for (Object o : t.items) {
                if (o instanceof Button b && b.data.equals(data) && b.enabled) {
                    if (b.checkbox) b.checked = !b.checked;
                    plugin.buttonPressed(data);
                    return true;
                }
            }
        }
        return false;
    }
}
