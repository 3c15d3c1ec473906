// Stand-in for the game's LabelAPI: the members the mod calls.
package com.fs.starfarer.api.ui;

import java.awt.Color;

public interface LabelAPI {
    void setText(String text);
    void setColor(Color color);
    void setAlignment(Alignment alignment);
    void setHighlight(String... highlights);
    void setHighlightColor(Color color);
}
