package com.syrotro.util;

import com.syrotro.storage.StoragePaths;

import java.io.File;

/**
 * Where the viewer keeps files: INTERNAL_DIR is the storage root, RECEIVED_DIR the folder for
 * files that other apps send to it.
 */
public class FilePaths {

    public static final String INTERNAL_DIR = StoragePaths.rootDir;

    public static final String RECEIVED_DIR = StoragePaths.officeDir + File.separator + "Received";
}
