// Stand-in for Java Advanced Imaging's ImageCodec (JAI can't be had from Maven Central),
// handing the work on to javax.imageio.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class ImageCodec
{
    /**
     * The names of the formats whose readers can decode the stream ("jpeg",
     * "png", "tif", "gif", ...); an empty array when none can.
     */
    public static String[] getDecoderNames(InputStream src) throws IOException
    {
        List<String> names = new ArrayList<String>();
        Iterator<ImageReader> readers = ImageIO.getImageReaders(ImageIO.createImageInputStream(src));
        while (readers.hasNext())
            names.add(readers.next().getFormatName().toLowerCase());
        return names.toArray(new String[names.size()]);
    }
}
