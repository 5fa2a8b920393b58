package org.elmetor.utilities;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;

import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;

/**
 * Utility methods that deal with image conversion, scaling, etc etc etc.
 *
 */
public class AdvImageUtil
{
    /**
     * Converts the specified image byte array into the specified extension.
     * 
     * At this point, all image format is based on the unique extension. (ie:
     * jpg and jpeg are the same throughout the system). The extension is
     * compared case-insensitively. It does not base anything on the mime type.
     * 
     * An unknown target format yields an empty byte array.
     * 
     * @param toFormat
     *            The desired file extension.
     * @param imgBytes
     *            The byte array of the image.
     * @return The byte array of the converted image.
     * @throws Exception
     *             If anything fails.
     */
    public static byte[] convertTo(String toFormat, byte[] imgBytes) throws Exception, Error
    {
        // Every public method here logs the failure to stdout and rethrows the same Exception or
        // Error.
        byte[] retVal = null;

        try
        {
            ByteArraySeekableStream bass = new ByteArraySeekableStream(imgBytes);
            PlanarImage image = JAI.create("stream", bass);

            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // An extension other than jpg, jpeg, png, tif or tiff runs no encoder, so os stays
            // empty and an empty array is returned.
            if ((toFormat.equalsIgnoreCase("jpg")) || (toFormat.equalsIgnoreCase("jpeg")))
            {
                JPEGEncodeParam encodeParam = new JPEGEncodeParam();
                // JPEG quality is on a 0 to 1 scale, so 0.9 trades a little size for high
                // fidelity.
                encodeParam.setQuality(0.9f);

                ParameterBlock pb = new ParameterBlock();
                pb.addSource(image);
                pb.add(os);
                pb.add("JPEG");
                pb.add(encodeParam);

                JAI.create("encode", pb, null);
            } else if (toFormat.equalsIgnoreCase("png"))
            {
                // PNG parameters come from the decoded image itself, so its colour model and bit
                // depth decide the PNG flavour.
                PNGEncodeParam encodeParam = PNGEncodeParam.getDefaultEncodeParam(image);                

                ParameterBlock pb = new ParameterBlock();
                pb.addSource(image);
                pb.add(os);
                pb.add("PNG");
                pb.add(encodeParam);

                JAI.create("encode", pb, null);
            } else if ((toFormat.equalsIgnoreCase("tif")) || (toFormat.equalsIgnoreCase("tiff")))
            {
                TIFFEncodeParam encodeParam = new TIFFEncodeParam();                

                ParameterBlock pb = new ParameterBlock();
                pb.addSource(image);
                pb.add(os);
                pb.add("TIFF");
                pb.add(encodeParam);

                JAI.create("encode", pb, null);
            }
            retVal = os.toByteArray();
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.convertTo: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.convertTo: " + e.getMessage());
            throw e;
        }
        
        return retVal;
    }

    /**
     * Looks at image data to determine image type.
     * 
     * Throws an exception if no decoder recognizes the data.
     * 
     * @param imgBytes
     *            The image data as byte[]
     * @return The file extensions with the following restrictions: If jpeg,
     *         will return jpg. If tiff, will return tif.
     * @throws Exception
     *             When operation fails.
     */
    public static String getFileType(byte[] imgBytes) throws Exception, Error
    {
        // On a normal return this always holds a decoder name, never the initial empty string.
        String retVal = "";

        try
        {
            ByteArraySeekableStream bass = new ByteArraySeekableStream(imgBytes);
            String[] sl = ImageCodec.getDecoderNames(bass);
            // If no decoder recognises the data, the array is empty and indexing it throws, which
            // is how unknown data becomes an exception. If several decoders match, the first name
            // wins.
            retVal = sl[0];

            // make common images fit into our extension scheme.
            if (retVal.equalsIgnoreCase("jpeg"))
                retVal = "jpg";
            else if (retVal.equalsIgnoreCase("tiff"))
                retVal = "tif";
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.getFileType: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.getFileType: " + e.getMessage());
            throw e;
        }
        
        return retVal;
    }

    /**
     * Gets the height of the image data in the specified byte[]
     * 
     * @param imgBytes
     *            The image as a byte[]
     * @return The height of the image.
     * @throws Exception
     */
    public static int getHeight(byte[] imgBytes) throws Exception, Error
    {
        int height = 0;
        
        try
        {
            ByteArraySeekableStream bass = new ByteArraySeekableStream(imgBytes);
            PlanarImage image = JAI.create("stream", bass);
            // getHeight and getWidth each build their own image from the bytes, so needing both
            // costs two separate stream setups.
            height = image.getHeight();
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.getHeight: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.getHeight: " + e.getMessage());
            throw e;
        }
        
        return height;
    }

