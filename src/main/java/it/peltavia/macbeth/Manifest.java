/*
 * Holds one permission name string constant, MAPS_RECEIVE, for code to reference.
 */
package it.peltavia.macbeth;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.myapp.android.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
