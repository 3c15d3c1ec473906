// Stand-in game's ViewportAPI: a camera centre, zoom and control flag kept as given.
package standin;

import com.fs.starfarer.api.combat.ViewportAPI;
import org.lwjgl.util.vector.Vector2f;

public class Viewport implements ViewportAPI {
    private final Vector2f center = new Vector2f();
    private float viewMult = 1f, alphaMult = 1f;
    private boolean externalControl;

    public Vector2f getCenter() { return center; }
    public void setCenter(Vector2f c) { center.set(c); }
    public float getViewMult() { return viewMult; }
    public void setViewMult(float viewMult) { this.viewMult = viewMult; }
    public boolean isExternalControl() { return externalControl; }
    public void setExternalControl(boolean externalControl) { this.externalControl = externalControl; }
    public float getAlphaMult() { return alphaMult; }
}
