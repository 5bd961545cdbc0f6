/*
 * Stores byte arrays as files in one cache directory, naming each file after its URL with "://"
 * and slashes replaced by underscores. store writes asynchronously on a cached thread pool, so a
 * read right after store may not see the data yet; storeFile writes synchronously. Reads return
 * null when the file cannot be read, and a failed write deletes the partial file.
 */
package com.evnofen.provider;

import com.evnofen.util.FileUtil;
import com.evnofen.util.NamedThreadFactory;
import com.evnofen.util.Timer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilesystemStore implements CacheProvider<byte[]> {


    private final File cachePath;
    private final ExecutorService writePool = Executors.newCachedThreadPool(new NamedThreadFactory(FilesystemStore.class.getSimpleName()+"-Write"));
    public FilesystemStore(File file) {
        this.cachePath=file;

    }

    /**
     * Any IOException from FileUtil, including one caused by a missing file, yields null.
     */
    public byte[] getFromStorage(String url) {
        byte[] b=null;
        try {
            File f=makeFile(url);
            b=FileUtil.getBytesFromFile(f);
        } catch (IOException e) {
        }
        return b;
    }


    public File getFileFromStorage(String url) {
        File f=makeFile(url);
        return f;
    }

    public void store(final String url, final byte[] response) {
        writePool.submit(new Runnable() {
            public void run() {
                storeFile(url, response);
            }
        });
    }

    public File storeFile(String url, byte[] response) {
        File f=makeFile(url);
        try {
            FileUtil.writeBytesToFile(f, response);
        } catch (IOException e) {
            try {
                f.delete();
            } catch (Exception e1) {
                // eat the exception
            }
        }
        return f;
    }

    /**
     * The log message counts every listed file, including any whose delete failed.
     */
    public void clear() {
        Timer timer=new Timer();
        File[] files=cachePath.listFiles();
        // listFiles() returns null when the cache directory does not exist
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
        timer.finish("deleted", files.length, "cache files");
    }

    public void remove(String url) {
        File f=getFileFromStorage(url);
        
        if(f.exists()){
           f.delete();
        }
  
    }

    private File makeFile(String url) {
        String s=urlToFileName(url);
        return new File(cachePath, s);
    }

    public String urlToFileName(String url) {
        return url.replace("://", "_").replace("/", "_");
    }

    
}
