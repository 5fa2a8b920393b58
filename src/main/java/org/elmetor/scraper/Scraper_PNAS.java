package org.elmetor.scraper;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.elmetor.scraper.data.ScrapedData;
import org.elmetor.scraper.data.ScrapedImage;
import org.elmetor.utilities.StringUtil;

/**
 * Reads the article page once. It pairs the nth "fig-caption" div in page order with the image at
 * baseUrl + "F" + n + ".large.jpg".
 */
public class Scraper_PNAS extends BasicScraper
{
    /**
     * baseUrl is the url cut before ".long", plus "/". For example, a url ending "123.long" gives
     * figure 2 at "123/F2.large.jpg".
     */
    private String BASE = ".long";       // Text at the end of the base url
    private String FIGURE = ".large.jpg";  // Suffix of the figure image url
    private String FIGURE_CAPTION_START = "<div class=\"fig-caption\">";
    private String FIGURE_CAPTION_END = "</div>";

    /*
     * getRedirURL is a method that is used when the stored URL needs to be
     * redirected to the "true" URL.
     */
    public String getRedirURL(String url) throws Exception, Error 
    {
        String retVal = null;
        try
        {
        	// Get rid of any quotes from URL
        	url = StringUtil.convertUrl(url);

            HttpClient httpclient = new HttpClient(); 
            // The 30000 ms limit applies only to opening the connection.
            httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
            httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
            httpclient.getParams().setParameter(SINGLE_COOKIE_HEADER, new Boolean(true));

            GetMethod httpget = new GetMethod(url);
            httpclient.executeMethod(httpget);
            // GetMethod follows redirects, so the URI read after execution is where the request
            // ended up.
            retVal = httpget.getURI().toString();
			httpget.releaseConnection();
        }
        catch (Exception e)
        {
            System.out.println("Exception in Scraper_PNAS.getRedirURL: " + e.getMessage());
            throw e;
        }
        catch (Error e)
        {
        	System.out.println("Error in Scraper_PNAS.getRedirURL: " + e.getMessage());
        	throw e;
        }

        return retVal;
    }
	
    /*
     * scrape is the method that is used to scrape a given URL.  It returns a ScrapedData holding a ScrapedImage
     * for each figure retrieved from scraping the given URL.
     */
    public ScrapedData scrape(String url) throws Exception, Error 
    {
        int imageNumber = 1;
        ScrapedData retVal = new ScrapedData();
        boolean moreImages = true;
        int searchStart = 0;
        int searchEnd = 0;
    	byte[] data = null;
    	ArrayList<ScrapedImage> images = new ArrayList<ScrapedImage>();

        try
        {
        	// Get root of url and truncate it for future use
        	searchStart = url.indexOf(BASE);
        	String baseUrl = url.substring(0, searchStart);
        	baseUrl = baseUrl + "/";  // add the path delimiter

        	data = this.getData(url);
            String bodyText = new String(data, UTF8);

            // Each pass consumes one caption, because bodyText is cut to start at that caption's
            // closing "</div>". The next search then finds the following caption, and the loop
            // stops after the last one.
            while (moreImages == true)
        	{
            	// Find the beginning of the caption text
            	searchStart = bodyText.indexOf(FIGURE_CAPTION_START);
            	if (searchStart < 0) 
				{
            		moreImages = false;
                	break;
				}
            	
            	// Find the end to the caption
            	searchEnd = bodyText.indexOf(FIGURE_CAPTION_END, searchStart);
            	
            	// Extract caption and do some cleanup on it
            	String caption = bodyText.substring(searchStart, searchEnd);
            	caption = StringUtil.removeDuplicateWhitespace(caption);
            	// No unescapeHTML step runs here, so HTML entities stay in the caption.
            	caption = StringUtil.stripHTMLTags(caption);
            	
            	// Drop the text up to the end of this caption
            	bodyText = bodyText.substring(searchEnd, bodyText.length());
            	
            	// Append baseUrl + "F" + image number + "figure" string to create full url
            	String fullUrl = baseUrl + "F" + imageNumber + FIGURE;
            	// The image URL is built from the figure number alone, not read from the page.
            	data = this.getData(fullUrl);
            	
        		ScrapedImage image = new ScrapedImage();
        		image.setByteImg(data);
        		image.setCaption(caption);
        		image.setRefName(FIGURE_TEXT + Integer.toString(imageNumber));
        		images.add(image);
        		
	            imageNumber++;		
        	}	
            
            // Get list of assets to return
			ScrapedImage[] scrapedImages = new ScrapedImage[images.size()];
			images.toArray(scrapedImages);
			retVal.setScrapedData(scrapedImages);
            retVal.setNumberScraped(images.size());
		}
        catch (Exception e)
        {
            System.out.println("Exception in Scraper_PNAS.scrape: " + e.getMessage());
            throw e;
        }
        catch (Error e)
        {
        	System.out.println("Error in Scraper_PNAS.scrape: " + e.getMessage());
        	throw e;
        }

        return retVal;
    }
	
}
