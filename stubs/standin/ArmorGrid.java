// Stand-in game's armor grid (ArmorGridAPI): armor per cell over a square grid centred on the ship.
package standin;

import com.fs.starfarer.api.combat.ArmorGridAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import org.lwjgl.util.vector.Vector2f;

import java.util.Arrays;

public class ArmorGrid implements ArmorGridAPI {
    public final ShipAPI ship;
    public final float[][] grid;
    public final float cellSize;

    public ArmorGrid(ShipAPI ship, int cells, float cellSize, float armorPerCell) {
        this.ship = ship;
        this.cellSize = cellSize;
        grid = new float[cells][cells];
        for (float[] col : grid) Arrays.fill(col, armorPerCell);
    }

    public float[][] getGrid() { return grid; }
    public float getArmorValue(int cellX, int cellY) { return grid[cellX][cellY]; }
    public void setArmorValue(int cellX, int cellY, float value) { grid[cellX][cellY] = value; }
    /** The cell under loc in the ship's frame (x along its facing), or null outside the grid. */
    public int[] getCellAtLocation(Vector2f loc) {
        double a = Math.toRadians(-ship.getFacing());
        float dx = loc.x - ship.getLocation().x, dy = loc.y - ship.getLocation().y;
        float lx = (float) (dx * Math.cos(a) - dy * Math.sin(a)), ly = (float) (dx * Math.sin(a) + dy * Math.cos(a));
        int x = (int) Math.floor(lx / cellSize + grid.length / 2f), y = (int) Math.floor(ly / cellSize + grid[0].length / 2f);
        if (x < 0 || y < 0 || x >= grid.length || y >= grid[0].length) return null;
        return new int[]{x, y};
    }
}
