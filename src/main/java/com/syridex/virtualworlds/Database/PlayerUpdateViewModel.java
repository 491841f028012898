/*
 * Response to a posted player position, listing every player and zone in the world plus the zone's
 * last message.
 */
package com.syridex.virtualworlds.Database;

import java.util.List;

public  class PlayerUpdateViewModel extends BaseObjectEntity {

    /**
     * List of players in World
     */
    public List<PlayerEntity> playerPositions;
    /**
     * List of zones in World
     */
    public List<ZoneEntity> zones;
    /**
     * Zone last message
     */
    public String lastMessage;
}
