package com.app.util;

import java.net.URLConnection;

public class MimeUtils {
    /** The MIME type by the file's extension, or null when unknown. */
    public static String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }
}
