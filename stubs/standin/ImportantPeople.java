// Stand-in game's important people (ImportantPeopleAPI): people by id.
package standin;

import com.fs.starfarer.api.campaign.ImportantPeopleAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportantPeople implements ImportantPeopleAPI {
    public final Map<String, PersonAPI> people = new LinkedHashMap<>();

    public void addPerson(PersonAPI p) { people.put(p.getId(), p); }
    public PersonAPI getPerson(String id) { return people.get(id); }
}
