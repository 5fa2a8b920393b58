/*
 * Holds one scraped image's bytes, its caption and a reference name, all set and read through
 * plain accessors.
 */
package org.elmetor.scraper.data;

public class ScrapedImage
{
    /**
     * The setter stores the caller's array reference itself, so later changes to that array show
     * here.
     */
    private byte[] byteImg;
    private String caption;
    private String refName;
    
    public byte[] getByteImg()
    {
        return byteImg;
    }
    
    public void setByteImg(byte[] byteImg)
    {
        this.byteImg = byteImg;
    }
    
    public String getCaption()
    {
        return caption;
    }
    
    public void setCaption(String caption)
    {
        this.caption = caption;
    }
    
    public void setRefName(String refName)
    {
        this.refName = refName;
    }
}
