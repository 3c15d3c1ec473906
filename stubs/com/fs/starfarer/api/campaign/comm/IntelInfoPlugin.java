// Stand-in for the game's IntelInfoPlugin: the members the mod names.
package com.fs.starfarer.api.campaign.comm;

import com.fs.starfarer.api.ui.TooltipMakerAPI;

public interface IntelInfoPlugin {
    enum ListInfoMode { IN_DESC }

    void createSmallDescription(TooltipMakerAPI info, float width, float height);
    String getIcon();
}
