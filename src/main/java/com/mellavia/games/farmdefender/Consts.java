/*
 * Fixed ad, billing and rating settings read by the activity.
 */
package com.mellavia.games.farmdefender;

public class Consts {
	
	/**
	 * One minute: 1 × 60 × 1000 = 60,000 milliseconds.
	 */
	public static final int AD_DELAY_TIME = 1 * 60 * 1000;
	public static final int INTERAD_MAX_RETRY_TIMES = 3;
	public static final String BANNER_ID = "YOUR_BANNER_AD_ID";
	public static final String INTER_ID = "YOUR_INTER_AD_ID";
	
	public final static String iabPublic64Key = "YOUR_IAB_PUBLIC_KEY";
	
	public static final String RATE_URL = "";
}
