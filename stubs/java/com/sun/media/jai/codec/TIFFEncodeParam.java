// Stand-in for Java Advanced Imaging's TIFFEncodeParam (JAI can't be had from Maven Central):
// the TIFF encoder of the stand-in JAI takes no settings.
package com.sun.media.jai.codec;

public class TIFFEncodeParam
{
}
