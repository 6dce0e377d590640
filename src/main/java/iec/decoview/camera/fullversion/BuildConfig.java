package iec.decoview.camera.fullversion;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
