package com.quavomex.lacateespaiculturalfigueres.overlays;

/**
 * A map centred on lat/lon, shown as an embedded web map page.
 */
public class MapOverlay extends InWebOverlay {

    public double lon;
    public double lat;

    @Override
    protected String getContentUrl() {
        return "https://maps.google.com/maps?q=" + lat + "," + lon + "&z=15&output=embed";
    }
}
