/*
 * A small working replacement for sardine-android's OkHttpSardine (not served): a WebDAV client
 * on OkHttp with the members this app calls. exists sends PROPFIND (Depth 0), createDirectory
 * MKCOL, put PUT and get GET, each with Basic authentication once credentials are set.
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/></D:prop></D:propfind>";
    private final OkHttpClient client = new OkHttpClient();
    private String authorization;

    @Override
    public void setCredentials(String username, String password) {
        authorization = Credentials.basic(username, password);
    }

    private Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        return builder;
    }

    private static IOException failure(String method, String url, Response response) {
        return new IOException(method + " " + url + ": " + response.code() + " " + response.message());
    }

    /**
     * 404 means no; any other failure status throws.
     */
    @Override
    public boolean exists(String url) throws IOException {
        Request request = request(url)
                .header("Depth", "0")
                .method("PROPFIND", RequestBody.create(MediaType.get("text/xml; charset=utf-8"), PROPFIND_BODY))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                return true;
            }
            if (response.code() == 404) {
                return false;
            }
            throw failure("PROPFIND", url, response);
        }
    }

    @Override
    public void createDirectory(String url) throws IOException {
        Request request = request(url).method("MKCOL", null).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw failure("MKCOL", url, response);
            }
        }
    }

    @Override
    public void put(String url, File localFile, String contentType) throws IOException {
        MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
        Request request = request(url).put(RequestBody.create(mediaType, localFile)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw failure("PUT", url, response);
            }
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Request request = request(url).get().build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw failure("GET", url, response);
        }
        return response.body().byteStream();
    }
}
