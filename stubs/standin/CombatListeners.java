// Stand-in game's CombatListenerManagerAPI: the engine-wide listeners, kept in order.
package standin;

import com.fs.starfarer.api.combat.listeners.CombatListenerManagerAPI;
import java.util.ArrayList;
import java.util.List;

public class CombatListeners implements CombatListenerManagerAPI {
    public final List<Object> listeners = new ArrayList<>();

    public void addListener(Object listener) { listeners.add(listener); }

    public boolean hasListenerOfClass(Class<?> c) {
        for (Object l : listeners) if (c.isInstance(l)) return true;
        return false;
    }

    public <T> List<T> getListeners(Class<T> c) {
        List<T> out = new ArrayList<>();
        for (Object l : listeners) if (c.isInstance(l)) out.add(c.cast(l));
        return out;
    }
}
