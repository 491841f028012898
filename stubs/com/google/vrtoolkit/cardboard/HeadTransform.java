// Stand-in for the Cardboard SDK's HeadTransform: no Cardboard SDK here.
package com.google.vrtoolkit.cardboard;

/**
 * Head pose holder. The app only creates one.
 */
public class HeadTransform {

    public HeadTransform() {
    }
}
