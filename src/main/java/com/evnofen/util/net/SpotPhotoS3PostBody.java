/*
 * Fixes the file part of a multipart body as a field named file, holding photo.jpg as image/jpeg,
 * sent after the caller's preamble.
 */
package com.evnofen.util.net;

import java.io.InputStream;

/**
 * The S3 form post of a story photo: the form's fields, then the JPEG as the "file" field, which
 * S3 wants last.
 */
public class SpotPhotoS3PostBody extends MultipartPostBody {

    public SpotPhotoS3PostBody(String preamble, InputStream photo, long length) {
        super(preamble, "file", "photo.jpg", "image/jpeg", photo, length);
    }
}
