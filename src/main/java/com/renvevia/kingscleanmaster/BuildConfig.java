package com.renvevia.kingscleanmaster;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
