/*
 * Holds the images scraped from one article plus a separate count; the runner reads only the first
 * numberScraped array entries, so the count must not exceed the array length.
 */
package org.elmetor.scraper.data;

public class ScrapedData
{
    private ScrapedImage[] scrapedData;
    private int numberScraped;
    
    public ScrapedImage[] getScrapedData()
    {
        return scrapedData;
    }
    
    public void setScrapedData(ScrapedImage[] scrapedData)
    {
        this.scrapedData = scrapedData;
    }
    
    public int getNumberScraped()
    {
        return numberScraped;
    }
    
    public void setNumberScraped(int numberScraped)
    {
        this.numberScraped = numberScraped;
    }
}
