/*
 * Stand-in (stubs/) for the viewer connector SDK's stream that decodes base64 text.
 */
package com.cimmetry.vuelink.io;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

public class Base64DecoderInputStream extends FilterInputStream {

    public Base64DecoderInputStream(InputStream in) {
        super(Base64.getMimeDecoder().wrap(in));
    }
}
