/*
 * Mutable longitude and latitude pair that starts at 0,0 and has a copy constructor.
 */
package com.dorvavan.mobson.view;

public class GeoCoord {
	public double lng;
	public double lat;
	public GeoCoord(){
		lng = 0.0;
		lat = 0.0;
	}
	public GeoCoord(GeoCoord geo_coord){
		lng = geo_coord.lng;
		lat = geo_coord.lat;
	}
	public void SetValues(double longitude, double latitude){
		lng = longitude;
		lat = latitude;
	};
}
