/*
 * Defines the name of the custom C2D_MESSAGE permission as a constant, nested the same way as
 * Android's generated Manifest class.
 */
package com.syridex.virtualworlds;

/** A customized manifest not managed by ADT.
 *
 *  This class retains a variable for a custom permission used by the app.
 *
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.androidexample.gcm.permission.C2D_MESSAGE" ;
    }

}
