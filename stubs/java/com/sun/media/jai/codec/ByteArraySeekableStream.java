// Stand-in for Java Advanced Imaging's ByteArraySeekableStream (JAI can't be had from Maven Central):
// the image bytes as a stream that the stand-in JAI and ImageCodec read through javax.imageio.
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;

/**
 * Unlike JAI's, this stream has no seek or getFilePointer.
 */
public class ByteArraySeekableStream extends ByteArrayInputStream
{
    public ByteArraySeekableStream(byte[] src)
    {
        super(src);
    }
}
