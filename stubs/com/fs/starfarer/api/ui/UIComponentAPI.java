// Stand-in for the game's UIComponentAPI: the common type of what panels hold.
package com.fs.starfarer.api.ui;

public interface UIComponentAPI {
    PositionAPI getPosition();
}
