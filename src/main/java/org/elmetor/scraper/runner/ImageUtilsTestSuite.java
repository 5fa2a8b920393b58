/*
 * Builds a JUnit suite holding one ImageUtilsTest instance, constructed with the name
 * test_TIF_PNG.
 */
package org.elmetor.scraper.runner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ImageUtilsTestSuite
{
    public static Test suite()
    {
        TestSuite suite = new TestSuite("Test for org.elmetor.scraper.ImageUtilsTest");
        //$JUnit-BEGIN$
        suite.addTest(new ImageUtilsTest("test_TIF_PNG"));
        //$JUnit-END$
        return suite;
    }
}
