// Stand-in for Java Advanced Imaging's JPEGEncodeParam (JAI can't be had from Maven Central).
package com.sun.media.jai.codec;

/**
 * Only quality is kept; JAI's other JPEG settings are absent.
 */
public class JPEGEncodeParam
{
    private float quality = 0.75f;

    public float getQuality()
    {
        return quality;
    }

    public void setQuality(float quality)
    {
        this.quality = quality;
    }
}
