// Stand-in for Android Upload Service's UploadInfo: which upload a callback is about.
package net.gotev.uploadservice;

public class UploadInfo {
    private final String uploadId;

    public UploadInfo(String uploadId) {
        this.uploadId = uploadId;
    }
}
