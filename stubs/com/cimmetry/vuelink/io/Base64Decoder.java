/*
 * Stand-in (stubs/) for the viewer connector SDK's decoder of base64 text from a reader.
 */
package com.cimmetry.vuelink.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.Reader;
import java.util.Base64;
import java.util.stream.Collectors;

public class Base64Decoder extends FilterInputStream {

    public Base64Decoder(Reader reader) {
        super(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode(new BufferedReader(reader).lines().collect(Collectors.joining("\n")))));
    }
}
