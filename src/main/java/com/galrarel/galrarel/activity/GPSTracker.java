package com.galrarel.galrarel.activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Takes the device's last known location for the requests: CreateRequestClass sends
 * Config.latitude and Config.longitude, and Config.setInformation reloads them from the
 * "Settings" preferences. Without location permission or an enabled provider nothing changes.
 */
public class GPSTracker {

    private final Context mContext;
    private LocationManager locationManager;

    /**
     * True when location permission is granted and at least one provider is enabled.
     */
    public boolean canGetLocation = false;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        canGetLocation = hasPermission
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Reads the newest last known fix of the enabled providers and stores it in Config and in
     * the "Settings" preferences. Returns it, or null (storing nothing) when there is none.
     */
    public Location getLocation() {
        if (!canGetLocation) {
            return null;
        }

        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }

        if (best != null) {
            Config.latitude = String.valueOf(best.getLatitude());
            Config.longitude = String.valueOf(best.getLongitude());

            SharedPreferences settings = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            settings.edit()
                    .putString("latitude", Config.latitude)
                    .putString("longitude", Config.longitude)
                    .apply();
        }
        return best;
    }

    /**
     * No updates are requested (only the last known fix is read), so stopping just ends the
     * readings: later getLocation calls store nothing.
     */
    public void stopUsingGPS() {
        canGetLocation = false;
    }
}
