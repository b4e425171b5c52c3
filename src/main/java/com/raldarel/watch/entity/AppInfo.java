/*
 * Process-wide holder for the phone's latest position, written by HomeActivity.onLocationChanged.
 * Both values read 0.0 until the first fix arrives.
 */
package com.raldarel.watch.entity;

/**
 * 手机最近一次定位（地图坐标系）
 */
public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    private double latitude;
    private double longitude;

    public static AppInfo getInstace() {
        return instance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
