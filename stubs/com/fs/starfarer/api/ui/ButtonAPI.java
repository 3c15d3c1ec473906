// Stand-in for the game's ButtonAPI: the members the mod calls.
package com.fs.starfarer.api.ui;

public interface ButtonAPI {
    boolean isChecked();
    void setChecked(boolean checked);
    void setEnabled(boolean enabled);
    void setShortcut(int key, boolean putLast);
}
