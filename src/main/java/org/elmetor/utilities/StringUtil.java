package org.elmetor.utilities;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Utility methods that clean up URLs and the text scraped from HTML pages.
 *
 */
public class StringUtil
{
    /**
     * Gets rid of any quotes from a URL.
     */
    public static String convertUrl(String url)
    {
        // Quotes go wherever they stand, not only at the ends.
        return url.replaceAll("[\"']", "");
    }

    /**
     * Drops every HTML tag from the text.
     */
    public static String stripHTMLTags(String text)
    {
        // A "<" with no closing ">" is kept, so "a<b" comes back unchanged.
        return text.replaceAll("<[^>]*>", "");
    }

    /**
     * Turns HTML entities, named and numeric, into their characters.
     */
    public static String unescapeHTML(String text)
    {
        return StringEscapeUtils.unescapeHtml(text);
    }

    /**
     * Turns each run of white space into one space.
     */
    public static String removeDuplicateWhitespace(String text)
    {
        // Runs at either end become one space too; nothing is trimmed.
        return text.replaceAll("\\s+", " ");
    }
}
