/*
 * A small working replacement for the WebDAV client interface of sardine-android (not served),
 * with only the members this app calls. OkHttpSardine implements it.
 */
package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface Sardine {

    /**
     * Basic authentication for every following request.
     */
    void setCredentials(String username, String password);

    /**
     * Whether a resource exists at url.
     */
    boolean exists(String url) throws IOException;

    /**
     * Creates the collection (directory) url.
     */
    void createDirectory(String url) throws IOException;

    /**
     * Uploads file to url.
     */
    void put(String url, File localFile, String contentType) throws IOException;

    /**
     * Downloads url. The caller closes the stream.
     */
    InputStream get(String url) throws IOException;
}
