/*
 * Sets up a fresh battle before every combat test: settings load first, then the engine is built.
 * The player's ship and the engine's second ship become the fields that subclasses share.
 */
package standin;

import org.junit.jupiter.api.BeforeEach;

import java.lang.reflect.Field;

/** The battle each combat test starts from: the settings, the engine, the player's ship and the enemy. */
abstract class BattleTest {
    Settings settings;
    Engine engine;
    Ship player, enemy;

    @BeforeEach
    void startBattle() throws Exception {
        settings = Game.load();
        engine = Game.battle();
        player = (Ship) engine.getPlayerShip();
        enemy = (Ship) engine.getShips().get(1);
    }

    /** A field the mod keeps private, read from the object's class or a superclass. */
    static Object field(Object o, String name) throws Exception {
        // Walks upward from the runtime class, so when a subclass shadows a field name, the
        // nearest declaration wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
