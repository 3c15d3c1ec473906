// Stand-in for the game's TooltipMakerAPI: the members the mod calls.
package com.fs.starfarer.api.ui;

import java.awt.Color;

public interface TooltipMakerAPI extends UIPanelAPI {
    void setParaFontDefault();
    void setParaOrbitronLarge();
    void setButtonFontOrbitron20Bold();
    LabelAPI addPara(String text, float pad);
    LabelAPI addPara(String text, Color color, float pad);
    LabelAPI addPara(String format, float pad, Color hl, String... highlights);
    LabelAPI addPara(String format, float pad, Color color, Color hl, String... highlights);
    LabelAPI addSectionHeading(String text, Alignment align, float pad);
    ButtonAPI addButton(String text, Object data, Color base, Color bg, float width, float height, float pad);
    ButtonAPI addAreaCheckbox(String text, Object data, Color base, Color bg, Color bright, float width, float height, float pad, boolean leftAlign);
    void addSpacer(float height);
}
