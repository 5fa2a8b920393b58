// Stand-in for Java Advanced Imaging's JAI (JAI can't be had from Maven Central, and its JPEG codec
// needs com.sun.image.codec.jpeg, which Java 7 and later lack): the operations "stream", "scale" and
// "encode", handing the work on to javax.imageio and java.awt's AffineTransformOp.
package javax.media.jai;

import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public final class JAI
{
    public static PlanarImage create(String opName, Object param)
    {
        return create(opName, new ParameterBlock().add(param), null);
    }

    public static PlanarImage create(String opName, ParameterBlock args)
    {
        return create(opName, args, null);
    }

    public static PlanarImage create(String opName, RenderedImage src, Object param1, Object param2)
    {
        return create(opName, new ParameterBlock().addSource(src).add(param1).add(param2), null);
    }

    /**
     * "stream" decodes its InputStream. "scale" scales its source by xScale
     * and yScale with its interpolation; xTrans and yTrans only move the
     * image's origin, which a BufferedImage doesn't keep. "encode" writes its
     * source to its OutputStream in the format named ("JPEG", "PNG", "TIFF"),
     * with its encode param where one is given, and gives back null.
     */
    public static PlanarImage create(String opName, ParameterBlock args, RenderingHints hints)
    {
        try
        {
            if (opName.equalsIgnoreCase("stream"))
            {
                BufferedImage image = ImageIO.read((InputStream)args.getObjectParameter(0));
                if (image == null)
                    throw new IllegalArgumentException("Unable to process image stream, incorrect format.");
                return new PlanarImage(image);
            }
            RenderedImage source = args.getRenderedSource(0);
            if (opName.equalsIgnoreCase("scale"))
            {
                // Only a BufferedImage source works here; JAI scales any RenderedImage.
                BufferedImage image = (BufferedImage)source;
                float x = args.getFloatParameter(0);
                float y = args.getFloatParameter(1);
                Interpolation interp = (Interpolation)args.getObjectParameter(4);
                AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(x, y),
                        interp.getAffineTransformType());
                // the op's own bounds round up; JAI rounds to the nearest pixel
                return new PlanarImage(op.filter(image, null).getSubimage(0, 0,
                        Math.round(image.getWidth() * x), Math.round(image.getHeight() * y)));
            }
            if (opName.equalsIgnoreCase("encode"))
            {
                OutputStream out = (OutputStream)args.getObjectParameter(0);
                String format = (String)args.getObjectParameter(1);
                Object param = args.getNumParameters() > 2 ? args.getObjectParameter(2) : null;
                if (format.equalsIgnoreCase("jpeg"))
                    encodeJPEG(source, out, param);
                else if (!ImageIO.write(source, format, out))
                    throw new IllegalArgumentException("No encoder for " + format);
                // JAI gives back a RenderedOp for "encode"; this gives null.
                return null;
            }
            throw new IllegalArgumentException("Unknown operation " + opName);
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static void encodeJPEG(RenderedImage image, OutputStream out, Object param) throws IOException
    {
        if (image.getColorModel().hasAlpha())
        {
            // the JPEG writer refuses an image with alpha: drop it
            BufferedImage argb = (BufferedImage)image;
            int w = argb.getWidth();
            int h = argb.getHeight();
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            rgb.setRGB(0, 0, w, h, argb.getRGB(0, 0, w, h, null, 0, w), 0, w);
            image = rgb;
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        if (param instanceof JPEGEncodeParam)
        {
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(((JPEGEncodeParam)param).getQuality());
        }
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        writer.write(null, new IIOImage(image, null, null), writeParam);
        ios.close();
        writer.dispose();
    }
}
