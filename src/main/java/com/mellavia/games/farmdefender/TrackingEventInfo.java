/*
 * Carries one tracking event's id, parameters and value to mHandler.
 */
package com.mellavia.games.farmdefender;

public class TrackingEventInfo {
	public String eventID;
	public String paramInfo;
	public int intVal;
}
