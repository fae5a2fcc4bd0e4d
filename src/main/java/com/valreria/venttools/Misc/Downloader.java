/*
 * Copies a URL's body into a file in 1 KB chunks, with both streams closed by try-with-resources,
 * and reports the outcome through one analytics event.
 */
package com.valreria.venttools.Misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Downloader
{
    /**
     * Writes the body of url to storePath/fileName. Failures are reported as event parameters,
     * like FileHelper does; the method never throws.
     */
    public static void downloadFile(URL url, String storePath, String fileName)
    {
        Map<String, String> eParams = new HashMap<String, String>();

        try (InputStream in = url.openStream();
             OutputStream out = new FileOutputStream(new File(storePath, fileName)))
        {
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch(IOException e)
        {
            // Failing to open either stream, or any read or write, lands here; only the message is
            // kept.
            eParams.put("Exception", e.getMessage());
        }

        // Logged on success too, then with an empty map, so a missing Exception key means the copy
        // finished.
        FlurryHelper.logEvent("Downloader->downloadFile", eParams);
    }
}
