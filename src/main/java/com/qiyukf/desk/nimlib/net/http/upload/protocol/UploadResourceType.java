/*
 * Integer codes that distinguish file, picture and audio upload resources.
 */
package com.qiyukf.desk.nimlib.net.http.upload.protocol;

public interface UploadResourceType {
    int RESOURCE_TYPE_FILE = 0;
    int RESOURCE_TYPE_PIC = 1;
    int RESOURCE_TYPE_AUDIO = 2;
}
