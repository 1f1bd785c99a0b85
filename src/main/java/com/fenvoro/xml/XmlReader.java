/*
 * Wraps an XmlPull parser over a decoded character stream and exposes a forward-only cursor over
 * start tags, with attribute and text access at the current position. Each constructor builds the
 * reader and a namespace-aware parser before any read. Callers advance with nextElement or
 * nextSiblingElement, then read the name, depth, attributes or text of the tag the parser stopped
 * on. Context maps string ids to objects for callers; the lookup set and sparse flag are only
 * stored and returned here, never read by this class.
 */
package com.fenvoro.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlReader implements AutoCloseable {
    public static final String DEFAULT_CHARACTER_ENCODING = "UTF-8";
    protected final InputStreamReader in;
    protected XmlPullParser parser;
    /**
     * Each thread creates its factory once and reuses it for later readers, so no factory instance
     * is shared across threads.
     */
    private static final ThreadLocal<XmlPullParserFactory> PULL_PARSER_FACTORIES = new ThreadLocal<>();
    protected Context context = new Context();
    protected Set lookupSupport = new HashSet();
    private boolean sparse = false;

    public XmlReader(InputStream in) throws IOException {
        this(in, DEFAULT_CHARACTER_ENCODING);
    }

    public XmlReader(InputStream in, String charsetName) throws IOException {
        try {
            this.in = new InputStreamReader(in, charsetName);
            this.parser = createParser(this.in);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as IOException with the original exception as its
            // cause, matching the checked exception of the other constructors.
            throw (IOException)new IOException("Unsupported encoding " + charsetName).initCause(e);
        }
    }

    public XmlReader(InputStream in, CharsetDecoder charsetDecoder) throws IOException {
        this.in = new InputStreamReader(in, charsetDecoder);
        this.parser = createParser(this.in);
    }

    public XmlReader(InputStream in, Charset charset) throws IOException {
        this.in = new InputStreamReader(in, charset);
        this.parser = createParser(this.in);
    }

    public Context getContext() {
        return context;
    }

    public void addLookupSupport(Object bean) {
        lookupSupport.add(bean);
    }

    public Set getLookupSupport() {
        return lookupSupport;
    }

    /**
     * Skips every other event, such as text, end tags and comments, until the next start tag at
     * any depth. True leaves the parser on that start tag, so getName and the attribute getters
     * read it; false means the end of the document was reached.
     */
    public boolean nextElement() throws IOException {
        int eventType;
        try {
            for (eventType = parser.next(); eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next()) {
                // Keep going until we find the start of another element or
                // the end of the document.
            }
        } catch (XmlPullParserException e) {
            throw (IOException) new IOException("Error parsing xml : " + e.getMessage()).initCause(e);
        }
        return (eventType == XmlPullParser.START_TAG);
    }

    /**
     * Moves sequentially forward in the parsed xml until either a start tag at or above the given depth, a closing
     * tag above the given depth or the end of the document is found. Returns true if a start tag was found.
     */
    public boolean nextSiblingElement(int depthOfSiblings) throws IOException {
        int eventType;
        try {
            // Example with depthOfSiblings 2 in <a><b><c/></b><d/></a>, starting on <b>: <c> and
            // its end tag are at depth 3 and are skipped, </b> is at depth 2 (not below 2) and is
            // skipped, and <d> at depth 2 stops the loop with true. Meeting </a> at depth 1 would
            // instead stop it with false.
            for (eventType = parser.next(); !((eventType == XmlPullParser.START_TAG && (parser.getDepth() <= depthOfSiblings))
                    || (eventType == XmlPullParser.END_DOCUMENT) || (eventType == XmlPullParser.END_TAG && (parser
                    .getDepth() < depthOfSiblings))); eventType = parser.next()) {
                // Keep going until we see the opening tag of a sibling or
                // the end of the document or the closing
                // element of the parent element.
            }
        } catch (XmlPullParserException e) {
            throw (IOException) new IOException("Error parsing xml : " + e.getMessage()).initCause(e);
        }
        return (eventType == XmlPullParser.START_TAG);
    }

    public String getName() {
        return parser.getName();
    }

    public int getDepth() {
        return parser.getDepth();
    }

    public boolean isEmptyTag() throws IOException {
        try {
            // The parser rejects this call unless the current event is a start tag; that
            // XmlPullParserException is rethrown as IOException.
            return parser.isEmptyElementTag();
        } catch (XmlPullParserException e) {
            throw (IOException) new IOException("Error parsing xml : " + e.getMessage()).initCause(e);
        }
    }

    public boolean isNullElement() {
        // The nil attribute is matched by namespace URL, not by prefix, which works because
        // namespace processing is on. Boolean.valueOf ignores case, so "TRUE" counts as nil while
        // "1" does not.
        String value = getAttribute(Attribute.XML_SCHEMA_URL, Attribute.XML_SCHEMA_NIL_ATTRIBUTE_NAME);
        return ((value != null) && (Boolean.valueOf(value)));
    }

    public boolean hasAttributes() {
        return parser.getAttributeCount() > 0;
    }

    public int getAttributeCount() {
        return parser.getAttributeCount();
    }

    public boolean isEndDocument() throws IOException {
        try {
            return (parser.getEventType() == XmlPullParser.END_DOCUMENT);
        } catch (XmlPullParserException e) {
            throw (IOException) new IOException("Error parsing xml : " + e.getMessage()).initCause(e);
        }
    }

    /**
     * @return true if the sparse flag is set, false otherwise
     */
    public boolean isSparse() {
        return sparse;
    }

    /**
     * Sets the sparse flag.
     * 
     * @param sparse
     *            the new value of the sparse flag
     * @see #isSparse
     */
    public void setSparse(boolean sparse) {
        this.sparse = sparse;
    }

    public Map getAttributes() {
        Map attrs = new HashMap();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // Keys are local names only, so two attributes with the same local name in different
            // namespaces share one key and the higher index wins.
            attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attrs;
    }

    public String getAttribute(String localName) {
        // The empty namespace selects only unqualified attributes; a prefixed one such as xsi:nil
        // is not found through this overload.
        return parser.getAttributeValue("", localName);
    }

    public String getAttribute(String namespace, String localName) {
        return parser.getAttributeValue(namespace, localName);
    }

    public String readStringContent() throws IOException {
        return parseStringContent();
    }

    public void close() throws IOException {
        in.close();
    }

    private String parseStringContent() throws IOException {
        String content = null;
        try {
            // Reads exactly one event after the start tag: an immediate END_TAG (as for <a></a> or
            // <a/>) gives "", TEXT gives its text, and anything else, such as a child start tag,
            // throws. After text, the parser sits on the text event, so callers must still move
            // past the closing tag.
            int type = parser.next();

            if (type == XmlPullParser.END_TAG)
                content = "";
            else if (type == XmlPullParser.TEXT)
                content = parser.getText();
            else
                throw new IOException("Unexpected event type : " + type);
        } catch (XmlPullParserException e) {
            throw (IOException) new IOException("Error parsing xml : " + e.getMessage()).initCause(e);
        }
        return content;
    }

    private static XmlPullParser createParser(final InputStreamReader in) throws IOException {
        try {
            XmlPullParserFactory factory = PULL_PARSER_FACTORIES.get();
            if (factory == null) {
                factory = XmlPullParserFactory.newInstance();
                PULL_PARSER_FACTORIES.set(factory);
            }

            XmlPullParser parser = factory.newPullParser();
            // Without namespace processing, getAttribute(namespace, name) in isNullElement could
            // not resolve xsi:nil by its URL.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
            parser.setInput(in);
            return parser;
        } catch (XmlPullParserException e) {
            throw (IOException) new IOException("Error creating XmlPullParser").initCause(e);
        }
    }

    /**
     * Per-reader map from id string to object: putObject with an existing id replaces the earlier
     * object, and getObject returns null for an unknown id.
     */
    public static class Context {
        HashMap objectReferences = new HashMap();

        public Object getObject(String objectId) {
            return objectReferences.get(objectId);
        }

        public void putObject(String objectId, Object object) {
            objectReferences.put(objectId, object);
        }
    }

}
