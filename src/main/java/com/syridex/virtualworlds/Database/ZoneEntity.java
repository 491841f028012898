/*
 * JSON form of a zone. It is built either for a purchase, from a user id, position and username,
 * or from a rendered ZoneEntity3d when the player enters a zone.
 */
package com.syridex.virtualworlds.Database;

import com.syridex.virtualworlds.Rendering.Objects.ZoneEntity3d;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

import java.io.Serializable;

/**
 * ZoneEntity for converting database to json, contains database values
 */
public class ZoneEntity  extends BaseObjectEntity  implements Serializable {
    /**
     * For serialising json
      */
    private static final long serialVersionUID = 1L;
    /**
     * Name of the zone
     */
    public String zoneName;

    public int level;




    /**
     * New zones start at level 1 and take the buyer's username as their zone name.
     */
    public ZoneEntity(int userId, Vector3 position, String username) {
        this.level = 1;
        this.x = position.x;
        this.y = position.y;
        this.z = position.z;
        this.userId = userId;
        this.zoneName = username;
    }
    public ZoneEntity() {
    }

    /**
     * Constructor to convert zoneEntity 3D for posting to the API
     */
    public ZoneEntity(ZoneEntity3d zoneEntity) {
        // Only position, userId and zoneId are copied, so zoneName stays null and level stays 0.
        this.x = zoneEntity.x;
        this.y = zoneEntity.y;
        this.z = zoneEntity.z;
        this.userId = zoneEntity.userId;
        this.zoneId = zoneEntity.zoneId;
    }
}
