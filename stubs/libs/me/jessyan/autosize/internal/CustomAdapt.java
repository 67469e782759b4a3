/* Stand-in for AndroidAutoSize (me.jessyan.autosize): only the members this app calls. */
package me.jessyan.autosize.internal;

/**
 * Implemented by screens that give their own design size instead of the default one.
 */
public interface CustomAdapt {

    /** True to fit the design size to the screen width, false to the height. */
    boolean isBaseOnWidth();

    /** Design width or height in dp; 0 means the default design size. */
    float getSizeInDp();
}
