// Stand-in for Java Advanced Imaging's PlanarImage (JAI can't be had from Maven Central):
// a decoded or scaled image, held as a BufferedImage, so usable as a RenderedImage.
package javax.media.jai;

import java.awt.image.BufferedImage;

/**
 * Unlike JAI's, this is a BufferedImage, so casts to one succeed.
 */
public class PlanarImage extends BufferedImage
{
    PlanarImage(BufferedImage image)
    {
        super(image.getColorModel(), image.getRaster(), image.isAlphaPremultiplied(), null);
    }
}
