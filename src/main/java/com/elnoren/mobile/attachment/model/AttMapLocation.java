/*
 * A sent location: the place's name, address and position, and the map picture's URL.
 */
package com.elnoren.mobile.attachment.model;

public class AttMapLocation {
    /**
     * Typed as a String, and Gson turns a JSON number into its text for a String field, so a
     * numeric id still parses.
     */
    private String id;
    /**
     * Both coordinates are doubles, so a location parsed from JSON without them comes back as 0.0,
     * 0.0 rather than null, and a place at that point looks the same as a missing one.
     */
    private double latitude;
    private double longitude;
    private String name;
    private String address;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