    /**
     * Gets the width of the image data in the specified byte[]
     * 
     * @param imgBytes
     *            The image data as a byte[]
     * @return The width of the image.
     * @throws Exception
     */
    public static int getWidth(byte[] imgBytes) throws Exception, Error
    {
        int width = 0;
        
        try
        {
            ByteArraySeekableStream bass = new ByteArraySeekableStream(imgBytes);
            PlanarImage image = JAI.create("stream", bass);
            width = image.getWidth();
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.getWidth: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.getWidth: " + e.getMessage());
            throw e;
        }
        
        return width;
    }

    /**
     * Resizes an image based on the specified dimension.
     * 
     * @param x
     *            The x value of the new size.
     * @param y
     *            The y value of the new size.
     * @param imgBytes
     *            The image data as byte[]
     * @return The scaled image as a JPEG byte[].
     * @throws Exception
     */
    public static byte[] scaleTo(int x, int y, byte[] imgBytes) throws Exception, Error
    {
        byte[] b = null;

        try
        {
            // TODO: we could probably store the PlanarImage in memory w/ the
            // key being the byte[] and throw it away after it remains
            // unaccessed for a certain cycle.
            // TODO: this would perform well, but could waste RAM.

            ByteArraySeekableStream bass = new ByteArraySeekableStream(imgBytes);
            PlanarImage image = JAI.create("stream", bass);
            Integer Ix = new Integer(x);
            Integer Iy = new Integer(y);
            Integer width = new Integer(image.getWidth());
            Integer height = new Integer(image.getHeight());
            // The two factors are independent, so the aspect ratio is not kept. For example,
            // 1000x500 to 640x480 gives 0.64 and 0.96.
            float scaleX = Ix.floatValue() / width.floatValue();
            float scaleY = Iy.floatValue() / height.floatValue();
            // The two-factor scale uses bicubic interpolation.
            b = scale(scaleX, scaleY, image);
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.scaleTo: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.scaleTo: " + e.getMessage());
            throw e;
        }
        
        return b;
    }

    /**
     * Resizes an image keeping its aspect ratio: landscape images are scaled
     * to the given width, all others to the given height. Uses scaleX and
     * scaleY to accomplish this task.
     * 
     * @param width
     *            The target width for landscape images.
     * @param height
     *            The target height for other images.
     * @param imgBytes
     *            The image as a byte[]
     * @return The scaled image as a JPEG byte[].
     * @throws Exception
     */
    public static byte[] scaleToFit(int width, int height, byte[] imgBytes) throws Exception, Error
    {
        try
        {

            ByteArraySeekableStream bass = new ByteArraySeekableStream(imgBytes);
            PlanarImage image = JAI.create("stream", bass);

            // Square images take the height branch. Only one bound is applied: 1200x800 becomes
            // about 640x427, and 600x900 becomes 320x480, but 2000x1900 becomes 640x608, taller
            // than 480.
            if (image.getWidth() > image.getHeight())
                return scaleX(width, image);
            else
                return scaleY(height, image);
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.scaleToFit: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.scaleToFit: " + e.getMessage());
            throw e;
        }
    }
    
    /**
     * Takes a RenderedImage and creates a JPEG byte[] of it.
     * 
     * @param image
     *            The RenderedImage to use.
     * @return The byte[] of the image data.
     */
    public static byte[] makeImageByteArrayFromRenderedImage(
            RenderedImage image) throws Exception, Error
    {
        byte[] b = null;
        
        try
        {
            ByteArrayOutputStream retstream = new ByteArrayOutputStream();
            // The output is always JPEG, whatever format the source image was.
            JAI.create("encode", image, retstream, "jpeg");
            b = retstream.toByteArray();
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.makeImageByteArrayFromRenderedImage: " + e.getMessage());
            b = null;
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.makeImageByteArrayFromRenderedImage: " + e.getMessage());
            b = null;
            throw e;
        }
        
        return b;
        
    }
    
