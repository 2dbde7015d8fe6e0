/*
 * Holds the full names of two custom permissions as string constants.
 */
package com.obrotro.av.app;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE = "com.obrotro.av.app.permission.C2D_MESSAGE";
		public static final String UA_DATA = "com.obrotro.av.app.permission.UA_DATA";
    }

}
