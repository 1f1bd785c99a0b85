package com.fenvoro.xml.serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Keeps idle SimpleDateFormats of one pattern for reuse. A SimpleDateFormat is not safe across
 * threads, so each caller takes one, uses it alone, then puts it back.
 */
public class DateFormatCache
{
    private final int count;
    private final String pattern;
    private final ArrayList formats = new ArrayList();

    public DateFormatCache(int count, String pattern)
    {
        this.count = count;
        this.pattern = pattern;
    }

    /**
     * Returns an idle format, or a new one when none is idle.
     */
    public synchronized SimpleDateFormat takeFormat()
    {
        if (formats.isEmpty())
            return new SimpleDateFormat(pattern);
        return (SimpleDateFormat) formats.remove(formats.size() - 1);
    }

    /**
     * Takes a format back; at most count are kept idle, the others are dropped.
     */
    public synchronized void putFormat(java.text.DateFormat df)
    {
        if (formats.size() < count)
            formats.add(df);
    }
}
