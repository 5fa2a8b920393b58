package org.elmetor.scraper;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.elmetor.scraper.data.ScrapedData;
import org.elmetor.scraper.data.ScrapedImage;
import org.elmetor.utilities.StringUtil;

/**
 * Loads the article page once and follows each "image=fig" + n link to its figure page. From that
 * page it takes the image URL containing "cache" and the caption starting "Fig. " + n.
 */
public class Scraper_MechDev_DevBio extends BasicScraper {

    private static String MARKER = "image=fig"; // Beginning text for figures
    private static String FIGCAP = "Fig. ";    // Beginning text for figure captions
    /**
     * baseUrl is the url up to, but not including, this marker, and each figure link is appended
     * to it.
     */
    private static String SCIENCE_TEXT = "science?"; // Use this string as a marker in the base url, we don't care what's after it
    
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
            httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
            httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
            httpclient.getParams().setParameter(SINGLE_COOKIE_HEADER, new Boolean(true));

            GetMethod httpget = new GetMethod(url);
            httpclient.executeMethod(httpget);
            // GetMethod follows redirects, so the URI read after execution is the address finally
            // reached.
            retVal = httpget.getURI().toString();
			httpget.releaseConnection();
        }
        catch (Exception e)
        {
            System.out.println("Exception in Scraper_MechDev_DevBio.getRedirURL: " + e.getMessage());
            throw e;
        }
        catch (Error e)
        {
        	System.out.println("Error in Scraper_MechDev_DevBio.getRedirURL: " + e.getMessage());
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
    	String parsedText = null;
    	byte[] data = null;
    	ArrayList<ScrapedImage> images = new ArrayList<ScrapedImage>();

        try
        {
        	// Get root of url
        	searchStart = url.indexOf(SCIENCE_TEXT);
        	String baseUrl = url.substring(0, searchStart);

        	data = this.getData(url);
            // This page is searched only for figure links. Each figure page below is decoded as
            // UTF8.
            String bodyText = new String(data);

            while (moreImages == true)
        	{
            	// Numbering starts at 1 and the first missing number ends the loop, so a gap hides
            	// every later figure.
            	searchStart = bodyText.indexOf(MARKER + imageNumber);
            	if (searchStart < 0) // Check to see if there are anymore images
            	{
            		moreImages = false;
            		break;
            	}
            	searchEnd = bodyText.indexOf(QUOTE, searchStart);
            	
            	parsedText = bodyText.substring(0, searchEnd);
            	// The +2 drops the opening quote and the character after it. The rest, up to the
            	// closing quote, is appended straight to baseUrl.
            	parsedText = parsedText.substring(parsedText.lastIndexOf(QUOTE) + 2, parsedText.length()); // +2 so we don't get quote
            	
            	String fullUrl = baseUrl + parsedText;
            	data = this.getData(fullUrl);
                // The image URL is the first quoted value containing "cache". The page is cut at
                // the quote after "cache", then taken from the quote before it.
                parsedText = new String(data, UTF8);
            	
            	// Find the beginning of the image identifier
                searchStart = parsedText.indexOf("cache");

                // Find where it ends
                searchEnd = parsedText.indexOf(QUOTE, searchStart);
            	
                // Cut the string down to that portion that is just before the quote and contains the image type identifier
                String imageUrl = parsedText.substring(0, searchEnd);
                
                // Find the beginning of the image url
                searchStart = imageUrl.lastIndexOf(QUOTE) + 1;
                
                // Cut the string down to the string from the beginning of the url to the end 
                // and voila, we have our image url
                imageUrl = imageUrl.substring(searchStart, imageUrl.length());
                
                // Get the image data
    	    	data = this.getData(imageUrl);
    	    	ScrapedImage image = new ScrapedImage();
        		image.setByteImg(data);
        		
        		// Find the beginning of the figure caption
        		searchStart = parsedText.indexOf(FIGCAP + imageNumber);

        		// Find the end of the caption
        	    searchEnd = parsedText.indexOf("<br>", searchStart);
        	    // The image URL must be extracted first, because from here parsedText ends at the
        	    // first "<br>" after the caption start and no longer holds the whole page. If
        	    // "Fig. " + n is absent, the placeholder caption is used.
        	    parsedText = parsedText.substring(0, searchEnd);
        	    
        	    // Rid ourselves of leading garbage
        	    parsedText = (searchStart < 0) ? "Malformed caption detected." : parsedText.substring(searchStart, parsedText.length());
        	    
        	    // Extract caption and do some cleanup on it
            	parsedText = StringUtil.removeDuplicateWhitespace(parsedText);
            	parsedText = StringUtil.stripHTMLTags(parsedText);
            	parsedText = StringUtil.unescapeHTML(parsedText);
            	
            	image.setCaption(parsedText);         
            	image.setRefName(FIGURE_TEXT + Integer.toString(imageNumber));
            	images.add(image);
                
            	data = null;
            	
            	imageNumber++;
            	
                // Now we've got our image and caption, let's reset the search start and move on to looking for more images
                searchStart = bodyText.indexOf(MARKER + imageNumber);
            	// This checks the next number ahead, and the top of the loop repeats the same
            	// test.
            	if (searchStart < 0) // Check to see if there are anymore image markers
            		moreImages = false;
            		
        	}
            
            // Get list of assets to return
			ScrapedImage[] scrapedImages = new ScrapedImage[images.size()];
			images.toArray(scrapedImages);
			retVal.setScrapedData(scrapedImages);
            retVal.setNumberScraped(images.size());
		}
        catch (Exception e)
        {
            System.out.println("Exception in Scraper_MechDev_DevBio.scrape: " + e.getMessage());
            throw e;
        }
        catch (Error e)
        {
        	System.out.println("Error in Scraper_MechDev_DevBio.scrape: " + e.getMessage());
        	throw e;
        }

        return retVal;
    }
	
}
