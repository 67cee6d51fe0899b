package com.qiyukf.desk.nimlib.net.http.upload.model;

/**
 * Where one file goes in the object store (token, bucket, object name) and its content headers.
 */
public class WanNOSObject {

    private final String uploadToken;
    private final String nosBucketName;
    private final String nosObjectName;
    private String contentMD5;
    private String contentType;

    public WanNOSObject(String uploadToken, String nosBucketName, String nosObjectName, String contentMD5,
                        String contentType) {
        this.uploadToken = uploadToken;
        this.nosBucketName = nosBucketName;
        this.nosObjectName = nosObjectName;
        this.contentMD5 = contentMD5;
        this.contentType = contentType;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public String getNosBucketName() {
        return nosBucketName;
    }

    public String getNosObjectName() {
        return nosObjectName;
    }

    public String getContentMD5() {
        return contentMD5;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
