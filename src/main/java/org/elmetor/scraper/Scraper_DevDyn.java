/*
 * Scrapes figures from articles whose image and text pages sit under one base URL, which
 * getRedirURL builds from an abstract link. scrape first downloads images by guessing numbered
 * names, trying the large one and then the normal one, and stops at the first number for which
 * both come back empty. It then downloads main.html once and cuts each figure's caption from it.
 * getRedirURL appends HTMLSTART to its result and scrape cuts the URL at that marker, so scrape
 * expects a URL in that form.
 */
package org.elmetor.scraper;

import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.elmetor.scraper.data.ScrapedData;
import org.elmetor.scraper.data.ScrapedImage;
import org.elmetor.utilities.StringUtil;

public class Scraper_DevDyn extends BasicScraper {
	private static String NORMAL_FIGURE = "nfig";
	private static String LARGE_FIGURE = "mfig";
	private static String ONE_ZERO = "0";
	private static String TWO_ZEROS = "00";
	private static String END_OF_CAPTION = "<BR>[<A";
	private static String FIGURE = "Figure ";
	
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
			
			// The base is everything before the first ABSTRACT, or before abstract if the
			// upper-case form is absent, with journal rewritten to cgi-bin/fulltext. If neither
			// form occurs, substring(0, -1) throws and null is returned.
			int t = retVal.indexOf("ABSTRACT");
			if(t == -1){
				t = retVal.indexOf("abstract");
			}
			
			retVal = retVal.substring(0, t);
			retVal = retVal.replaceAll("journal", "cgi-bin/fulltext");
			
