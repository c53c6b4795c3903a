/* Stand-in for the Fast Android Networking library, which no registry reachable here serves. */
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
