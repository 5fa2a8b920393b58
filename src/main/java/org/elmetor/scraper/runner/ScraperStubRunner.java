/*
 * Command-line tool that scrapes one article and saves its images and captions under
 * ./scraperOutput/. It checks the two arguments and picks a scraper by journal number. It then
 * resolves the URL's redirect and scrapes the result. Each image is saved twice, once as the
 * original bytes and once as a JPEG scaled by AdvImageUtil.scaleToFit. Last, all captions go into
 * one UTF-8 text file. Any Exception or Error inside the try block is printed by message only and
 * ends the run.
 */
package org.elmetor.scraper.runner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.elmetor.scraper.BasicScraper;
import org.elmetor.scraper.Scraper_CurrBio_DevCell_Cell;
import org.elmetor.scraper.Scraper_DevDyn;
import org.elmetor.scraper.Scraper_Development;
import org.elmetor.scraper.Scraper_JCellBio;
import org.elmetor.scraper.Scraper_MechDev_DevBio;
import org.elmetor.scraper.Scraper_PNAS;
import org.elmetor.scraper.data.ScrapedData;
import org.elmetor.scraper.data.ScrapedImage;
import org.elmetor.utilities.AdvImageUtil;

/**
 * Really basic runner.  Prints output to ./scraperOutput/
 *
 */
public class ScraperStubRunner
{
    static private class STRINGS
    {
        static private String usage = "Usage: run [url] [journal_type]\n" +
                                      "\t ==Journal Types== \n" +
                                      "\t 1: Current Biology, Developmental Cell, Cell \n" +
                                      "\t 2: Developmental Dynamics \n" +
                                      "\t 3: Development \n" +
                                      "\t 4: Mechanisms of Development, Developmental Biology \n" +
                                      "\t 5: Proceedings of the National Academy of Sciences \n" +
                                      "\t 6: Journal of Cell Biology \n";
    }


    public static void main(String[] args)
    {
        if (args.length<2 ||
            args[0]==null ||
            args[1]==null)
        {
            System.out.println(STRINGS.usage);
            return;
        }
        
        String url = args[0];
        // This parse runs before the try block, so a non-numeric journal type escapes main as a
        // NumberFormatException instead of printing the usage text.
        int scraperType = Integer.parseInt(args[1]);
        BasicScraper scraper=null;
        // The numbers 1 to 6 match the usage text; any other value returns early, so scraper is
        // never null past this switch.
        switch(scraperType)
        {
        case 1:
            scraper = new Scraper_CurrBio_DevCell_Cell();
            break;
        case 2:
            scraper = new Scraper_DevDyn();
            break;
        case 3:
            scraper = new Scraper_Development();
            break;
        case 4:
            scraper = new Scraper_MechDev_DevBio();
            break;
        case 5:
            scraper = new Scraper_PNAS();
            break;
        case 6:
            scraper = new Scraper_JCellBio();
            break;
        default:
            System.out.println(STRINGS.usage);
            return;
        }

        System.out.println("Scraper initialized.");

        try
        {
            String redirectedURL = scraper.getRedirURL(url);
            ScrapedData results = scraper.scrape(redirectedURL);
            System.out.println(results.getNumberScraped() + " images have been scraped from this article.");
            String captions = "";
            // The bound is the reported count, not the array length.
            for (int i=0; i<results.getNumberScraped(); i++)
            {
                System.out.println("Processing image: " + (i+1));
                ScrapedImage si = results.getScrapedData()[i];
               
                byte[] b = si.getByteImg();
                // The original bytes are written unchanged, so a file named .jpg may hold another
                // format; file names start at 0 while progress messages start at 1.
                File fi = new File("./scraperOutput/" + i + ".jpg");
                // The ./scraperOutput directory must already exist, or this throws
                // FileNotFoundException, which the catch below reports.
                FileOutputStream fos = new FileOutputStream(fi);
                fos.write(b);
                fos.close();
                
                // Landscape images are scaled to width 640 and all others to height 480, keeping
                // the ratio; e.g. 1280x960 gets factor 0.5 (640x480), and 600x900 gets 480/900
                // (320x480).
                b = AdvImageUtil.scaleToFit(640, 480, b);
                
                
                File fis = new File("./scraperOutput/" + i + "_small.jpg");
                FileOutputStream foss = new FileOutputStream(fis);
                foss.write(b);    
                foss.close();
                
                captions = captions + "Caption " + (i+1) + "\n" + si.getCaption() + "\n\n";
            }
            
            File ft = new File("./scraperOutput/captions.txt");
            // Captions are written only after every image succeeds, so a failure partway leaves
            // images but no captions file.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ft), "UTF8"));
            out.write(captions);
            out.close();

            System.out.println("Scraping completed");
        } catch (Exception e)
        {
            System.out.println(e.getMessage());
        } catch (Error e)
        {
            System.out.println(e.getMessage());
        }
    }
}
