/*
 * Checks each StringUtil cleanup on a short input in the style of journal markup, comparing the
 * exact output string.
 */
package org.elmetor.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest
{
    @Test
    public void convertUrlGetsRidOfQuotes()
    {
        assertEquals("http://www.jcb.org/cgi/content/full/170/1/23",
                StringUtil.convertUrl("\"http://www.jcb.org/cgi/content/full/170/1/23'"));
    }

    @Test
    public void stripHTMLTagsDropsEveryTag()
    {
        // Tags with attributes and the unclosed BR are dropped while the text between them stays.
        assertEquals("Fig. 1. Shh expression", StringUtil.stripHTMLTags("<P>Fig. 1. <I CLASS=\"g\">Shh</I> expression<BR>"));
    }

    @Test
    public void unescapeHTMLTurnsNamedAndNumericEntitiesIntoCharacters()
    {
        // Named, decimal and hex forms all give β, and &lt; gives a literal < that stays in the
        // text.
        assertEquals("Wnt & \u03b2 \u03b2 \u03b2 <", StringUtil.unescapeHTML("Wnt &amp; &beta; &#946; &#x3b2; &lt;"));
    }

    @Test
    public void removeDuplicateWhitespaceTurnsEachRunIntoOneSpace()
    {
        // Leading and trailing runs become one space each; nothing is trimmed.
        assertEquals(" a b c ", StringUtil.removeDuplicateWhitespace("\n a \t\r\n b  c  "));
    }
}
