/*
 * Unit tests of AdvImageUtil's format conversion, type detection, scaling and RenderedImage round
 * trip. They use PNGs drawn in memory and check each result's format name and size through
 * AdvImageUtil's own getters.
 */
package org.elmetor.utilities;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class AdvImageUtilTest
{
    private static byte[] png(int width, int height) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // TYPE_INT_ARGB gives the source an alpha channel, which the JPEG results below must cope
        // with.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static void assertImage(String type, int width, int height, byte[] img) throws Exception
    {
        assertEquals(type, AdvImageUtil.getFileType(img));
        assertEquals(width, AdvImageUtil.getWidth(img));
        assertEquals(height, AdvImageUtil.getHeight(img));
    }

    @Test
    public void convertToChangesTheFormatAndKeepsTheSize() throws Exception
    {
        byte[] img = png(40, 30);
        // Each step converts the previous result, png to tif to jpg to png, so a wrong type or
        // size at any step fails right there.
        for (String format : new String[] {"tif", "jpg", "png"})
        {
            img = AdvImageUtil.convertTo(format, img);
            assertImage(format, 40, 30, img);
        }
    }

    @Test
    public void convertToAnUnknownFormatGivesAnEmptyArray() throws Exception
    {
        // An unhandled format name must yield an empty array rather than throw.
        assertEquals(0, AdvImageUtil.convertTo("bmp", png(40, 30)).length);
    }

    @Test(expected = Exception.class)
    public void getFileTypeThrowsOnUnreadableBytes() throws Exception
    {
        // Any Exception subtype passes, such as one thrown for bytes like an HTML error page.
        AdvImageUtil.getFileType("<html>not an image</html>".getBytes());
    }

    @Test
    public void scaleToGivesAJpegOfTheSize() throws Exception
    {
        // The 40x30 source is stretched to exactly 100x50 without keeping its aspect ratio, and
        // the result is a JPEG.
        assertImage("jpg", 100, 50, AdvImageUtil.scaleTo(100, 50, png(40, 30)));
    }

    @Test
    public void scaleToFitFitsLandscapeToTheWidthAndOthersToTheHeight() throws Exception
    {
        // For 200x100 the width fills 640, a factor of 3.2, giving a height of 320; for 100x200
        // the height fills 480, a factor of 2.4, giving a width of 240.
        assertImage("jpg", 640, 320, AdvImageUtil.scaleToFit(640, 480, png(200, 100)));
        assertImage("jpg", 240, 480, AdvImageUtil.scaleToFit(640, 480, png(100, 200)));
    }

    @Test
    public void renderedImageRoundTripGivesAJpeg() throws Exception
    {
        RenderedImage image = AdvImageUtil.convertImageByteArrayToRenderedImage(png(40, 30));
        // The result comes back as a JPEG even though the source was a PNG.
        assertImage("jpg", 40, 30, AdvImageUtil.makeImageByteArrayFromRenderedImage(image));
    }
}
