// Stand-in game's listener manager (ListenerManagerAPI): keeps listeners, finds them by class.
package standin;

import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;

import java.util.ArrayList;
import java.util.List;

public class ListenerManager implements ListenerManagerAPI {
    public final List<Object> listeners = new ArrayList<>();

    /**
     * The isTransient argument is ignored here, whereas the game keeps transient listeners out of
     * the save.
     */
    public void addListener(Object listener, boolean isTransient) { if (!listeners.contains(listener)) listeners.add(listener); }
    public void removeListener(Object listener) { listeners.remove(listener); }

    public <T> List<T> getListeners(Class<T> c) {
        List<T> out = new ArrayList<>();
        for (Object o : listeners) if (c.isInstance(o)) out.add(c.cast(o));
        return out;
    }
}
