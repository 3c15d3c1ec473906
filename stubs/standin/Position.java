// Stand-in game's UI position (PositionAPI): a kept rectangle; inTL keeps the offset it is given.
package standin;

import com.fs.starfarer.api.ui.PositionAPI;

public class Position implements PositionAPI {
    public float x, y, width, height;

    public Position(float width, float height) { this.width = width; this.height = height; }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getCenterX() { return x + width / 2f; }
    public float getCenterY() { return y + height / 2f; }
    /**
     * Kept as absolute x, y; the game places it relative to its parent.
     */
    public PositionAPI inTL(float xPad, float yPad) { x = xPad; y = yPad; return this; }
}
