/*
 * Runs ScraperStubRunner.main end to end for journal types 1 to 6 and for bad arguments, against
 * JournalSite on a free local port. Each test captures what main prints, then checks the files
 * written under scraperOutput/ against the served images. Full copies must match byte for byte,
 * small copies must be JPEGs fitted to 640 wide or 480 high, and captions.txt must hold numbered
 * blocks. The site is started once and shared by every test, so no test may stop it.
 */
package org.elmetor.scraper.runner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import journals.JournalSite;

import org.elmetor.utilities.AdvImageUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Each journal type scraped end to end, against the journals' stand-in site.
 */
public class ScraperStubRunnerTest
{
    /**
     * Every bad call must print this first, since the check uses startsWith.
     */
    private static final String USAGE = "Usage: run [url] [journal_type]";

    private static HttpServer site;
    private static String base;

    @BeforeClass
    public static void startSite() throws Exception
    {
        // Port 0 lets the system choose a free port, which is then read back from the bound
        // address.
        site = JournalSite.start(0);
        base = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        // The results are read from this folder, relative to the working directory; mkdirs does
        // nothing if it already exists.
        new File("scraperOutput").mkdirs();
    }

    @AfterClass
    public static void stopSite()
    {
        site.stop(0);
    }

    private static String run(String... args)
    {
        // System.out is swapped for an in-memory stream that flushes on each write, and the
        // finally block restores it even when main throws, so later tests don't print into a stale
        // buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            ScraperStubRunner.main(args);
        } finally
        {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static byte[] read(String path) throws Exception
    {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Scrapes the article and checks the images written against those served,
     * their small copies, and the captions.
     */
    private static void scrape(String article, int type, String[] images, String... captions) throws Exception
    {
        String printed = run(base + article, Integer.toString(type));
        // The whole printed text is the failure message; with two images the output must contain
        // "2 images have been scraped".
        assertTrue(printed, printed.contains(images.length + " images have been scraped")
                && printed.contains("Scraping completed"));
        String expected = "";
        for (int i = 0; i < images.length; i++)
        {
            byte[] served = read("stubs/journals/" + images[i]);
            // Image i is saved as i.jpg whatever the served name, so nfig002 is compared with
            // 1.jpg, and its bytes must be the served ones unchanged.
            assertArrayEquals(images[i], served, read("scraperOutput/" + i + ".jpg"));
            byte[] small = read("scraperOutput/" + i + "_small.jpg");
            assertEquals("jpg", AdvImageUtil.getFileType(small));
            // Landscape images must be 640 wide and all others 480 high, squares included; an
            // 800x600 original needs a small copy 640 wide.
            if (AdvImageUtil.getWidth(served) > AdvImageUtil.getHeight(served))
                assertEquals(640, AdvImageUtil.getWidth(small));
            else
                assertEquals(480, AdvImageUtil.getHeight(small));
            // With captions A and B the file must read "Caption 1\nA\n\nCaption 2\nB\n\n". It is
            // decoded as UTF-8, which the β caption below depends on.
            expected += "Caption " + (i + 1) + "\n" + captions[i] + "\n\n";
        }
        assertEquals(expected, new String(read("scraperOutput/captions.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void scrapesCellFamily() throws Exception
    {
        scrape("cell/retrieve/pii/S0092867407", 1,
                new String[] {"cell/sciencedirect.com/images/B6WSN-fig1.jpg", "cell/sciencedirect.com/images/B6WSN-fig2.jpg"},
                "Figure 1. Notch & Delta signalling in the limb bud.", "Figure 2. Model of Hes1 oscillation.");
    }

    /**
     * The test fails if it runs longer than 20000 ms.
     */
    @Test(timeout = 20000)
    public void scrapesDevelopmentalDynamics() throws Exception
    {
        String dir = "devdyn/cgi-bin/fulltext/112233/";
        // For the third figure the expected caption is the text "Malformed caption detected.", not
        // a figure caption.
        scrape("devdyn/journal/112233/ABSTRACT", 2,
                new String[] {dir + "mfig001", dir + "nfig002", dir + "mfig003"},
                "Figure 1. Expression of Wnt5a & Fgf8 in the limb bud.", "Figure 2. The beta -catenin domain.",
                "Malformed caption detected.");
    }

    @Test
    public void scrapesDevelopment() throws Exception
    {
        String dir = "development/content/vol134/issue5/images/large/";
        scrape("development/cgi/content/full/134/5/987", 3,
                new String[] {dir + "DEV987F1.jpeg", dir + "DEV987F2.jpeg"},
                "Fig. 1. Somite boundaries & Mesp2 expression.", "Fig. 2. Segmentation clock genes.");
    }

    @Test
    public void scrapesMechanismsOfDevelopmentAndDevelopmentalBiology() throws Exception
    {
        scrape("devbio/science?_ob=ArticleURL&_udi=B6WDG", 4,
                new String[] {"devbio/cache/B6WDG-fig1.jpg", "devbio/cache/B6WDG-fig2.jpg"},
                "Fig. 1. Sox10 & Foxd3 in migrating neural crest.", "Fig. 2. Crest streams at stage 18 \u03b2.");
    }

    @Test
    public void scrapesPNAS() throws Exception
    {
        scrape("pnas/content/105/12/4567.long", 5,
                new String[] {"pnas/content/105/12/4567/F1.large.jpg", "pnas/content/105/12/4567/F2.large.jpg"},
                "Fig. 1. Hoxa13 expression in the digits.", "Fig. 2. Axial skeleton of mutants.");
    }

    @Test(timeout = 20000)
    public void scrapesJournalOfCellBiology() throws Exception
    {
        String dir = "jcb/www.jcb.org/content/vol170/issue1/images/large/";
        // The expected caption keeps the two spaces after "Figure 1." exactly.
        scrape("jcb/www.jcb.org/cgi/content/full/170/1/23", 6,
                new String[] {dir + "jcb23f1.jpeg", dir + "jcb23f2.jpeg"},
                "Figure 1.  alpha -Tubulin & dynein at the cortex.", "Figure 2. Spindle angles.");
    }

    @Test
    public void printsUsageOnMissingArgumentsOrAnUnknownType()
    {
        // The first call gives only a URL; the second gives type 7, which lies outside 1 to 6.
        assertTrue(run(base).startsWith(USAGE));
        assertTrue(run(base, "7").startsWith(USAGE));
    }
}
