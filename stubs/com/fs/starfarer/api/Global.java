// Stand-in for the game's Global: static access to the running game, with setters for the host.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import org.apache.log4j.Logger;

public class Global {
    private static SettingsAPI settings;
    private static CombatEngineAPI combatEngine;
    private static SectorAPI sector;
    private static SoundPlayerAPI soundPlayer;
    private static FactoryAPI factory;
    private static GameState currentState = GameState.TITLE;

    public static SettingsAPI getSettings() { return settings; }
    public static void setSettings(SettingsAPI s) { settings = s; }
    public static CombatEngineAPI getCombatEngine() { return combatEngine; }
    public static void setCombatEngine(CombatEngineAPI e) { combatEngine = e; }
    public static SectorAPI getSector() { return sector; }
    public static void setSector(SectorAPI s) { sector = s; }
    public static SoundPlayerAPI getSoundPlayer() { return soundPlayer; }
    public static void setSoundPlayer(SoundPlayerAPI s) { soundPlayer = s; }
    public static FactoryAPI getFactory() { return factory; }
    public static void setFactory(FactoryAPI f) { factory = f; }
    public static GameState getCurrentState() { return currentState; }
    public static void setCurrentState(GameState s) { currentState = s; }
    public static Logger getLogger(Class<?> c) { return Logger.getLogger(c); }
}
