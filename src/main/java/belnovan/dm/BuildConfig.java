package belnovan.dm;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
