// Stand-in game's tooltip (TooltipMakerAPI): keeps the paragraphs, headings, buttons and components added, in order.
package standin;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.ui.UIComponentAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Tooltip implements TooltipMakerAPI {
    public final Position position;
    public final List<Object> items = new ArrayList<>();
    public final List<UIComponentAPI> components = new ArrayList<>();

    public Tooltip(float width, float height) { position = new Position(width, height); }

    /** Every label's text, one per line. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Object o : items) if (o instanceof Label l) sb.append(l.text).append('\n');
        return sb.toString();
    }

    /** The text with each "%s" replaced by the next highlight, as the game shows it. */
    static String fill(String format, String... highlights) {
        StringBuilder sb = new StringBuilder();
        int from = 0, n = 0, at;
        while ((at = format.indexOf("%s", from)) >= 0 && n < highlights.length) {
            sb.append(format, from, at).append(highlights[n++]);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }

    private Label add(Label l) { items.add(l); return l; }

    public PositionAPI getPosition() { return position; }
    public PositionAPI addComponent(UIComponentAPI component) { components.add(component); return component.getPosition(); }
    public void removeComponent(UIComponentAPI component) { components.remove(component); }
    /**
     * These font setters do nothing in this stub, unlike the game, where they change the font of
     * paragraphs or buttons added afterwards.
     */
    public void setParaFontDefault() {}
    public void setParaOrbitronLarge() {}
    public void setButtonFontOrbitron20Bold() {}
    /**
     * Pad is ignored here, unlike the game, which leaves that much space above the paragraph.
     */
    public LabelAPI addPara(String text, float pad) { return add(new Label(text, null)); }
    public LabelAPI addPara(String text, Color color, float pad) { return add(new Label(text, color)); }
    public LabelAPI addPara(String format, float pad, Color hl, String... highlights) { return addPara(format, pad, null, hl, highlights); }

    public LabelAPI addPara(String format, float pad, Color color, Color hl, String... highlights) {
        Label l = add(new Label(fill(format, highlights), color));
        l.setHighlight(highlights);
        l.setHighlightColor(hl);
        return l;
    }

    public LabelAPI addSectionHeading(String text, Alignment align, float pad) {
        Label l = add(new Label(text, null));
        l.setAlignment(align);
        return l;
    }

    public ButtonAPI addButton(String text, Object data, Color base, Color bg, float width, float height, float pad) {
        Button b = new Button(text, data, false);
        items.add(b);
        return b;
    }

    public ButtonAPI addAreaCheckbox(String text, Object data, Color base, Color bg, Color bright, float width, float height, float pad, boolean leftAlign) {
        Button b = new Button(text, data, true);
        items.add(b);
        return b;
    }

    /**
     * Adds nothing in this stub, unlike the game, which leaves empty vertical space of this
     * height.
     */
    public void addSpacer(float height) {}
}
