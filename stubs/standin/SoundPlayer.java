// Stand-in game's SoundPlayerAPI: records the ids of the sounds played.
package standin;

import com.fs.starfarer.api.SoundPlayerAPI;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class SoundPlayer implements SoundPlayerAPI {
    public final List<String> played = new ArrayList<>();

    /**
     * Plays nothing and only records the id, unlike the game, which plays the sound; pitch, volume
     * and position are ignored.
     */
    public void playUISound(String id, float pitch, float volume) { played.add(id); }
    public void playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) { played.add(id); }
}
