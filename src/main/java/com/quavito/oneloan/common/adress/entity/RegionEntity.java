/*
 * Immutable id and name pair for one region, as shown in the picker list.
 */
package com.quavito.oneloan.common.adress.entity;

public class RegionEntity {

    private String id;
    private String name;

    public RegionEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
