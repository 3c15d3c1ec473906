// Stand-in for the game's HubMissionWithSearch: stages, global flags, a time limit and rule values, kept plainly.
package com.fs.starfarer.api.impl.campaign.missions.hub;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class HubMissionWithSearch extends BaseIntelPlugin {
    protected Object currentStage;
    protected Object startingStage;
    protected final List<Object> successStages = new ArrayList<>();
    protected final List<Object> failureStages = new ArrayList<>();
    protected final Map<Object, String> stageFlags = new LinkedHashMap<>();
    protected final List<Object[]> important = new ArrayList<>();
    protected final Map<String, Object> values = new HashMap<>();
    protected String globalRef;
    protected Object timeLimitStage;
    protected float timeLimitDays;
    protected boolean aborted;

    protected abstract boolean create(MarketAPI createdAt, boolean barEvent);

    public void createAndAbortIfFailed(MarketAPI market, boolean barEvent) { aborted = !create(market, barEvent); }
    public boolean isMissionCreationAborted() { return aborted; }

    public void accept(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
        setCurrentStage(startingStage);
        Global.getSector().getIntelManager().addIntel(this);
    }

    public void setStartingStage(Object stage) { startingStage = stage; }
    public void addSuccessStages(Object... stages) { successStages.addAll(Arrays.asList(stages)); }
    public void addFailureStages(Object... stages) { failureStages.addAll(Arrays.asList(stages)); }
    public void setStageOnGlobalFlag(Object stage, String flag) { stageFlags.put(stage, flag); }
    public Object getCurrentStage() { return currentStage; }

    /** Claims a global memory key for this mission; false if another mission holds it. */
    public boolean setGlobalReference(String key) {
        MemoryAPI global = Global.getSector().getMemoryWithoutUpdate();
        if (global.get(key) != null) return false;
        global.set(key, this);
        globalRef = key;
        return true;
    }

    /** Sets the flag on the entity while the mission is in one of the stages. */
    public void makeImportant(SectorEntityToken entity, String flag, Enum... stages) {
        important.add(new Object[]{entity, flag, stages});
        updateImportant();
    }

    /** After the given days the mission goes to failStage. */
    public void setTimeLimit(Object failStage, float days, StarSystemAPI system) {
        // The system argument is ignored, so the limit keeps running; the game's version pauses it
        // while the player is in that system.
        timeLimitStage = failStage;
        timeLimitDays = days;
    }

    public void set(String key, Object value) { values.put(key, value); }
    public Object get(String key) { return values.get(key); }

    /** Light-years from the mission giver's market; missions here have no giver, so 0. */
    public float getDistanceLY(SectorEntityToken entity) { return 0f; }

    public String getStageDescriptionText() { return null; }

    public void updateInteractionData(InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) { updateInteractionDataImpl(); }
    protected void updateInteractionDataImpl() {}

    protected void setCurrentStage(Object stage) {
        currentStage = stage;
        updateImportant();
        if (successStages.contains(stage) || failureStages.contains(stage)) {
            ended = true;
            if (globalRef != null) Global.getSector().getMemoryWithoutUpdate().set(globalRef, null);
        }
    }

    private void updateImportant() {
        for (Object[] i : important) {
            MemoryAPI mem = ((SectorEntityToken) i[0]).getMemoryWithoutUpdate();
            boolean on = currentStage != null && Arrays.asList((Enum[]) i[2]).contains(currentStage);
            if (on || mem.contains((String) i[1])) mem.set((String) i[1], on);
        }
    }

    @Override
    protected void advanceImpl(float amount) {
        MemoryAPI global = Global.getSector().getMemoryWithoutUpdate();
        for (Map.Entry<Object, String> e : stageFlags.entrySet()) {
            Object v = global.get(e.getValue());
            if (v != null && !Boolean.FALSE.equals(v)) { setCurrentStage(e.getKey()); return; }
        }
        if (timeLimitStage != null && (timeLimitDays -= amount / SECONDS_PER_DAY) <= 0) {
            Object stage = timeLimitStage;
            timeLimitStage = null;
            setCurrentStage(stage);
        }
    }

    public void addDescriptionForNonEndStage(TooltipMakerAPI info, float width, float height) {}
    public void addDescriptionForCurrentStage(TooltipMakerAPI info, float width, float height) { addDescriptionForNonEndStage(info, width, height); }
    public boolean addNextStepText(TooltipMakerAPI info, Color tc, float pad) { return false; }
    public void addBulletPoints(TooltipMakerAPI info, ListInfoMode mode) { addNextStepText(info, Misc.getGrayColor(), 3f); }
    public String getBaseName() { return ""; }
}
