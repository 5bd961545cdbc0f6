/*
 * Wraps the output stream during writeTo so that each block written adds to a running total passed
 * to the listener.
 */
package com.evnofen.http.entity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * An InputStreamEntity that tells its listener how many bytes have been written so far.
 */
public class CustomInputStreamEntity extends InputStreamEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    /**
     * Called on every block write, so a null listener fails on the first block.
     */
    private final ProgressListener listener;

    public CustomInputStreamEntity(InputStream instream, long length, ProgressListener listener) {
        super(instream, length);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // The count is cumulative: after blocks of 4096 and 100 bytes the listener sees 4096,
            // then 4196. Single-byte writes bypass this override and are not reported.
            private long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes straight to out, because super.write would pass the bytes on one at a
                // time.
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }
        });
    }
}
