package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

/** Stand-in for the host platform (not part of the library): every entity is known by its name. */
public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
