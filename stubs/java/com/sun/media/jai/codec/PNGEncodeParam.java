// Stand-in for Java Advanced Imaging's PNGEncodeParam (JAI can't be had from Maven Central):
// the PNG encoder of the stand-in JAI takes no settings.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;

public class PNGEncodeParam
{
    /**
     * The image is ignored; JAI picks a gray, palette or RGB param from it.
     */
    public static PNGEncodeParam getDefaultEncodeParam(RenderedImage im)
    {
        return new PNGEncodeParam();
    }
}
