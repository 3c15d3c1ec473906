// Stand-in for the game's WingRole: the roles the mod names, plus the plain fighter role.
package com.fs.starfarer.api.loading;

public enum WingRole { FIGHTER, INTERCEPTOR, BOMBER, SUPPORT }
