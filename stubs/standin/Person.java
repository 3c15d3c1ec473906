// Stand-in game's person (PersonAPI): id, personality, relation to the player and memory.
package standin;

import com.fs.starfarer.api.campaign.RelationshipAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.characters.PersonalityAPI;

public class Person implements PersonAPI {
    public String id, personality;
    public float relToPlayer;
    public final Memory memory = new Memory();

    public Person(String id, String personality) {
        this.id = id;
        this.personality = personality;
    }

    public String getId() { return id; }
    public PersonalityAPI getPersonalityAPI() { return () -> personality; }
    public RelationshipAPI getRelToPlayer() { return () -> relToPlayer; }
    public Memory getMemoryWithoutUpdate() { return memory; }
    public String toString() { return "Person[" + id + "]"; }
}
