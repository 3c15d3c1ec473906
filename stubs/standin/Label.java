// Stand-in game's text label (LabelAPI): keeps its text, colours, alignment and highlights.
package standin;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.LabelAPI;

import java.awt.Color;

/**
 * Only keeps the values set; the game's label also redraws its shown text.
 */
public class Label implements LabelAPI {
    public String text;
    public Color color;
    public Color highlightColor;
    public Alignment alignment;
    public String[] highlights = new String[0];

    public Label(String text, Color color) { this.text = text; this.color = color; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public void setColor(Color color) { this.color = color; }
    public void setAlignment(Alignment alignment) { this.alignment = alignment; }
    public void setHighlight(String... highlights) { this.highlights = highlights; }
    public void setHighlightColor(Color color) { highlightColor = color; }
}
