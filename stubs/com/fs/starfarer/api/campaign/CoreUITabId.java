// Stand-in for the game's CoreUITabId: the mod only compares the current tab with null.
package com.fs.starfarer.api.campaign;

public enum CoreUITabId {}
