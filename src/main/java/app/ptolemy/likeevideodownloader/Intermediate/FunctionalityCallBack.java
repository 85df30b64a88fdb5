/*
 * Declares one no-argument callback, onChange_Feature, for implementers to act on.
 */
package app.ptolemy.likeevideodownloader.Intermediate;

public interface FunctionalityCallBack {

    void onChange_Feature();

}
