/*
 * Holds one air pressure reading as three strings (id, value, date-time) with plain getters and
 * setters; any parsing is left to callers.
 */
package com.obrelin.util;

public class AirPressureClass {
	private String Id;
	private String AirPressureValue;
	private String DateTime;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getAirPressureValue() {
		return AirPressureValue;
	}

	public void setAirPressureValue(String airPressureValue) {
		AirPressureValue = airPressureValue;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	
	
}
