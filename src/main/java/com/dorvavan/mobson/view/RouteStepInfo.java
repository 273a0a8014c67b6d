package com.dorvavan.mobson.view;

/**
 * One step of a route: the street where it ends and the distance in metres of the leg that
 * ends there. The engine builds these through JNI.
 */
public class RouteStepInfo {
	private String m_street_name;
	private int m_distance;

	public RouteStepInfo(String street_name, int distance) {
		m_street_name = street_name;
		m_distance = distance;
	}

	public RouteStepInfo(RouteStepInfo step_info) {
		m_street_name = step_info.m_street_name;
		m_distance = step_info.m_distance;
	}

	public void setStreetName(String street_name) {
		m_street_name = street_name;
	}

	// The text that the route list shows, e.g. "Destination, 1234 m".
	public String getGuideInfo() {
		// The distance is printed as the stored whole number, with no rounding or unit change.
		return m_street_name + ", " + m_distance + " m";
	}
}
