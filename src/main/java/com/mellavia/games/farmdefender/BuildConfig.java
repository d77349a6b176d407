package com.mellavia.games.farmdefender;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
