// Stand-in game's input event (InputEventAPI): a mouse event at a point that a listener may consume.
package standin;

import com.fs.starfarer.api.input.InputEventAPI;

public class InputEvent implements InputEventAPI {
    public enum Type { LMB_DOWN, LMB_UP, MOUSE_MOVE }

    public final Type type;
    public final int x, y;
    public boolean consumed;

    public InputEvent(Type type, int x, int y) { this.type = type; this.x = x; this.y = y; }

    public boolean isConsumed() { return consumed; }
    public void consume() { consumed = true; }
    public boolean isLMBDownEvent() { return type == Type.LMB_DOWN; }
    public boolean isLMBUpEvent() { return type == Type.LMB_UP; }
    public boolean isMouseMoveEvent() { return type == Type.MOUSE_MOVE; }
    public int getX() { return x; }
    public int getY() { return y; }
}
