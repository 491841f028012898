/*
 * Holds the error code and description returned by the cube upload call; code 0 means no error.
 */
package com.syridex.virtualworlds.Database;

import java.io.Serializable;

public class ErrorObjectEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Message describing the error
     */
    public String errorDesc;
    /**
     * Error code 0 is no error
     */
    public int errorCode;
}
