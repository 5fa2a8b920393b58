/*
 * A JUnit 3 check that a TIF built in memory comes back from AdvImageUtil.convertTo as a PNG of
 * the same 40 by 30 size.
 */
package org.elmetor.scraper.runner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

import org.elmetor.utilities.AdvImageUtil;

/**
 * Self-check of AdvImageUtil's TIF to PNG conversion, run by ImageUtilsTestSuite.
 *
 */
public class ImageUtilsTest extends TestCase
{
    /**
     * In JUnit 3 the name picks the test method to run, so a suite can build this case as new
     * ImageUtilsTest("test_TIF_PNG").
     */
    public ImageUtilsTest(String name)
    {
        super(name);
    }

    public void test_TIF_PNG() throws Exception
    {
        ByteArrayOutputStream tif = new ByteArrayOutputStream();
        // ImageIO.write returns false and writes nothing when it finds no TIFF writer, which would
        // leave these bytes empty.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "tif", tif);

        byte[] png = AdvImageUtil.convertTo("png", tif.toByteArray());

        assertEquals("png", AdvImageUtil.getFileType(png));
        assertEquals(40, AdvImageUtil.getWidth(png));
        assertEquals(30, AdvImageUtil.getHeight(png));
    }
}
