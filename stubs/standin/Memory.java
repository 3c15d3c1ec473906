// Stand-in game's memory: keys kept with an optional expiry in days.
package standin;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.HashMap;
import java.util.Map;

public class Memory implements MemoryAPI {
    public final Map<String, Object> values = new HashMap<>();
    public final Map<String, Float> expiry = new HashMap<>();

    public void set(String key, Object value) { values.put(key, value); expiry.remove(key); }
    public void set(String key, Object value, float days) { values.put(key, value); expiry.put(key, days); }
    public boolean contains(String key) { return values.containsKey(key); }
    public Object get(String key) { return values.get(key); }
    public void unset(String key) { values.remove(key); expiry.remove(key); }

    public void advance(float days) {
        for (String k : expiry.keySet().toArray(new String[0])) {
            float left = expiry.get(k) - days;
            if (left <= 0) unset(k); else expiry.put(k, left);
        }
    }
}
