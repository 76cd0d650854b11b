/*
 * Parses a small RSS document through a plain SAX reader into RSSHandler, then checks the fields
 * of both resulting items.
 */
package com.pelmevan.blogg.RSS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class RSSHandlerTest {
    @Test
    public void itemsTakeTheirFieldsFromPiecesOfTextAndTheChannelIsNoItem() throws Exception {
        // The channel's own title and description must not become an item. The full content is
        // split into two CDATA sections around an entity, so characters receives it in several
        // pieces.
        String feed = "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + "<title>The blog</title><description>All posts</description>"
                + "<item><title>Fish &amp; chips</title><category>Food</category><pubDate>Sat, 5 Mar 2011 14:07:00 +0100</pubDate>"
                + "<content:encoded><![CDATA[<p>Fish]]> &amp; <![CDATA[chips</p>]]></content:encoded></item>"
                + "<item><title>Undated</title><pubDate>someday</pubDate></item></channel></rss>";
        RSSHandler handler = new RSSHandler();
        // A default SAXParserFactory is not namespace-aware, so qName carries the prefixed
        // content:encoded that the handler matches on.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(feed)));

        ArrayList<RSSItem> items = handler.getFeed().getAllItems();
        assertEquals(2, items.size());
        assertEquals("Fish & chips", items.get(0).getTitle());
        // The pieces are joined in order and the entity is decoded to a plain ampersand.
        assertEquals("<p>Fish & chips</p>", items.get(0).getFullContent());
        assertEquals("Food", items.get(0).getCategory());
        // The pubDate, written with a +0100 offset, must come back as exactly this instant.
        assertEquals(new Date(1299330420000L), items.get(0).getPubDate());
        // The second item has no category element and an unparseable pubDate; both come back as
        // null rather than raising an error.
        assertNull(items.get(1).getCategory());
        assertNull(items.get(1).getPubDate());
    }
}
