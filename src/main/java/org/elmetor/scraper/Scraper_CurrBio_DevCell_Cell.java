/*
 * Scrapes figures from article pages under the sciencedirect.com/science path. scrape reads the
 * article body, follows each numbered figure link to its figure page, downloads the image named
 * there and cuts the caption from that page. Figures are named Figure1, Figure2 and so on until no
 * link exists for the next number, and relative links are resolved against the part of the article
 * URL before science?.
 */
package org.elmetor.scraper;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.elmetor.scraper.data.ScrapedData;
import org.elmetor.scraper.data.ScrapedImage;
import org.elmetor.utilities.StringUtil;

public class Scraper_CurrBio_DevCell_Cell  extends BasicScraper{
	private static String SCIDIR = "sciencedirect.com/science";   // handles CurrentBiology, DevelopmentalCell, and Cell
	private static String BIGFIGURE = "img src";
	private static String MARKER = "image=fig";
	private static String SCIENCE = "science?";
	
	
	@Override
	public String getRedirURL(String url) throws Exception, Error {
		String retVal = null;
		int start = 0;
		int startUrl = 0;
		int endUrl = 0;
		byte[] b = null;

		try{
			url = StringUtil.convertUrl(url);
			HttpClient httpclient = new HttpClient();
			httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
			httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
			httpclient.getParams().setParameter(SINGLE_COOKIE_HEADER, new Boolean(true));
			
			GetMethod httpget = new GetMethod(url);
			httpclient.executeMethod(httpget);
			
			// This value is kept as the result if a later step throws, since the catch blocks
			// below only log; null is returned if the request itself fails.
			retVal = httpget.getURI().toString();
			
			httpget.releaseConnection();
			
			b = getData(url);
			String bodyText = new String(b);
			start = bodyText.indexOf(SCIDIR);
			
			// The link ends at the first "'); " after the sciencedirect marker, and walking back
			// to the last "http" before that gives its start. Escaped ampersands are then turned
			// back into plain ones.
			endUrl = bodyText.indexOf("');", start);
			
			bodyText = bodyText.substring(0, endUrl);
			startUrl = bodyText.lastIndexOf("http");
			bodyText = bodyText.substring(startUrl, bodyText.length());
			bodyText = bodyText.replaceAll("&amp;", "&");
			
			retVal = bodyText;
		}catch (Exception e){
			System.out.println("Exception in Scraper_CurrBio_DevCell_Cell.getRedirURL: " + e.getMessage());
		}catch (Error e){
			System.out.println("Error in Scraper_CurrBio_DevCell_Cell.getRedirURL: " + e.getMessage());
		}

		return retVal;
	}

	@Override
	public ScrapedData scrape(String url) throws Exception, Error {
		int imageNumber = 1;
		ScrapedData retVal = new ScrapedData();
		boolean moreImages = true;
		int searchStart = 0;
		int searchEnd = 0;
		byte[] b = null;

		ArrayList<ScrapedImage> images = new ArrayList<ScrapedImage>();
		
		try{
			searchStart = url.indexOf(SCIENCE);
			
			String baseUrl = url.substring(0, searchStart);
			
			b = getData(url);
			String bodyText = new String(b, UTF8);
			
			while(moreImages){
				String fullUrl = null;
				String parsedText = null;
				searchStart = bodyText.indexOf(MARKER + imageNumber);
				if(searchStart < 0){
					moreImages = false;
					break;
				}
				// The figure link is the quoted value that holds image=fig plus the number, so the
				// text is cut at its closing quote and then taken back from its opening quote.
				searchEnd = bodyText.indexOf(QUOTE, searchStart);
				
				parsedText = bodyText.substring(0, searchEnd);
				parsedText = parsedText.substring(parsedText.lastIndexOf(QUOTE) + 2, parsedText.length());	// + 2 skips the quote and the character after it
				
				fullUrl = baseUrl + parsedText;
								
				b = getData(fullUrl);
				
				String imagePage = new String(b, UTF8);
				
				// If img src is missing, indexOf gives -1 and the start becomes 8, so the text cut
				// below can contain page markup. The <head> test then takes the image URL instead
				// from the quoted value that ends at the first quote after cache.
				searchStart = imagePage.indexOf(BIGFIGURE);
				searchStart = searchStart + 9;   // skip past img src=" to get to the url segment
				searchEnd = imagePage.indexOf(QUOTE, searchStart);
				
				String imageUrl = imagePage.substring(searchStart, searchEnd);

				// Only relative paths get the base prefixed; a path that already names the site is
				// used as is.
				if(imageUrl.indexOf("sciencedirect") == -1){
					imageUrl = baseUrl + imageUrl;
				}
				
				// Check if really is an HTML page
				if(imageUrl.indexOf("<head>") > 0){
					searchStart = imagePage.indexOf("cache");
					searchEnd = imagePage.indexOf(QUOTE, searchStart);
					imageUrl = imagePage.substring(0, searchEnd);
					searchStart = imageUrl.lastIndexOf(QUOTE) + 1;
					imageUrl = imageUrl.substring(searchStart, imageUrl.length());
				}
				
				b = getData(imageUrl);
				
				ScrapedImage t = new ScrapedImage();
				t.setByteImg(b);
												
				// The caption runs from the first Figure on the figure page to the next <br>, and
				// then its tags are stripped and its entities decoded.
				searchStart = imagePage.indexOf(FIGURE_TEXT);
				searchEnd = imagePage.indexOf("<br>", searchStart);
				
				String caption = imagePage.substring(0, searchEnd);
				caption = caption.substring(searchStart, caption.length());
				
				caption = StringUtil.stripHTMLTags(caption);
				caption = StringUtil.unescapeHTML(caption);
				t.setCaption(caption);
				
				t.setRefName(FIGURE_TEXT + Integer.toString(imageNumber));

				images.add(t);
				
				b = null;
				imageNumber++;
				
				searchStart = bodyText.indexOf(MARKER + imageNumber);
				
				if(searchStart < 0){
					moreImages = false;
				}
			}
			
			ScrapedImage[] si = new ScrapedImage[images.size()];
			images.toArray(si);
						
			retVal.setScrapedData(si);
			retVal.setNumberScraped(images.size());
			
		}catch (Exception e){
			System.out.println("Exception in Scraper_CurrBio_DevCell_Cell.scrape: " + e.getMessage());
			throw e;
		}catch (Error e){
			System.out.println("Error in Scraper_CurrBio_DevCell_Cell.scrape: " + e.getMessage());
			throw e;
		}
		return retVal;
	}
}
