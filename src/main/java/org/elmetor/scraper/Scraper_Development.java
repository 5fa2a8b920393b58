/*
 * Scrapes figures from articles whose figure pages hang off a cgi/content/full path. Both methods
 * rewrite a reprint link into a content/full one. scrape then builds each figure page URL from the
 * part before cgi and the part after full, takes the large image link from that page, downloads
 * it, and reads the caption from the same page. Numbering starts at 1 and stops at the first
 * figure whose page or image is not found.
 */
package org.elmetor.scraper;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.elmetor.scraper.data.ScrapedData;
import org.elmetor.scraper.data.ScrapedImage;
import org.elmetor.utilities.StringUtil;

public class Scraper_Development extends BasicScraper {
	private static String MARKER = "images/large";
	private static String FIG = "FIG";
	private static String FIGCAP = "Fig. ";
	private static String ARTICLE = "cgi/content/full";
	private static String REQUEST = "page you requested";
	
	@Override
	public String getRedirURL(String url) throws Exception, Error {
		String retVal = null;
		try{
			url = StringUtil.convertUrl(url);
			HttpClient httpclient = new HttpClient();
			httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
			httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
			httpclient.getParams().setParameter(SINGLE_COOKIE_HEADER, new Boolean(true));
			
			GetMethod httpget = new GetMethod(url);
			httpclient.executeMethod(httpget);
			
			retVal = httpget.getURI().toString();
			
			// reprint is seven characters long, so for example .../cgi/reprint/N becomes
			// .../cgi/content/full/N.
			if(retVal.indexOf("reprint") > 0){
				String t1 = retVal.substring(0, retVal.indexOf("reprint"));
				String t2 = retVal.substring((retVal.indexOf("reprint") + 7), retVal.length());
				retVal = t1 + "content/full" + t2;
			}
			
			httpget.releaseConnection();
			
		}catch (Exception e){
			System.out.println("Exception in Scraper_Development.getRedirURL: " + e.getMessage());
			throw e;
		}catch (Error e){
			System.out.println("Error in Scraper_Development.getRedirURL: " + e.getMessage());
			throw e;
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
			if(url.indexOf("reprint") > 0){
				// swap "reprint" links for "content/full" links so "full" is always in url String
				String t1 = url.substring(0, url.indexOf("reprint"));
				String t2 = url.substring((url.indexOf("reprint") + 7), url.length());
				url = t1 + "content/full" + t2;
			}
			
			// For a URL X/cgi/content/full/N, the base is X/ and urlNumbers is /N, so figure 1 is
			// first looked up at X/cgi/content/full/N/FIG1.
			searchStart = url.indexOf("cgi");
			
			String baseUrl = url.substring(0, searchStart);
			
			String urlNumbers = url.substring(url.indexOf("full") + 4, url.length());
			
			while(moreImages){
				String fullUrl = null;   // reset each iteration
				String tempUrl = null;

				fullUrl = baseUrl + ARTICLE + urlNumbers + "/" + FIG + Integer.toString(imageNumber);
				
				b = getData(fullUrl);
				String bodyText = new String(b, UTF8);
				
				// on Page Not Found for .../FIG1 try .../F1
				if(bodyText.indexOf("Page Not Found") > 0){
					fullUrl = baseUrl + ARTICLE + urlNumbers + "/F" + Integer.toString(imageNumber);
					b = getData(fullUrl);
					bodyText = new String(b, UTF8);
					if(bodyText.indexOf("Page Not Found") > 0){
						// if still true then imageNumber now exceeds actual number of images
						break;							
					}
				}
				// The image link is the quoted value that contains images/large, resolved against
				// the base URL.
				searchStart = bodyText.indexOf(MARKER);
				searchEnd = bodyText.indexOf(QUOTE, searchStart);
				
				String parsedText = bodyText.substring(0, searchEnd);
				parsedText = parsedText.substring(parsedText.lastIndexOf(QUOTE) + 2, parsedText.length());		// + 2 skips the quote and the character after it
							
				String imageUrl = baseUrl + parsedText;
				
				// strip the image number from the end of the figure page url
				if(imageNumber < 10){
					// fullUrl ends in FIG or F plus the number. Dropping one digit for 1 to 9, or
					// two digits from 10 upward, leaves the prefix that the caption fetch below
					// appends the number to again.
					fullUrl = fullUrl.substring(0, fullUrl.length() - 1);
				}else{
					fullUrl = fullUrl.substring(0, fullUrl.length() - 2);
				}
				
				tempUrl = imageUrl;
				b = getData(tempUrl);
				ScrapedImage t = null;
										
				// An empty body, or one that says page you requested, ends the loop. In either
				// case t stays null, but it is not used, because the caption step runs only while
				// moreImages is true.
				if(b.length != 0){
					String checkContent = new String(b);
					
					if(checkContent.indexOf(REQUEST) > 0){   // imageNumber now exceeds actual number of images
						moreImages = false;
					}else{
						t = new ScrapedImage();
						t.setByteImg(b);
					}
				}else{
					moreImages = false;   // imageNumber now exceeds actual number of images
				}
				b = null;
								
				if(moreImages){

					// parse caption text
					tempUrl = fullUrl + Integer.toString(imageNumber);
					b = getData(tempUrl);
					bodyText = "";
					
					bodyText = new String(b, UTF8);
					String searchString = FIGCAP;

					// The caption runs from the first "Fig. " to the next <P>, with tags removed,
					// entities decoded and newlines made into spaces. A match at index 0 also
					// counts as missing.
					searchStart = bodyText.indexOf(searchString);
					
					if(searchStart > 0){
						bodyText = bodyText.substring(searchStart);
						searchEnd = bodyText.indexOf("<P>");
						bodyText = bodyText.substring(0, searchEnd);
						bodyText = StringUtil.stripHTMLTags(bodyText);
						bodyText = StringUtil.unescapeHTML(bodyText);
						bodyText = bodyText.replaceAll("\n", " ");												
						t.setCaption(bodyText);
					}else{
						// no caption recorded for this image
						t.setCaption("Malformed caption detected."); 
					}
					
					t.setRefName(FIGURE_TEXT + Integer.toString(imageNumber));
					
					searchStart = 0;
					searchEnd = 0;
									
					images.add(t);	
					// imageNumber advances only here, after a figure has been stored.
					imageNumber++;
				}
			}
			
			ScrapedImage[] si = new ScrapedImage[images.size()];
			images.toArray(si);
			
	    	retVal.setScrapedData(si);
	    	retVal.setNumberScraped(images.size());
	    	
		}catch(Exception e){
			System.out.println("Exception in Scraper_Development.scrape: " + e.getMessage());
			throw e;
		}catch(Error e){
			System.out.println("Error in Scraper_Development.scrape: " + e.getMessage());
			throw e;
		}		
		return retVal;
	}	
}
