/*
 * Base for site-specific scrapers that each turn an article URL into figure images and captions.
 * Subclasses implement getRedirURL and scrape, and they lean on getData for their downloads. The
 * protected strings are constants shared by the subclasses.
 */
package org.elmetor.scraper;

import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.IOUtils;
import org.elmetor.scraper.data.ScrapedData;

public abstract class BasicScraper {
	protected String FIGURE_TEXT = "Figure";
	protected String SINGLE_COOKIE_HEADER = "http.protocol.single-cookie-header";
	protected String UTF8 = "UTF-8";
	protected String QUOTE = "\"";
	
	public abstract ScrapedData scrape(String url) throws Exception, Error;
	public abstract String getRedirURL(String url) throws Exception, Error;
	
	/**
	 * Reads the whole response body of one GET into memory, and the connection is released only
	 * after the stream has been fully read. Any Exception or Error is printed and then rethrown
	 * unchanged.
	 */
	public byte[] getData(String url) throws Exception, Error {
		byte[] b = null;
		try{
			HttpClient httpclient = new HttpClient();
			httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
			httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
			httpclient.getParams().setParameter(SINGLE_COOKIE_HEADER, new Boolean(true));
			
			GetMethod httpget = new GetMethod(url);
			httpclient.executeMethod(httpget);
			
			InputStream is = httpget.getResponseBodyAsStream();
			b = IOUtils.toByteArray(is);
			
			httpget.releaseConnection();
			
		}catch (Exception e){
			System.out.println("Exception in BasicScraper.getData: " + e.getMessage());
			throw e;
		}catch (Error e){
			System.out.println("Error in BasicScraper.getData: " + e.getMessage());
			throw e;
		}
		return b;
	}
}
