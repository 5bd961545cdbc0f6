/*
 * Creates plain threads whose names count up from 1, each factory keeping its own sequence.
 */
package com.evnofen.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread after the prefix and a running number, e.g. "FilesystemStore-Write-1".
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String namePrefix;
    /**
     * Atomic so that threads requested at the same time still get distinct numbers.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + threadNumber.getAndIncrement());
    }
}
