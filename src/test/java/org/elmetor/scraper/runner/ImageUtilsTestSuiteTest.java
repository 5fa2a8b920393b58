/*
 * Runs ImageUtilsTestSuite's JUnit 3 suite from JUnit 4 and requires exactly one test run, with no
 * failure or error.
 */
package org.elmetor.scraper.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import junit.framework.TestResult;

import org.junit.Test;

public class ImageUtilsTestSuiteTest
{
    @Test
    public void selfCheckPasses()
    {
        TestResult result = new TestResult();
        ImageUtilsTestSuite.suite().run(result);
        assertEquals(1, result.runCount());
        assertTrue(result.wasSuccessful());
    }
}
