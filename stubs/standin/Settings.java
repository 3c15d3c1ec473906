// Stand-in game's SettingsAPI: the mod's strings from data/strings/strings.json, and sprites, specs and variants made on demand.
package standin;

import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class Settings implements SettingsAPI {
    public final Map<String, Sprite> sprites = new HashMap<>();
    public final Map<String, HullSpec> hullSpecs = new HashMap<>();
    public final Map<String, HullModSpec> hullModSpecs = new HashMap<>();
    public final Map<String, WeaponSpec> weaponSpecs = new HashMap<>();
    public final Map<String, ShipVariantAPI> variants = new HashMap<>();
    public float screenWidth = 1920f, screenHeight = 1080f;
    private JSONObject strings;

    public String getString(String category, String id) {
        if (strings == null) {
            try {
                String text = loadText("data/strings/strings.json");
                strings = new JSONObject(text);
            } catch (IOException e) {
                strings = new JSONObject();
            }
        }
        JSONObject cat = strings.optJSONObject(category);
        return cat != null && cat.has(id) ? cat.getString(id) : "[" + category + "." + id + "]";
    }

    public String loadText(String filename) throws IOException {
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream(filename)) {
            if (in == null) throw new IOException("not found: " + filename);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public SpriteAPI getSprite(String filename) { return sprites.computeIfAbsent(filename, Sprite::new); }
    public SpriteAPI getSprite(String category, String key) { return getSprite(getSpriteName(category, key)); }
    public String getSpriteName(String category, String key) { return "graphics/" + category + "/" + key + ".png"; }

    public HullModSpecAPI getHullModSpec(String modId) { return hullModSpecs.computeIfAbsent(modId, id -> new HullModSpec(id, null)); }
    public ShipHullSpecAPI getHullSpec(String hullId) { return hullSpecs.computeIfAbsent(hullId, HullSpec::new); }
    /** A weapon's spec, made on demand: its type comes from data/weapons/ID.wpn where the mod ships one. */
    public WeaponSpecAPI getWeaponSpec(String weaponId) {
        return weaponSpecs.computeIfAbsent(weaponId, id -> {
            WeaponSpec spec = new WeaponSpec(id);
            try {
                spec.type = WeaponAPI.WeaponType.valueOf(new JSONObject(loadText("data/weapons/" + id + ".wpn")).getString("type"));
            } catch (IOException e) {
                // no data file: the spec keeps its defaults
            }
            return spec;
        });
    }

    /** A variant id names its hull before its last "_" part, e.g. "HSI_Vision_variant" is hull "HSI_Vision". */
    public ShipVariantAPI getVariant(String variantId) {
        return variants.computeIfAbsent(variantId, id -> new Variant(id, getHullSpec(id.contains("_") ? id.substring(0, id.lastIndexOf('_')) : id)));
    }

    public ShipVariantAPI createEmptyVariant(String hullVariantId, ShipHullSpecAPI hullSpec) { return new Variant(hullVariantId, hullSpec); }
    public ShipAIPlugin createDefaultShipAI(ShipAPI ship, ShipAIConfig config) { return new ShipAI(ship, config); }
    public CustomPanelAPI createCustom(float width, float height, CustomUIPanelPlugin plugin) { return new CustomPanel(width, height, plugin); }
    public CargoStackAPI createCargoStack(CargoAPI.CargoItemType type, Object data, CargoAPI cargo) { return new CargoStack(type, data); }
    public float getScreenWidth() { return screenWidth; }
    public float getScreenHeight() { return screenHeight; }
    /**
     * Pixels equal UI units here; the game scales them by the screen scaling setting.
     */
    public float getScreenWidthPixels() { return screenWidth; }
    public float getScreenHeightPixels() { return screenHeight; }
}
