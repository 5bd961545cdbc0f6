/*
 * Assembles a multipart/form-data body as one stream plus its exact byte length, so it can be sent
 * with a known Content-Length. Text fields are built in advance with makeContentSection and passed
 * in as the preamble. The constructor encodes the preamble and the file part's headers once into
 * head. getContent then chains head, the caller's stream and tail. The same fixed boundary is used
 * in every section, in tail and in getContentType.
 */
package com.evnofen.util.net;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.Charset;

/**
 * A multipart/form-data body: a preamble of text sections (see makeContentSection), then one file
 * part streamed from the given content, then the closing boundary.
 */
public class MultipartPostBody {

    private static final String BOUNDARY = "EvnofenFormBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] head;
    private final byte[] tail = (LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes(UTF_8);
    private final InputStream content;
    private final long length;

    /**
     * @param preamble text sections sent before the file part
     * @param name form field name of the file part
     * @param length number of bytes in content
     */
    public MultipartPostBody(String preamble, String name, String fileName, String contentType, InputStream content, long length) {
        // A blank line, LINE_END twice, ends the part headers, so the next bytes read are the file
        // itself.
        this.head = (preamble + "--" + BOUNDARY + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END
                + "Content-Type: " + contentType + LINE_END + LINE_END).getBytes(UTF_8);
        this.content = content;
        this.length = length;
    }

    public static String makeContentSection(String name, String value) {
        return "--" + BOUNDARY + LINE_END
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END
                + value + LINE_END;
    }

    public InputStream getContent() {
        return new SequenceInputStream(new SequenceInputStream(new ByteArrayInputStream(head), content), new ByteArrayInputStream(tail));
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    public long getContentLength() {
        // This counts encoded bytes, not characters, because head and tail are UTF-8 arrays.
        // length must equal what content actually yields, or the declared total is off by the
        // difference.
        return head.length + length + tail.length;
    }
}
