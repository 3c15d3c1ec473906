// Stand-in game's star system (StarSystemAPI): a location with a hyperspace position and a star.
package standin;

import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;

import org.lwjgl.util.vector.Vector2f;

public class StarSystem extends Location implements StarSystemAPI {
    public final Vector2f location = new Vector2f();
    public PlanetAPI star;
    public SectorEntityToken center;
    public String backgroundTextureFilename;
    public boolean jumpPointsGenerated;

    public StarSystem(String name) { super(name, false); }

    public Vector2f getLocation() { return location; }
    public PlanetAPI getStar() { return star; }

    public Planet initStar(String id, String type, float radius) {
        Planet p = add(new Planet(id, name, type, radius));
        star = p;
        center = p;
        return p;
    }

    public void setBackgroundTextureFilename(String filename) { backgroundTextureFilename = filename; }
    public SectorEntityToken initNonStarCenter() { return center = add(new Entity(name + "_center", name, "center", null)); }
    public void setCenter(SectorEntityToken center) { this.center = center; }

    public PlanetAPI addPlanet(String id, SectorEntityToken focus, String name, String type, float angle, float radius, float orbitRadius, float orbitDays) {
        Planet p = add(new Planet(id, name, type, radius));
        p.setCircularOrbit(focus, angle, orbitRadius, orbitDays);
        return p;
    }

    /**
     * Adds a plain entity whose radius is the star's plus bandWidth and ignores the wind burn,
     * flare and CR loss arguments, unlike the game, which adds corona terrain that uses them.
     */
    public SectorEntityToken addCorona(SectorEntityToken star, float bandWidth, float windBurnLevel, float flareProbability, float crLossMult) {
        Entity e = add(new Entity(star.getId() + "_corona", star.getName() + " Corona", "corona", null));
        e.setCircularOrbit(star, 0, 0, 1);
        e.radius = star.getRadius() + bandWidth;
        return e;
    }

    /**
     * Only sets a flag here, unlike the game, which creates the system's jump points in
     * hyperspace.
     */
    public void autogenerateHyperspaceJumpPoints() { jumpPointsGenerated = true; }
    public String getNameWithNoType() { return name; }
    public String getNameWithLowercaseTypeShort() { return name + " system"; }
}
