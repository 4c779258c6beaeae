// Stand-in for Android Upload Service's UploadNotificationConfig: the setters the app calls. The
// stand-in shows no upload notification, so they set nothing.
package net.gotev.uploadservice;

public class UploadNotificationConfig {
    public UploadNotificationConfig setTitle(String title) {
        return this;
    }

    public UploadNotificationConfig setInProgressMessage(String message) {
        return this;
    }

    public UploadNotificationConfig setAutoClearOnSuccess(boolean autoClearOnSuccess) {
        return this;
    }

    public UploadNotificationConfig setIconColor(int iconColor) {
        return this;
    }

    public UploadNotificationConfig setErrorIconColor(int errorIconColor) {
        return this;
    }

    public UploadNotificationConfig setErrorMessage(String message) {
        return this;
    }

    public UploadNotificationConfig setCompletedMessage(String message) {
        return this;
    }
}