    /**
     * Wraps the JAI.create function for byte[]'s
     * 
     * @param b Byte array to be converted.
     * @return RenderedImage object generated from the byte[].
     */
    public static RenderedImage convertImageByteArrayToRenderedImage(byte[] b) throws Exception, Error
    {
        RenderedImage retVal = null;
        
        try
        {
            ByteArraySeekableStream input = new ByteArraySeekableStream(b);
            // The returned image reads lazily from this stream, so the byte array must not be
            // changed while the image is still in use.
            retVal = JAI.create("stream", input);
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.convertImageByteArrayToRenderedImage: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.convertImageByteArrayToRenderedImage: " + e.getMessage());
            throw e;
        }
        
        return retVal;
    }
    
    /************************** Private Stuff **********************************/

    /**
     * Scales an image horizontally and vertically.
     * 
     * @param x
     *            The horizontal scale factor.
     * @param y
     *            The vertical scale factor.
     * @param image
     *            The image to scale PlanarImage.
     * @return The scaled image encoded as a JPEG byte[].
     * @throws Exception
     *             If anything fails.
     */
    private static byte[] scale(float x, float y, PlanarImage image) throws Exception, Error
    {
        byte[] b = null;

        try
        {
            ParameterBlock param = new ParameterBlock();
            // INTERP_BICUBIC_2 gives smoother results than the nearest-neighbour interpolation in
            // the single-factor scale, so scaleTo and scaleToFit differ in output quality.
            Interpolation interp = Interpolation.getInstance(Interpolation.INTERP_BICUBIC_2);
            param.addSource(image);
            param.add(x);
            param.add(y);
            // Zero translation keeps the scaled image's origin where the source's was.
            param.add(0.0F);
            param.add(0.0F);
            param.add(interp);
            // Reassigning the parameter only rebinds the local name. The caller's image is
            // unchanged.
            image = JAI.create("scale", param);
            ByteArrayOutputStream retstream = new ByteArrayOutputStream();
            JAI.create("encode", image, retstream, "jpeg");
            b = retstream.toByteArray();

        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.scale: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.scale: " + e.getMessage());
            throw e;
        }
        
        return b;
    }
    
    /**
     * Resizes image by the specified amount.
     * 
     * @param amount
     *            The scale factor
     * @param image
     *            The PlanarImage to be rescaled.
     * @return The scaled image encoded as a JPEG byte[].
     * @throws Exception
     *             If anything fails.
     */
    private static byte[] scale(float amount, PlanarImage image) throws Exception, Error
    {        
        byte[] b = null;

        try
        {
            ParameterBlockJAI pb = new ParameterBlockJAI("scale");
            pb.addSource(image);
            pb.setParameter("xScale", amount);
            pb.setParameter("yScale", amount);
            pb.setParameter("xTrans", 0.0F);
            pb.setParameter("yTrans", 0.0F);
            // Nearest-neighbour interpolation is fast but gives blocky results, most visibly when
            // enlarging.
            pb.setParameter("interpolation", new InterpolationNearest());
            image = JAI.create("scale", pb, null);

            // convert back to byte[]
            ByteArrayOutputStream retstream = new ByteArrayOutputStream();
            JAI.create("encode", image, retstream, "jpeg");
            b = retstream.toByteArray();
            
        } catch (Exception e)
        {
            System.out.println("Exception in AdvImageUtil.scale: " + e.getMessage());
            throw e;
        } catch (Error e)
        {
            System.out.println("Error in AdvImageUtil.scale: " + e.getMessage());
            throw e;
        }

        return b;
    }

    /**
     * Resizes an image to fit within a certain width.
     * 
     * @param width -
     *            the width to fit in the image into.
     * @param image -
     *            The image to fit.
     * @return The scaled image as a byte[].
     * @throws Exception
     *             If anything fails.
     */
    private static byte[] scaleX(float width, PlanarImage image) throws Exception, Error
    {
        // width is a float, so this is floating-point division. With int operands, any downscale
        // such as 640 / 1200 would truncate to 0 instead of about 0.533.
        float scaleFactor = width / image.getWidth();
        return scale(scaleFactor, image);
    }

    /**
     * Resizes an image to fit within a certain height.
     * 
     * @param height -
     *            the height to contrain the image to.
     * @param image -
     *            The image to fit.
     * @return The scaled image as a byte[].
     * @throws Exception
     *             If anything fails.
     */
    private static byte[] scaleY(float height, PlanarImage image) throws Exception, Error
    {
        // Floating-point division as in scaleX: 480 / 900 gives about 0.533, so a 600x900 image
        // becomes 320x480.
        float scaleFactor = height / image.getHeight();
        return scale(scaleFactor, image);
    }

}
