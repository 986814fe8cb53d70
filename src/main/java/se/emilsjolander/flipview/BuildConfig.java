package se.emilsjolander.flipview;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
