// Stand-in for the game's UIPanelAPI: the members the mod calls on panels and tooltips.
package com.fs.starfarer.api.ui;

public interface UIPanelAPI extends UIComponentAPI {
    PositionAPI addComponent(UIComponentAPI component);
    void removeComponent(UIComponentAPI component);
}
