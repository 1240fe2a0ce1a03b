package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** Stand-in for the host platform (not part of the library): the rows of an entry; an owned collection becomes the parent of what is added. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final DynamicObject owner;

    public DynamicObjectCollection() {
        this(null);
    }

    DynamicObjectCollection(DynamicObject owner) {
        this.owner = owner;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (owner != null) {
            row.parent = owner;
        }
        return super.add(row);
    }
}
