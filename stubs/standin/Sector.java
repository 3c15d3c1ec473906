// Stand-in game's sector (SectorAPI): keeps systems, scripts, listeners, factions, memory, people and
// persistent data; advance(days) runs the every-frame scripts in frames of game seconds.
package standin;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Sector implements SectorAPI {
    public static final float SECONDS_PER_DAY = 10f;
    public float frameSeconds = 1f / 60f;
    public boolean paused;
    public float elapsedDays;

    public final List<StarSystem> systems = new ArrayList<>();
    public final Location hyperspace = new Location("Hyperspace", true);
    public final List<EveryFrameScript> scripts = new ArrayList<>();
    public final List<EveryFrameScript> transientScripts = new ArrayList<>();
    public final Memory memory = new Memory();
    public final Economy economy = new Economy();
    public final ImportantPeople importantPeople = new ImportantPeople();
    public final Map<String, Faction> factions = new LinkedHashMap<>();
    public final IntelManager intelManager = new IntelManager();
    public final ListenerManager listenerManager = new ListenerManager();
    public final Map<String, Object> persistentData = new HashMap<>();
    public Fleet playerFleet = hyperspace.add(new Fleet("player_fleet", "Your fleet", "player"));
    public CampaignUIAPI campaignUI = new CampaignUI();

    public Sector() {
        addFaction(new Faction("player", "Player"));
        addFaction(new Faction("neutral", "Neutral"));
    }

    public Faction addFaction(Faction f) { factions.put(f.id, f); return f; }

    public StarSystemAPI createStarSystem(String name) {
        StarSystem s = new StarSystem(name);
        systems.add(s);
        return s;
    }

    public List<StarSystemAPI> getStarSystems() { return new ArrayList<>(systems); }
    public Location getHyperspace() { return hyperspace; }
    public List<EveryFrameScript> getScripts() { return new ArrayList<>(scripts); }
    public void addScript(EveryFrameScript script) { scripts.add(script); }
    public void removeScript(EveryFrameScript script) { scripts.remove(script); }
    public List<EveryFrameScript> getTransientScripts() { return new ArrayList<>(transientScripts); }
    public void addTransientScript(EveryFrameScript script) { transientScripts.add(script); }
    public Memory getMemoryWithoutUpdate() { return memory; }
    public Economy getEconomy() { return economy; }
    public ImportantPeople getImportantPeople() { return importantPeople; }
    public FactionAPI getFaction(String id) { return factions.get(id); }
    public CampaignFleetAPI getPlayerFleet() { return playerFleet; }
    public CampaignUIAPI getCampaignUI() { return campaignUI; }
    public IntelManager getIntelManager() { return intelManager; }
    public ListenerManager getListenerManager() { return listenerManager; }
    public Map<String, Object> getPersistentData() { return persistentData; }

    /** Advances the campaign by the given days, one frame of frameSeconds at a time. */
    public void advance(float days) {
        float seconds = days * SECONDS_PER_DAY;
        while (seconds > 1e-6f) {
            float amount = Math.min(frameSeconds, seconds);
            advanceFrame(amount);
            seconds -= amount;
        }
    }

    /** One frame: runs scripts (only runWhilePaused ones when paused), intel that is an every-frame script, memory expiry. */
    public void advanceFrame(float amount) {
        runScripts(scripts, amount);
        runScripts(transientScripts, amount);
        for (Object i : new ArrayList<>(intelManager.intel)) {
            if (i instanceof EveryFrameScript s && !s.isDone() && (!paused || s.runWhilePaused())) s.advance(amount);
        }
        if (paused) return;
        float days = amount / SECONDS_PER_DAY;
        elapsedDays += days;
        memory.advance(days);
        for (Faction f : factions.values()) f.memory.advance(days);
        for (Location l : locations()) for (Entity e : l.entities) e.memory.advance(days);
    }

    private void runScripts(List<EveryFrameScript> list, float amount) {
        for (EveryFrameScript s : new ArrayList<>(list)) {
            if (s.isDone()) { list.remove(s); continue; }
            if (!paused || s.runWhilePaused()) s.advance(amount);
            if (s.isDone()) list.remove(s);
        }
    }

    public List<Location> locations() {
        List<Location> out = new ArrayList<>(systems);
        out.add(hyperspace);
        return out;
    }

    /** What the game does after a campaign battle: tells the listeners of the fleets in it (and the player's) and the listener manager's. */
    public void reportBattleOccurred(CampaignFleetAPI loser, CampaignFleetAPI winner, BattleAPI battle) {
        Set<FleetEventListener> told = new LinkedHashSet<>(listenerManager.getListeners(FleetEventListener.class));
        List<CampaignFleetAPI> fleets = new ArrayList<>(battle.getNonPlayerSideSnapshot());
        fleets.add(loser);
        fleets.add(winner);
        if (battle.isPlayerInvolved()) fleets.add(playerFleet);
        for (CampaignFleetAPI f : fleets) if (f != null) told.addAll(f.getEventListeners());
        for (FleetEventListener l : told) l.reportBattleOccurred(loser, winner, battle);
    }
}
