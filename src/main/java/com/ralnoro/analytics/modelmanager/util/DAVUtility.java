package com.ralnoro.analytics.modelmanager.util;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;

/**
 * Helpers for the WebDAV content server.
 */
public final class DAVUtility {
    private DAVUtility() {
    }

    /** The name as one segment of a URL: encoded, a space as %20. */
    public static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The part of a URL decoded; a + stays a +. */
    public static String decode(String part) {
        return URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** The last segment of a URL, decoded. */
    public static String getName(String url) {
        String u = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return decode(u.substring(u.lastIndexOf('/') + 1));
    }

    /** Copies the files and folders of the DAV folder into the local folder, made when missing. */
    public static void moveFilesToLocal(DAVResource folder, File local) throws DAVException, RemoteException {
        local.mkdirs();
        for (String url : folder.getChildUrls()) {
            DAVResource child = new DAVResource(url, null, null);
            File target = new File(local, getName(url));
            if (child.isCollection()) {
                moveFilesToLocal(child, target);
            } else {
                try (InputStream in = child.getContentsInputStream()) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new DAVException("Cannot copy " + url + " to " + target, e);
                }
            }
        }
    }
}
