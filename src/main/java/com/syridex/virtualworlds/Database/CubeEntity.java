/*
 * Holds one placed cube's id, owner, position, zone, texture tile and colour as plain public
 * fields, and is serializable so it can be passed whole.
 */
package com.syridex.virtualworlds.Database;

import java.io.Serializable;

/**
 * A placed cube, stored locally by DatabaseHandler and sent to and from the API
 */
public class CubeEntity extends BaseObjectEntity implements Serializable {

    /**
     * A fixed version number keeps serialized cubes readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Database id of the placed object
     */
    public int placeableObjectId;
    /**
     * Index of the cube's tile in the texture map
     */
    public int texture;
    /**
     * Colour of the cube
     */
    public String colour;

    /**
     * userId, x, y, z and zoneId are not declared here; they are the fields inherited from
     * BaseObjectEntity.
     */
    public CubeEntity(int placeableObjectId, int userId, float x, float y, float z, int texture, String colour, int zoneId) {
        this.placeableObjectId = placeableObjectId;
        this.userId = userId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.texture = texture;
        this.colour = colour;
        this.zoneId = zoneId;
    }
}
