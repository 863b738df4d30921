package com.welrenix;

/**
 * A third-party hook that MyLibraryUtil loads by class name and activates.
 */
public interface ThridUtils {
    /**
     * The hook's single entry point, called once it is loaded by name.
     */
    void Active();
}
