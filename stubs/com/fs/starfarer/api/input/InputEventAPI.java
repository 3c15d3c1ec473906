// Stand-in for the game's InputEventAPI: the members the mod calls.
package com.fs.starfarer.api.input;

public interface InputEventAPI {
    boolean isConsumed();
    void consume();
    boolean isLMBDownEvent();
    boolean isLMBUpEvent();
    boolean isMouseMoveEvent();
    int getX();
    int getY();
}
