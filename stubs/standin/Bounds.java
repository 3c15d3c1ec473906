// Stand-in game's bounds (BoundsAPI): a closed polygon in ship-local points, placed in the world by update.
package standin;

import com.fs.starfarer.api.combat.BoundsAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.ArrayList;
import java.util.List;

public class Bounds implements BoundsAPI {
    public record Segment(Vector2f p1, Vector2f p2) implements SegmentAPI {
        public Vector2f getP1() { return p1; }
        public Vector2f getP2() { return p2; }
    }

    public final List<Vector2f> local = new ArrayList<>();
    private final List<SegmentAPI> segments = new ArrayList<>();

    /** A square whose corners lie at the given radius. */
    public static Bounds square(float radius) {
        Bounds b = new Bounds();
        float h = radius * 0.7071f;
        b.local.addAll(List.of(new Vector2f(h, h), new Vector2f(-h, h), new Vector2f(-h, -h), new Vector2f(h, -h)));
        return b;
    }

    public List<SegmentAPI> getSegments() { return segments; }
    public void update(Vector2f location, float facing) {
        segments.clear();
        double a = Math.toRadians(facing);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        List<Vector2f> w = new ArrayList<>();
        for (Vector2f p : local) w.add(new Vector2f(location.x + p.x * cos - p.y * sin, location.y + p.x * sin + p.y * cos));
        for (int i = 0; i < w.size(); i++) segments.add(new Segment(w.get(i), w.get((i + 1) % w.size())));
    }
}
