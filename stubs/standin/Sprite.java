// Stand-in game's SpriteAPI: keeps its name, size, angle, alpha and colour; draws nothing.
package standin;

import com.fs.starfarer.api.graphics.SpriteAPI;
import java.awt.Color;

public class Sprite implements SpriteAPI {
    public final String name;
    private float width = 64f, height = 64f, angle, alphaMult = 1f;
    private Color color = Color.WHITE;

    public Sprite(String name) { this.name = name; }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public void setSize(float width, float height) { this.width = width; this.height = height; }
    public float getAngle() { return angle; }
    public void setAngle(float angle) { this.angle = angle; }
    public float getAlphaMult() { return alphaMult; }
    public void setAlphaMult(float alphaMult) { this.alphaMult = alphaMult; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    /**
     * Draws nothing in this stub, unlike the game, which renders the sprite centred on the given
     * point.
     */
    public void renderAtCenter(float x, float y) {}
}
