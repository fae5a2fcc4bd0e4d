/*
 * Copies a bundled asset into the app's internal files directory under the same name, then reports
 * the outcome as an analytics event. The event is logged whether or not the copy succeeded; on
 * success its parameter map is empty.
 */
package com.valreria.venttools.Misc;

import android.content.res.AssetManager;

import com.valreria.venttools.VentTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class FileHelper
{
    public static void copyFileFromAssetsToLocalStorage(String fileName)
    {
        // Every failure writes to the one key "Exception", so a later close failure replaces the
        // message from an earlier open or copy failure.
        Map<String, String> eParams = new HashMap<String, String>();

        AssetManager assetManager = VentTools.getApp().getAssets();

        InputStream in = null;
        OutputStream out = null;

        try
        {
            in = assetManager.open(fileName);

            File outFile = new File(VentTools.getApp().getFilesDir(), fileName);

            // FileOutputStream truncates an existing file, so an earlier copy is overwritten.
            out = new FileOutputStream(outFile);
            copyFile(in, out);

        }
        catch(IOException e)
        {
            eParams.put("Exception", e.getMessage());
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();

                }
                catch(IOException e)
                {
                    eParams.put("Exception", e.getMessage());
                }
            }

            if(out != null)
            {
                try
                {
                    out.close();

                }
                catch(IOException e)
                {
                    eParams.put("Exception", e.getMessage());
                }
            }
        }

        FlurryHelper.logEvent("FileHelper->copyFileFromAssetsToLocalStorage", eParams);
    }

    /**
     * Moves data in 1024-byte chunks and writes only the count each read returned, until read
     * signals end of stream with -1. Closing the streams is left to the caller.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int read;

        while((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }
}
