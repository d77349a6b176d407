/*
 * Wraps the platform vibrator in one static call: it fetches the vibrator service from the given
 * context and vibrates once.
 */
package com.mellavia.games.farmdefender;

import android.content.Context;
import android.os.Vibrator;

public class TipHelper {
	
	/**
	 * Vibrates for vibMs milliseconds through the system Vibrator. Needs the VIBRATE permission.
	 */
	public static void vibrate(Context context, int vibMs) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(vibMs);
	}
}
