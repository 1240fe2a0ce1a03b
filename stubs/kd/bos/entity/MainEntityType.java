package kd.bos.entity;

/** Stand-in for the host platform (not part of the library): an entity's type, known by its name. */
public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
