/*
 * Measures milliseconds elapsed since construction; each call to stop prints the total from that
 * same start time.
 */
package com.valreria.venttools.Misc;

public class TimeChecker
{
    private long startTime = System.currentTimeMillis();

    public void stop(String message)
    {
        long endTime = System.currentTimeMillis();

        System.out.println(message + " TIME: " + (endTime - startTime));
    }
}
