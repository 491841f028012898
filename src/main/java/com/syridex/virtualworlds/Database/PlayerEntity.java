/*
 * Player record exchanged with the API: the base position, owner and zone fields plus username,
 * body rotation, and the zone credits spent on buying zones.
 */
package com.syridex.virtualworlds.Database;

import java.io.Serializable;

public  class PlayerEntity extends BaseObjectEntity implements Serializable {
    /**
     * Make serializable
     */
    private static final long serialVersionUID = 1L;
    /**
     * The player's username
     */
    public String username;
    /**
     * Rotation of player body
     */
    public float rotation;
    /**
     * Number of zone credits player can use to purchase zones
     */
    public int zoneCredits;
}
