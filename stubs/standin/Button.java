// Stand-in game's button (ButtonAPI): keeps its text, data, checked/enabled state and shortcut.
package standin;

import com.fs.starfarer.api.ui.ButtonAPI;

public class Button implements ButtonAPI {
    public final String text;
    public final Object data;
    public final boolean checkbox;
    public boolean checked;
    public boolean enabled = true;
    public int shortcutKey = -1;

    public Button(String text, Object data, boolean checkbox) { this.text = text; this.data = data; this.checkbox = checkbox; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setShortcut(int key, boolean putLast) { shortcutKey = key; }
}
