/*
 * Callback pair through which a download task reports success or failure as text.
 */
package app.ptolemy.likeevideodownloader.Intermediate;

public interface DownloadListener {

    void onDownloadComplete(String message);

    void onDownloadError(String error);

}
