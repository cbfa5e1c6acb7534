/*
 * Wraps a file descriptor in a GapSkipInputStream, rejecting null with FileNotFoundException
 * before construction measures the file.
 */
package com.syneno.function.gallery.utils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GapStreamFactory {

	public static GapSkipInputStream create(FileDescriptor fd)
			throws IOException {
        if(fd == null){
            throw new FileNotFoundException("error FileDescriptor");
        }

        return new GapSkipInputStream(fd);
    }
}
