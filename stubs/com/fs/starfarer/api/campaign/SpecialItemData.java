// Stand-in for the game's SpecialItemData: a special item id with its data string.
package com.fs.starfarer.api.campaign;

public class SpecialItemData {
    /**
     * This stub has no getters, unlike the game's class, so id and data can't be read back.
     */
    private final String id;
    private final String data;

    public SpecialItemData(String id, String data) {
        this.id = id;
        this.data = data;
    }
}
