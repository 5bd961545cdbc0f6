/*
 * Measures wall-clock milliseconds from construction; finish can be called repeatedly and always
 * measures from construction. Example: 120 ms after construction, the result starts "In millis:
 * 120 " followed by the messages joined by Join with a space.
 */
package com.evnofen.util;

public class Timer {

    private long startTime;
    private static final String FORMAT_STRING = "In millis: %s %s";
    private static final String DELIMETER = " ";

    public Timer() {
        startTime = System.currentTimeMillis();
    }

    public String finish(Object... logMessages) {
        long totalTime = System.currentTimeMillis() - startTime;
        return String.format(FORMAT_STRING, totalTime, Join.join(DELIMETER, logMessages));
    }

}
