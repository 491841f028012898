/*
 * Carries the fields shared by objects sent to or received from the web API as JSON: owner user
 * id, x/y/z position, zone id, and an error code with description where code 0 means no error.
 */
package com.syridex.virtualworlds.Database;

import java.io.Serializable;

/**
 * Base class for posting or getting JSON data to API
 */
public class BaseObjectEntity  implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Database userId of user
     */
    public int userId;
    /**
     * X position
     */
    public float x;
    /**
     * Y position
     */
    public float y;
    /**
     * Z position
     */

    public float z;
    /**
     * Zone ID
     */
    public int zoneId;
    /**
     * Message describing the error
     */
    public String errorDesc;
    /**
     * Error code 0 is no error
     */
    public int errorCode;



}
