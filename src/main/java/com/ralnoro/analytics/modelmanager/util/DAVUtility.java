package com.ralnoro.analytics.modelmanager.util;

import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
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

    /** The last segment of a URL, decoded. */
    public static String getName(String url) {
        String u = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return URLDecoder.decode(u.substring(u.lastIndexOf('/') + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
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