			httpget.releaseConnection();
		}catch (Exception e){
			System.out.println("Exception in Scraper_DevDyn.getRedirURL: " + e.getMessage());
			return null;
		}catch (Error e){
			System.out.println("Error in Scraper_DevDyn.getRedirURL: " + e.getMessage());
			return null;
		}
		
		// The marker is appended only when absent, so the URL carries it exactly once for scrape.
		if(retVal.indexOf("HTMLSTART") == -1){
			retVal = retVal + "HTMLSTART";
		}
			
		return retVal;
	}

	@Override
	public ScrapedData scrape(String url) throws Exception, Error {
		int imageNumber = 1;
		ScrapedData retVal = new ScrapedData();
		boolean moreImages = true;
		String searchStr = null;
        int searchLocationStart = 0;
        int searchLocationEnd = 0;
        String largeUrl = null;
        String normalUrl = null;
        String textUrl = null;
        byte[] b = null;

		ArrayList<ScrapedImage> images = new ArrayList<ScrapedImage>();
		
		url = url.substring(0, url.indexOf("HTMLSTART"));
		
		try{
			while(moreImages){
				// Numbers are zero-padded to three digits: 7 gives mfig007, 12 gives mfig012 and
				// 123 gives mfig123.
				if(imageNumber < 10){
					largeUrl = url + LARGE_FIGURE + TWO_ZEROS + Integer.toString(imageNumber);
					normalUrl = url + NORMAL_FIGURE + TWO_ZEROS +  Integer.toString(imageNumber);
				}else if(imageNumber >= 10 && imageNumber < 100){
					largeUrl = url + LARGE_FIGURE + ONE_ZERO + Integer.toString(imageNumber);
					normalUrl = url + NORMAL_FIGURE + ONE_ZERO + Integer.toString(imageNumber);
				}else{
					largeUrl = url + LARGE_FIGURE + Integer.toString(imageNumber);
					normalUrl = url + NORMAL_FIGURE + Integer.toString(imageNumber);
				}

				b = getData(largeUrl);
				ScrapedImage t = null;
					
				if(b.length != 0){	
					t = new ScrapedImage();
					t.setByteImg(b);
				}else{
					b = getData(normalUrl);
					if(b.length != 0){
						t = new ScrapedImage();
						t.setByteImg(b);
					}else{
						// imageNumber now exceeds actual number of images
						moreImages = false;
						// Together with the increment below, this leaves imageNumber equal to the
						// count found. If figures 1 to 3 exist, the miss at 4 gives 4 - 2 + 1 = 3,
						// which bounds the caption loop.
						imageNumber= imageNumber - 2;
					}
				}
				if(t != null){
					images.add(t);
				}
				b = null;
				imageNumber++;
			}
			
			textUrl = url + "main.html";
			b = getData(textUrl);
			String bodyText = new String(b, UTF8);
			
			// Each caption starts at "Figure N." and ends at the next <BR>[<A. If either one is
			// missing, a fixed placeholder caption is used instead.
			for(int i = 1; i <= imageNumber; i++){
				searchStr = FIGURE + Integer.toString(i) + ".";
				searchLocationStart = bodyText.indexOf(searchStr);

				searchLocationEnd = bodyText.indexOf(END_OF_CAPTION, searchLocationStart + 1);   // search begins from just after first "Figure whatever.

				String tempString = (searchLocationStart < 0 || searchLocationEnd < 0) ? "Malformed caption detected." : bodyText.substring(searchLocationStart, searchLocationEnd);
				
				// Greek letter images become words here, before the tag stripping, so the letters
				// survive in the caption text.
				tempString = parseGreekCharacterImages(tempString); 
				tempString = StringUtil.removeDuplicateWhitespace(tempString);
				tempString = StringUtil.stripHTMLTags(tempString);
				tempString = StringUtil.unescapeHTML(tempString);
				
				ScrapedImage si = images.get(i - 1);      // offset because list starts at 0, images at 1
				si.setCaption(tempString);
				si.setRefName(FIGURE_TEXT + Integer.toString(i));
				
				images.set(i - 1, si);
				
				searchLocationStart = 0;
	    		searchLocationEnd = 0;
			}
			ScrapedImage[] si = new ScrapedImage[images.size()];
			images.toArray(si);
			
	    	retVal.setScrapedData(si);
	    	retVal.setNumberScraped(images.size());
	    	
		}catch(Exception e){
			System.out.println("Exception in Scraper_DevDyn.scrape: " + e.getMessage());
			throw e;
		}catch(Error e){
			System.out.println("Error in Scraper_DevDyn.scrape: " + e.getMessage());
			throw e;
		}		
		return retVal;
	}
	
	/** Greek character images replaced with letters surrounded by white space
	 * 
	 * @param text
	 * @return modified text
	 */
	private String parseGreekCharacterImages(String text){
		String retVal = "";
		String searchString = "giflibrary";
		int start = 0;
		int end = 0;
		int startWord = 0;
		int endWord = 0;
		
		// Each pass finds the first giflibrary and widens it to the whole tag, from the last <
		// before the next > through that >. The tag is replaced by the file name between the last
		// / and .gif, with a space on either side; for example, an img tag for
		// giflibrary/alpha.gif becomes " alpha ". Only occurrences after index 0 are handled.
		if(text.indexOf(searchString) > 0){
			while(text.indexOf(searchString) > 0){
				start = text.indexOf(searchString);
				
				if(start > 0){
		        	end = text.indexOf(">", start);
		        	start = text.lastIndexOf("<", end);
		        	end = end + 1;     // + 1 in order to include end character
		        }
				if(end > start){
					String temp = text.substring(start, end); // image html
					endWord = temp.indexOf(".gif");
					startWord = temp.lastIndexOf("/", endWord);
					startWord = startWord + 1;   // increment because exclude the "/"
					if(endWord > startWord){
						String word = temp.substring(startWord, endWord);  // up to but not including ".gif"
						if(word.length() > 0){
							String firstHalf = text.substring(0, start);
							String secondHalf = text.substring(end, text.length());
							
							text = firstHalf + " " + word + " " + secondHalf;
							
							start = 0;
							end = 0;
							startWord = 0;
							endWord = 0;
						}
					}else{
						text = text.substring(0, start) + text.substring(end, text.length());   // no word in the image name: the tag goes, as stripHTMLTags would take it
					}
				}
			}
		}
		retVal = text;
		return retVal;
	}
}
