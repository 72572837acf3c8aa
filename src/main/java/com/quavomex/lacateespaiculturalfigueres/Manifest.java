/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant string.
 */
package com.quavomex.lacateespaiculturalfigueres;

/**
 * Definition of the manifest's permissions
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quavomex.lacateespaiculturalfigueres.permission.C2D_MESSAGE";
    }
}
