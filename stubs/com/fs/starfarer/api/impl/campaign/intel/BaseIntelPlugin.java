// Stand-in for the game's BaseIntelPlugin: intel that the sector advances every frame until it ends.
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

public class BaseIntelPlugin implements IntelInfoPlugin, EveryFrameScript {
    /** Campaign frames are in seconds; a game day is 10 of them. */
    protected static final float SECONDS_PER_DAY = 10f;
    protected boolean ended;

    public boolean isEnded() { return ended; }
    public void endImmediately() { ended = true; }
    public boolean isDone() { return ended; }
    public boolean runWhilePaused() { return false; }
    public void advance(float amount) { if (!ended) advanceImpl(amount); }
    protected void advanceImpl(float amount) {}
    public void createSmallDescription(TooltipMakerAPI info, float width, float height) {}
    public String getIcon() { return null; }
}
