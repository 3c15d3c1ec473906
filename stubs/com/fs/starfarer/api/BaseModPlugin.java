// Stand-in for the game's BaseModPlugin: the hooks the game calls on a mod plugin.
package com.fs.starfarer.api;

public class BaseModPlugin {
    public void onApplicationLoad() throws Exception {}
    public void onNewGame() {}
    public void onGameLoad(boolean newGame) {}
}
