// Stand-in for the game's Alignment: the constants the mod names.
package com.fs.starfarer.api.ui;

public enum Alignment { LMID, MID, TMID }
