// Stand-in for the game's GameState: the states the mod names.
package com.fs.starfarer.api;

public enum GameState { TITLE, CAMPAIGN, COMBAT }
