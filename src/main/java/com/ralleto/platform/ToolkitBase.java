/*
 * Static helpers for text protocol streams: readUtil collects characters until a terminating
 * keyword appears, getvalue, getstartlocation and countkeyword pick values and offsets out of that
 * header text, and readContent then reads the fixed-length body that follows. The methods share no
 * state; callers pass the stream and header text between them.
 */
package com.ralleto.platform;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Random;

/**
 * A collection of common utilities shared by all the platform.
 * 
 */
public class ToolkitBase
{
    /**
     * Generate a GUID as the format: "%08d-%04d-%04d-%04d-%012d"
     * 
     * @return GUID string presentation.
     */
    public static String generateGUID()
    {
        Random random = new Random();
        Formatter guidFormat = new Formatter();

        // The bounds keep each number within its printed width: a below 10^8 fits eight digits, b
        // below 10^4 fits four.
        int a = random.nextInt(100000000);
        int b = random.nextInt(10000);
        long c = Math.abs(random.nextInt());
        guidFormat.format("%08d-%04d-%04d-%04d-%012d", a, b, b, b, c);
        return guidFormat.toString();
    }

    public static String[] splitBySpace(String s)
    {
        // Splits on every single whitespace character, so a run of two spaces yields an empty
        // string between the words.
        return s.split("\\p{Space}");
    }

    /**
     * read the input stream until the keyword is received & pass the read result to the caller
     */
    public static final String readUtil(String keyword, InputStream in) throws IOException
    {
        // start tracks the only offset where a new match can begin: once the buffer is
        // keyword-long it rises by one per character, so each search covers just the position
        // ending at the latest character.
        int start = 0;
        StringBuffer buffer = new StringBuffer(64 * 1024);
        int c;
        int retries = 0;
        while (true)
        {
            c = in.read();
            // End of stream drops the partial text and keeps reading; retries is never reset, so
            // the 51st end in one call returns null.
            if (c == -1)
            {
                // discard what has been read and retry a limited number of times
                start = 0;
                buffer.setLength(0);
                if (++retries > 50)
                    return null;
                continue;
            }
            buffer.append((char) c);
            // make sure the buffer have enough space for keyword searching.
            if (buffer.length() >= keyword.length())
            {
                // check if the request whole header is being received
                if (buffer.indexOf(keyword, start) != -1)
                {
                    return buffer.toString();// return the request whole header.
                }
                start = start + 1;
            }
        }
    }

    /**
     * if the header contains Content-Length, then get each attached data. (eg: jpg, videostream)
     */
    public static byte[] readContent(int contentLength, InputStream in, byte[] buffer)
            throws IOException, InterruptedException
    {
        int c;
        if (contentLength <= 0)
        {
            return null;
        }
        else
        {
            // A caller's buffer is reused when big enough, so the returned array may be longer
            // than contentLength and only its first contentLength bytes are the body.
            if (buffer == null || buffer.length < contentLength)
            {
                buffer = new byte[contentLength];
            }
            int pos = 0;
            while (pos < contentLength)
            {
                int av = in.available();
                int dist = contentLength - pos;
                // When bytes are already available and no more than needed, the read is limited to
                // them. E.g. contentLength 100, pos 40, 25 available: dist becomes 25.
                if (av > 0 && dist >= av)
                {
                    dist = av;
                }
                c = in.read(buffer, pos, dist);
                if (c == -1)
                {
                    // the connection closed before contentLength bytes came
                    throw new EOFException();
                }
                // advances by the number of bytes read
                pos += c;
            }
            return buffer;
        }
    }

    public static String getvalue(int startindex, String keyword, String inputstring)// start searching at startindex.
    {// returns the string that follow the keyword, or "-1" if the keyword is not found.
        int findlocation;
        int startat;
        int endat;
        String getstringvalue = "";
        // E.g. keyword Content-Length in the line Content-Length: 42 ending in CRLF gives 42, the
        // text after the next space up to the CRLF.
        findlocation = inputstring.indexOf(keyword, startindex);// start from position startindex, find keyword
        if (findlocation != -1)
        {
            // With no following space startat is 0, and with no CRLF endat is -1; either leaves
            // the result empty.
            startat = inputstring.indexOf(" ", findlocation) + 1;
            endat = inputstring.indexOf("\r\n", startat);// start searching at index startat ( the end of the obtained
                                                        // string)
            if (startat > 0 && endat > 0)
            {
                getstringvalue = inputstring.substring(startat, endat);// return the next string
            }
        }
        else
        {
            getstringvalue = "-1";
        }
        return getstringvalue;
    }

    public static int getstartlocation(int startindex, String keyword, String inputstring)
    {// returns the location 4 characters past the next \r\n after keyword, or -1 if the keyword is not found.
        int findlocation;
        int startat;
        int endat;
        findlocation = inputstring.indexOf(keyword, startindex);
        if (findlocation != -1)
        {
            startat = inputstring.indexOf(" ", findlocation) + 1;
            endat = inputstring.indexOf("\r\n", startat);
            // Adding 4 steps past a CRLF CRLF pair, so when the keyword sits on the last header
            // line this is where the body starts.
            endat = endat + 4;
        }
        else
        {
            startat = -1;
            endat = -1;
        }
        return endat;
    }

    public static int countkeyword(String keyword, String inputstring)
    {
        int i = inputstring.indexOf(keyword);
        int count = 0;
        while (i >= 0)
        {
            count++;
            // Matches are counted without overlap, and an empty keyword still advances by one so
            // the loop ends.
            i = inputstring.indexOf(keyword, i + Math.max(1, keyword.length()));
        }
        return count;
    }

    /**
     * Delegates to <code>Math.atan2</code>.
     * 
     * @param y
     *            Cartesian ordinate.
     * @param x
     *            Cartesian abscissa.
     * @return phi of the polar coordinate.
     */
    protected static double atan2(float y, float x)
    {
        return Math.atan2(y, x);
    }
}
