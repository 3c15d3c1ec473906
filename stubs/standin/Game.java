// Stand-in for the game itself: the short example that loads the mod and plays a battle or a campaign.
package standin;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.GameState;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.combat.AdmiralAIPlugin;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.EveryFrameCombatPlugin;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.HullModEffect;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.OnHitEffectPlugin;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.input.InputEventAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import org.lwjgl.util.vector.Vector2f;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSIInitPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Game {
    static final String USAGE = "usage: combat <seconds> <class>[:<hull mod id>]... | campaign <days>";
    public static final float FRAME = 1f / 60f;
    /** The mod plugin loaded last; the engine asks it which AI a ship added to the battle gets. */
    public static HSIInitPlugin modPlugin;
    /** The kinds of plug-in the game mounts; a hull mod's id is its simple class name unless the command line gives one. */
    static final List<Class<?>> PLUGINS = List.of(HullModEffect.class, ShipSystemStatsScript.class, ShipSystemAIScript.class, ShipAIPlugin.class,
            AdmiralAIPlugin.class, EveryFrameCombatPlugin.class, EveryFrameWeaponEffectPlugin.class, OnFireEffectPlugin.class, BeamEffectPlugin.class, OnHitEffectPlugin.class);
    static final Map<Object, String> ids = new IdentityHashMap<>();

    static String id(Object plugin) { return ids.getOrDefault(plugin, plugin.getClass().getSimpleName()); }

    public static void main(String[] args) throws Exception {
        try {
            if (args.length >= 2 && args[0].equals("combat")) combat(Float.parseFloat(args[1]), List.of(args).subList(2, args.length));
            else if (args.length == 2 && args[0].equals("campaign")) campaign(Float.parseFloat(args[1]));
            else System.out.println(USAGE);
        } catch (NumberFormatException e) {
            System.out.println(USAGE);
        }
    }

    /** What the game does at start: its settings, then the mod plugin's application load. */
    public static Settings load() throws Exception {
        Settings settings = new Settings();
        Global.setSettings(settings);
        Global.setSoundPlayer(new SoundPlayer());
        (modPlugin = new HSIInitPlugin()).onApplicationLoad();
        return settings;
    }

    /** A battle: the player's ship at the origin facing a stand-in enemy 1000 units ahead. */
    public static Engine battle() {
        Engine engine = new Engine();
        Global.setCombatEngine(engine);
        Global.setCurrentState(GameState.COMBAT);
        Ship player = new Ship(new Variant("player_ship", new HullSpec("player_hull")), 0);
        player.setFacing(90f);
        Ship enemy = new Ship(new Variant("enemy_ship", new HullSpec("enemy_hull")), 1);
        enemy.getLocation().set(0f, 1000f);
        enemy.setFacing(270f);
        engine.addEntity(player);
        engine.addEntity(enemy);
        engine.playerShip = player;
        return engine;
    }

    /**
     * Mounts mod plug-ins on the ship the way the game loads them from its data files: every hull mod
     * is on the variant before any is applied, all apply before the ship is made, then all after.
     */
    public static void mount(Engine engine, Ship ship, Object... plugins) {
        for (Object plugin : plugins) {
            String id = id(plugin);
            if (plugin instanceof HullModEffect mod) {
                ((Settings) Global.getSettings()).hullModSpecs.put(id, new HullModSpec(id, mod));
                ship.getVariant().addMod(id);
            }
        }
        for (Object plugin : plugins) {
            if (plugin instanceof HullModEffect mod) mod.applyEffectsBeforeShipCreation(ship.getHullSize(), ship.getMutableStats(), id(plugin));
        }
        if (Arrays.stream(plugins).anyMatch(p -> p instanceof HullModEffect)) ship.create();
        for (Object plugin : plugins) {
            if (plugin instanceof HullModEffect mod) mod.applyEffectsAfterShipCreation(ship, id(plugin));
        }
        for (Object plugin : plugins) mountOne(engine, ship, plugin);
    }

    static void mountOne(Engine engine, Ship ship, Object plugin) {
        String id = id(plugin);
        if (plugin instanceof ShipSystemStatsScript script) {
            ship.system = new ShipSystem(id, ship, script);
            // The hull's data names its phase slot; here the mounted system fills it when nothing else does.
            if (ship.phaseCloak == null) ship.phaseCloak = ship.system;
        }
        if (plugin instanceof ShipSystemAIScript ai) {
            if (ship.phaseCloak == null) ship.phaseCloak = ship.system;
            ai.init(ship, ship.getSystem(), ship.getAIFlags(), engine);
            everyFrame(engine, amount -> ai.advance(amount, null, null, ship.getShipTarget()));
        }
        if (plugin instanceof ShipAIPlugin ai) ship.setShipAI(ai);
        if (plugin instanceof AdmiralAIPlugin admiral) {
            admiral.preCombat();
            everyFrame(engine, admiral::advance);
        }
        if (plugin instanceof EveryFrameCombatPlugin p) engine.addPlugin(p);
        Weapon weapon = null;
        if (plugin instanceof EveryFrameWeaponEffectPlugin || plugin instanceof OnFireEffectPlugin
                || plugin instanceof BeamEffectPlugin || plugin instanceof OnHitEffectPlugin) {
            WeaponSpec spec = (WeaponSpec) Global.getSettings().getWeaponSpec(id);
            // Beam effects, and weapon plug-ins under a beam package, sit on beam weapons, held firing.
            spec.beam |= plugin instanceof BeamEffectPlugin || plugin.getClass().getPackageName().contains(".beam");
            weapon = ship.addWeapon(spec, new WeaponSlot("WS" + ship.getAllWeapons().size(), WeaponAPI.WeaponType.ENERGY, false));
        }
        if (plugin instanceof EveryFrameWeaponEffectPlugin p) engine.weaponEffects.put(weapon, p);
        if (plugin instanceof BeamEffectPlugin p) weapon.spec.beamEffect = p;
        if (weapon != null && weapon.isBeam()) engine.fireBeam(weapon);
        if (plugin instanceof OnFireEffectPlugin || plugin instanceof OnHitEffectPlugin) {
            Weapon w = weapon;
            // The shot comes once a second from the ship's centre along its facing, whereas the
            // game fires at the weapon's own refire rate from the weapon's mount point.
            float[] timer = {1f};
            everyFrame(engine, amount -> {
                timer[0] += amount;
                if (timer[0] < 1f) return;
                timer[0] = 0f;
                Object proj = engine.spawnProjectile(ship, w, w.getId(), new Vector2f(ship.getLocation()), ship.getFacing(), null);
                if (proj instanceof Projectile p && plugin instanceof OnHitEffectPlugin hit) ((ProjectileSpec) p.getProjectileSpec()).onHitEffect = hit;
                if (plugin instanceof OnFireEffectPlugin fire) fire.onFire((Projectile) proj, w, engine);
            });
        }
    }

    static void everyFrame(Engine engine, Consumer<Float> step) {
        engine.addPlugin(new BaseEveryFrameCombatPlugin() {
            @Override
            public void advance(float amount, List<InputEventAPI> events) {
                step.accept(amount);
            }
        });
    }

    public static void run(Engine engine, float seconds) {
        for (float t = 0f; t < seconds; t += FRAME) engine.advance(FRAME);
    }

    static void combat(float seconds, List<String> classes) throws Exception {
        load();
        Engine engine = battle();
        Ship player = (Ship) engine.getPlayerShip();
        List<Object> plugins = new ArrayList<>();
        for (String arg : classes) {
            String name = arg.split(":")[0];
            Object plugin;
            try {
                Class<?> c = Class.forName(name);
                if (!name.startsWith("org.soltelix.") && !name.startsWith("data.") && !name.startsWith("com.fs.starfarer.api.impl.campaign.rulecmd.HSI")) throw new ClassNotFoundException();
                if (Modifier.isAbstract(c.getModifiers()) || PLUGINS.stream().noneMatch(t -> t.isAssignableFrom(c))) throw new InstantiationException();
                plugin = construct(c, player);
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("not a class of the mod: " + name);
                continue;
            } catch (InstantiationException | NoSuchMethodException e) {
                System.out.println("not a plug-in the game can mount: " + name);
                continue;
            }
            if (arg.contains(":")) ids.put(plugin, arg.substring(arg.indexOf(':') + 1));
            plugins.add(plugin);
            System.out.println("mounted " + name);
        }
        mount(engine, player, plugins.toArray());
        if (player.getSystem() instanceof ShipSystem s && s.script != null) s.activate();
        System.out.println("-- before");
        print(engine);
        run(engine, seconds);
        System.out.println("-- after " + seconds + " s");
        print(engine);
    }

    static Object construct(Class<?> c, Ship ship) throws Exception {
        try {
            return c.getConstructor(ShipAPI.class).newInstance(ship);
        } catch (NoSuchMethodException e) {
            return c.getConstructor().newInstance();
        }
    }

    static void print(Engine engine) {
        System.out.printf("missiles=%d projectiles=%d beams=%d plugins=%d%n", engine.missiles.size(), engine.projectiles.size(), engine.beams.size(), engine.plugins.size());
        for (ShipAPI s : engine.getShips()) {
            System.out.printf("%s owner=%d hp=%.0f/%.0f flux=%.0f/%.0f loc=(%.0f,%.0f) facing=%.0f system=%s mods=%s%n",
                    s.getId(), s.getOwner(), s.getHitpoints(), s.getMaxHitpoints(), s.getCurrFlux(), s.getMaxFlux(),
                    s.getLocation().x, s.getLocation().y, s.getFacing(), s.getSystem() instanceof ShipSystem ss ? ss.id + ":" + ss.state : "-", s.getVariant().getHullMods());
            for (Field f : Stats.class.getFields()) {
                try {
                    Object v = f.get(s.getMutableStats());
                    if (v instanceof MutableStat m && m.getModifiedValue() != m.getBaseValue())
                        System.out.printf("  %s %.2f -> %.2f%n", f.getName(), m.getBaseValue(), m.getModifiedValue());
                    if (v instanceof StatBonus b && b.computeEffective(100f) != 100f) {
                        float flat = b.computeEffective(0f), percent = b.computeEffective(100f) - flat - 100f;
                        System.out.printf("  %s%s%s%n", f.getName(), flat != 0f ? String.format(" %+.0f flat", flat) : "",
                                percent != 0f ? String.format(" %+.0f%%", percent) : "");
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    /** A new game: the sector, the mod plugin's new game and game load, then the days advanced. */
    public static Sector newGame() throws Exception {
        load();
        Sector sector = new Sector();
        Global.setSector(sector);
        HSIInitPlugin plugin = new HSIInitPlugin();
        plugin.onNewGame();
        plugin.onGameLoad(true);
        return sector;
    }

    static void campaign(float days) throws Exception {
        Sector sector = newGame();
        System.out.println("-- new game");
        printSector(sector);
        sector.advance(days);
        System.out.println("-- after " + days + " days");
        printSector(sector);
    }

    static void printSector(Sector sector) {
        for (StarSystem system : sector.systems) {
            System.out.printf("system %s at (%.0f,%.0f)%n", system.name, system.getLocation().x, system.getLocation().y);
            for (PlanetAPI p : system.getPlanets()) {
                System.out.printf("  %s (%s) loc=(%.0f,%.0f) conditions=%s%n", p.getName(), ((Planet) p).type,
                        p.getLocation().x, p.getLocation().y, ((Market) p.getMarket()).conditions);
            }
        }
        for (EveryFrameScript s : sector.scripts) System.out.println("script " + s.getClass().getName());
        for (EveryFrameScript s : sector.transientScripts) System.out.println("transient script " + s.getClass().getName());
        for (Object i : sector.intelManager.intel) System.out.println("intel " + i.getClass().getName() + (i instanceof BaseIntelPlugin p && p.isEnded() ? " (ended)" : ""));
    }
}
