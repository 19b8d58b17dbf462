/*
 * Deep-copies a Serializable object graph by writing it to an in-memory byte array and reading it
 * back, turning any checked failure into IllegalStateException.
 */
package com.ralnoro.analytics.modelmanager.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object helpers.
 */
public final class Objects {
    private Objects() {
    }

    /** A copy of the object and of everything it refers to, made by serializing it. */
    public static Object deepCopy(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing this stream before toByteArray flushes its buffered bytes, so the copy is
            // complete.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A referenced object that is not Serializable also lands here, since
            // NotSerializableException is an IOException.
            throw new IllegalStateException("Cannot copy " + object, e);
        }
    }
}
