// Stand-in for the game's BaseCustomUIPanelPlugin: empty bodies for the panel callbacks.
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.PositionAPI;

public class BaseCustomUIPanelPlugin implements CustomUIPanelPlugin {
    public void positionChanged(PositionAPI position) {}
    public void renderBelow(float alphaMult) {}
    public void render(float alphaMult) {}
    public void advance(float amount) {}
    public void buttonPressed(Object buttonId) {}
}
