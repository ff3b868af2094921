/*
 * Unchecked exception that carries only a message string.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class RTreeException extends RuntimeException {
    public RTreeException(String s) {
        super(s);
    }
}
