/*
 * Hooks the mod into the game's lifecycle. A new game generates the HSITrinity system. Every load
 * installs AgeisSafetyUI and makes sure the player fleet carries one HSIHostileActivityDetector.
 * pickShipAI gives HSIFighterWingAI to the mod's fighters. The class also compiles and stores the
 * mod's GL shader programs, which render code fetches by name through ShaderManager.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL20;
import org.soltelix.HaloDynamics.ai.HSIFighterWingAI;
import org.soltelix.HaloDynamics.campaign.AgeisSafety.AgeisSafetyUI;
import org.soltelix.HaloDynamics.kit.HSIShadersUtil;
import org.soltelix.HaloDynamics.scripts.HSIGenerator.HSI_system.HSITrinity;
import org.soltelix.HaloDynamics.scripts.HSIHostileActivityDetector;

public class HSIInitPlugin extends BaseModPlugin {
    @Override
    public void onNewGame() {
        new HSITrinity().generate(Global.getSector());
    }

    @Override
    public void onGameLoad(boolean newGame) {
        AgeisSafetyUI.install();
        // Fleet listeners are saved with the fleet, so the detector is added only once.
        CampaignFleetAPI playerFleet = Global.getSector().getPlayerFleet();
        // A match returns at once and skips the add below; AgeisSafetyUI.install has already run
        // on every load by then.
        for (FleetEventListener listener : playerFleet.getEventListeners()) {
            if (listener instanceof HSIHostileActivityDetector) return;
        }
        playerFleet.addEventListener(new HSIHostileActivityDetector());
    }

    /** The mod's fighters fly its own wing AI. */
    @Override
    public PluginPick<ShipAIPlugin> pickShipAI(FleetMemberAPI member, ShipAPI ship) {
        // Example: a fighter with base hull "HSI_fighter" gets the wing AI. A non-fighter, or a
        // hull like "other_fighter", gets null, which leaves the choice to other plugins or the
        // default AI.
        if (!ship.isFighter() || !ship.getHullSpec().getBaseHullId().startsWith("HSI")) return null;
        return new PluginPick<>(new HSIFighterWingAI(ship), CampaignPlugin.PickPriority.MOD_SPECIFIC);
    }

    /**
     * Static, so it holds for the whole session rather than for one battle.
     */
    private static boolean shadersLoaded = false;

    /**
     * Compiles the mod's shader programs once, from data/shaders/NAME.vert and NAME.frag.
     */
    public static void loadShadersIfNeeded() {
        if (shadersLoaded) return;
        // Set before loading, so a program that fails to link is not tried again on later calls.
        shadersLoaded = true;
        // Called from HSIFlameRingObject.render, so the GL calls below run while drawing.
        ShaderManager.load("HSIFlameRing");
    }

    public static class ShaderManager {
        /**
         * Maps a shader name to its linked GL program id; only programs whose link succeeded are
         * stored.
         */
        private static final Map<String, Integer> programs = new HashMap<>();

        public static int getShader(String name) {
            Integer program = programs.get(name);
            // Returns 0 for an unknown name or a failed link, and glUseProgram(0) binds no
            // program.
            return program == null ? 0 : program;
        }

        static void load(String name) {
            int program = GL20.glCreateProgram();
            int vert = compile(GL20.GL_VERTEX_SHADER, HSIShadersUtil.getShader("data/shaders/" + name + ".vert"));
            int frag = compile(GL20.GL_FRAGMENT_SHADER, HSIShadersUtil.getShader("data/shaders/" + name + ".frag"));
            GL20.glAttachShader(program, vert);
            GL20.glAttachShader(program, frag);
            GL20.glLinkProgram(program);
            // A link status of 0 means failure. The info log is logged, cut at 1024 characters,
            // and the name is left out of programs.
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
                Global.getLogger(HSIInitPlugin.class).error(name + ": " + GL20.glGetProgramInfoLog(program, 1024));
                return;
            }
            programs.put(name, program);
        }

        private static int compile(int type, String source) {
            int shader = GL20.glCreateShader(type);
            GL20.glShaderSource(shader, source);
            GL20.glCompileShader(shader);
            return shader;
        }
    }
}
