package com.qihoo.usershare.user.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.qihoo.utils.AppContextHolder;

/**
 * The device's last known position, sent with the login and register calls. Without a position
 * (or without the location permission) both values are "0".
 */
public class LocationHelper {

    public static String getLongitude() {
        Location location = getLastLocation();
        return location == null ? "0" : String.valueOf(location.getLongitude());
    }

    public static String getLatitude() {
        Location location = getLastLocation();
        return location == null ? "0" : String.valueOf(location.getLatitude());
    }

    private static Location getLastLocation() {
        try {
            LocationManager manager = (LocationManager) AppContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
