// Stand-in game's faction (FactionAPI): id, name, crest and memory.
package standin;

import com.fs.starfarer.api.campaign.FactionAPI;

public class Faction implements FactionAPI {
    public String id, displayName, crest;
    public final Memory memory = new Memory();

    public Faction(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
        // The crest path is built from the id here, whereas the game reads each faction's crest
        // from its faction data.
        crest = "graphics/factions/crest_" + id + ".png";
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getCrest() { return crest; }
    public Memory getMemoryWithoutUpdate() { return memory; }
}
