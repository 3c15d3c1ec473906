// Stand-in game's cargo stack (CargoStackAPI): item type and data as given.
package standin;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;

public record CargoStack(CargoAPI.CargoItemType type, Object data) implements CargoStackAPI {
}
