/* Stand-in for AndroidAutoSize (me.jessyan.autosize): only the members this app calls. */
package me.jessyan.autosize;

/**
 * Global settings read by AutoSizeCompat.
 */
public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private boolean log;
    private boolean excludeFontScale;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Whether fragments implementing CustomAdapt are adapted. This stand-in adapts nothing on its
     * own (only AutoSizeCompat calls do), so there is nothing to switch.
     */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }

    /** Logs each density change. */
    public AutoSizeConfig setLog(boolean log) {
        this.log = log;
        return this;
    }

    /** With true, text ignores the system font scale and scales like everything else. */
    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isLog() {
        return log;
    }

    public boolean isExcludeFontScale() {
        return excludeFontScale;
    }
}
