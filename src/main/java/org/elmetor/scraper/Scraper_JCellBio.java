package org.elmetor.scraper;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.elmetor.scraper.data.ScrapedData;
import org.elmetor.scraper.data.ScrapedImage;
import org.elmetor.utilities.StringUtil;

/**
 * Scrapes one figure per request, asking for url + "/FIG" + n for n = 1, 2, ... until a page lacks
 * the caption marker. Each figure gets its caption, its image bytes and the name FIGURE_TEXT + n.
 */
public class Scraper_JCellBio extends BasicScraper
{
    private static String IMAGEIDENT = "<A HREF=\"/content";  // Identifier for start of image string

    private static String FIGURE_CAPTION_START = "<BR CLEAR=left>";
    private static String FIGURE_CAPTION_END = "<P>";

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
            // ended up. The body is never read.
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
        	// Get root of url
        	String baseUrl = url.substring(0, url.indexOf(".org") + 5);  // have to jump ahead of .org plus / delimiter

        	// Figures must be numbered without gaps, because the first FIG page with no caption
        	// marker ends the list.
        	while (moreImages == true)
        	{
            	// Append "/FIG" + figure name to access caption text and image
            	String fullUrl = url + "/FIG" + imageNumber;
            	data = this.getData(fullUrl);
                String bodyText = new String(data, UTF8);
            	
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
            	String caption = (searchEnd < 0) ? "Malformed caption detected." : bodyText.substring(searchStart, searchEnd);
            	caption = StringUtil.removeDuplicateWhitespace(caption);
            	// This must run before stripHTMLTags, since it reads the file names inside the
            	// "/math/" image tags that stripping would remove.
            	caption = parseGreekCharacterImages(caption);
            	caption = StringUtil.stripHTMLTags(caption);
				caption = StringUtil.unescapeHTML(caption);
				
				// Now get the image - make sure to skip past the length of the image identifier
				// so that the start point will be on the desired location
            	String imgUrl = bodyText.substring(bodyText.indexOf(IMAGEIDENT) + 10, (bodyText.indexOf(".jpeg", bodyText.indexOf(IMAGEIDENT)) + 5));
            	// The +10 skips the 10 characters of <A HREF="/ and keeps "content", and baseUrl
            	// already ends in ".org/", so the join has a single slash. For example, a link
            	// "/content/x/F1.jpeg" becomes baseUrl + "content/x/F1.jpeg". The +5 keeps the
            	// ".jpeg" extension.
            	imgUrl = baseUrl + imgUrl;            	
            	data = this.getData(imgUrl);
            	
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
	
    /**
     * Replaces each tag holding "/math/" with its image file name between spaces, so <img
     * src="/math/alpha.gif"> becomes " alpha ". A tag with no name before ".gif" is dropped. Text
     * where "/math/" is absent or appears only at index 0 comes back unchanged.
     */
    private String parseGreekCharacterImages(String text)
    {
    	String retVal = "";
    	String firstHalf = null;
    	String secondHalf = null;
    	String searchString = "/math/";

        int start = 0;
    	int end = 0;
    	int startWord = 0;
    	int endWord = 0;
    	
    	if (text.indexOf(searchString) > 0)
    	{
		    // Find where each image string begins and ends	    	
	    	while (text.indexOf(searchString) > 0)
	    	{
	    	  	start = text.indexOf(searchString);
	    		if (start > 0)
	    		{
	    			// end moves one past the first ">" after the match, and start moves back to
	    			// the "<" that opens that tag, so start..end spans the whole tag.
	    			end = text.indexOf(">", start);
	    			// Bound start to nearest "<" from end marker
	    			start = text.lastIndexOf("<", end);
	    			++end;  // jump past ">"
	    		}

		    	// If beginning and end of image string are set...
				if (end > start)
		    	{
		    		// Get image tag for current iteration
					String temp = text.substring(start, end);
					
					// Find word, bounded by / and .gif
					endWord = temp.indexOf(".gif");
					// startWord lands just after the last "/" before ".gif", which leaves only the
					// bare file name.
					startWord = temp.lastIndexOf("/", endWord) + 1;  // jump past "/" delim
					
					// Make sure we have something
					if (endWord > startWord) 
					{
						String word = temp.substring(startWord, endWord);
						if (word.length() > 0) 
						{
							// Get string up to next occurrence of image string
							firstHalf = text.substring(0, start);
							
							// Get string after to end of image string
							secondHalf = text.substring(end, text.length());
	
							// Now add partials back together with word in middle
							text = firstHalf + " " + word + " " + secondHalf;
							
					    	// Reset helper variables
							start = 0;
							// Each pass removes the tag it matched, so the loop ends once no
							// "/math/" remains past index 0.
							end = 0;
							startWord = 0;
							endWord = 0;
						}
					}
					else
					{
						// No word in the image name, so drop the tag as stripHTMLTags would
						text = text.substring(0, start) + text.substring(end, text.length());
					}
					
		    	}
	    	}		    	
		}
    		    	
    	retVal = text;
    	
        return retVal;
    }

}
