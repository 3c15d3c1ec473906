// Stand-in game's dialog option list (OptionPanelAPI): keeps the options offered, in order.
package standin;

import com.fs.starfarer.api.campaign.OptionPanelAPI;

import java.util.ArrayList;
import java.util.List;

public class OptionPanel implements OptionPanelAPI {
    public record Option(String text, Object data, String tooltip) {}

    public final List<Option> options = new ArrayList<>();

    public void clearOptions() { options.clear(); }
    public void addOption(String text, Object data, String tooltip) { options.add(new Option(text, data, tooltip)); }
}
