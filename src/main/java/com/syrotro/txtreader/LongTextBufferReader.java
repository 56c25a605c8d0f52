package com.syrotro.txtreader;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Reads a text file line by line through a large buffer, for files of many megabytes.
 */
class LongTextBufferReader extends BufferedReader {

    private static final int BUFFER_SIZE = 64 * 1024;

    LongTextBufferReader(Reader in) {
        super(in, BUFFER_SIZE);
    }
}
