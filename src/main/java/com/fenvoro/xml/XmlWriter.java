/*
 * Writes XML text through a character writer over a caller's byte stream and tracks open elements
 * so end tags need not repeat names. writeStartTag, and writeStartTagOpen followed by
 * writeStartTagClose, push the element name onto a stack that writeEndTag pops. writeElement,
 * writeRawElement and the empty and null element methods write whole elements and leave the stack
 * alone. writeContent escapes text while writeRawContent writes it as given. close flushes and
 * closes the stream, then fails if a pushed element was never ended.
 */
package com.fenvoro.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;

public class XmlWriter implements AutoCloseable {
    public static final XmlVersion XML_VERSION_1_0 = new XmlVersion("1.0");
    public static final XmlVersion XML_VERSION_1_1 = new XmlVersion("1.1");
    public static final String DEFAULT_CHARACTER_ENCODING = "UTF-8";
    /**
     * Kept so writeCustomContent can hand callers the byte stream directly, bypassing the
     * character encoder.
     */
    private final OutputStream underlyingOutputStream;
    protected final OutputStreamWriter out;
    protected final Stack currentElement = new Stack();
    /**
     * Holds the name from writeStartTagOpen until writeStartTagClose pushes it; null otherwise.
     */
    protected String openStartTagElementName = null;
    protected Context context = new Context();

    public XmlWriter(final OutputStream out) {
        this.underlyingOutputStream = out;
        OutputStreamWriter outputStreamWriter = null;
        try {
            outputStreamWriter = new OutputStreamWriter(out, DEFAULT_CHARACTER_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw (RuntimeException) new RuntimeException("The JVM is required to support the UTF-8 encoding")
                .initCause(e);
        } finally {
            // Set in finally so the final field is assigned on every path; if UTF-8 were missing,
            // the RuntimeException still propagates out of the constructor.
            this.out = outputStreamWriter;
        }
    }

    public XmlWriter(final OutputStream out, final String charsetName) throws UnsupportedEncodingException {
        this.underlyingOutputStream = out;
        this.out = new OutputStreamWriter(out, charsetName);
    }

    public XmlWriter(final OutputStream out, final CharsetEncoder charsetEncoder) {
        this.underlyingOutputStream = out;
        this.out = new OutputStreamWriter(out, charsetEncoder);
    }

    public XmlWriter(final OutputStream out, final Charset charset) {
        this.underlyingOutputStream = out;
        this.out = new OutputStreamWriter(out, charset);
    }

    public Context getContext() {
        return context;
    }

    public void writeElement(String elementName, String content) throws IOException {
        startTag(elementName);
        writeContent(content);
        endTag(elementName);
    }

    public void writeRawElement(String elementName, String content) throws IOException {
        startTag(elementName);
        writeRawContent(content);
        endTag(elementName);
    }

    public void writeContent(String content) throws IOException {
        escape(out, content);
    }

    public void writeRawContent(String content) throws IOException {
        out.write(content);
    }

    public void writeCustomContent(CustomWriter customWriter) throws IOException {
        // Flushing first pushes buffered encoded text to the stream; without it, the custom bytes
        // could land ahead of text written earlier.
        flush();
        customWriter.writeTo(underlyingOutputStream);
    }

    public void writeStartTag(String elementName) throws IOException {
        startTag(elementName);
        currentElement.push(elementName);
    }

    public void writeStartTag(String elementName, Attribute attributes[]) throws IOException {
        openStartTag(elementName);
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                Attribute attribute = attributes[i];
                writeAttribute(attribute);
            }
        }
        closeStartTag();
        currentElement.push(elementName);

    }

    /**
     * Leaves "<name" open so attributes can follow through writeAttribute or writeAttributes. Only
     * writeStartTagClose pushes the name; a second writeStartTagOpen before that close replaces
     * the held name.
     */
    public void writeStartTagOpen(String elementName) throws IOException {
        openStartTag(elementName);
        openStartTagElementName = elementName;
    }

    public void writeStartTagClose() throws IOException {
        closeStartTag();
        currentElement.push(openStartTagElementName);
        openStartTagElementName = null;
    }

    public void writeAttribute(Attribute attribute) throws IOException {
        // Example: Attribute("xsi", "nil", "true") writes xsi:nil="true" preceded by one space,
        // and the value is written as it stands.
        out.write(" ");
        if (attribute.getNamespacePrefix() != null) {
            out.write(attribute.getNamespacePrefix());
            out.write(":");
        }
        out.write(attribute.getName());
        out.write("=\"");
        out.write(attribute.getValue());
        out.write("\"");
    }

    public void writeAttributes(Attribute attributes[]) throws IOException {
        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                Attribute attribute = attributes[i];
                writeAttribute(attribute);
            }
        }
    }

    public void writeXmlHeader(XmlVersion xmlVersion) throws IOException {
        if (xmlVersion == null)
            xmlVersion = XML_VERSION_1_0;
        String encoding = out.getEncoding();
        out.write("<?xml version=\"");
        out.write(xmlVersion.getVersion());
        out.write("\"");
        if (encoding != null) {
            String value = Charset.forName(encoding).displayName();
            out.write(" encoding=\"");
            out.write(value);
            out.write("\"");
        }
        out.write("?>\n");
    }

    public void writeStyleSheetHeader(String href) throws IOException {
        out.write("<?xml-stylesheet type=\"text/xsl\" href=\"");
        out.write(href);
        out.write("\"?>\n");
    }

    public void writeEndTag() throws IOException {
        try {
            // Closes the most recently pushed element; more end calls than start calls make pop
            // throw, which is reported as IOException.
            endTag(currentElement.pop());
        } catch (EmptyStackException e) {
            throw (IOException) new IOException("Mismatched calls to writeStartTag and writeEndTag.").initCause(e);
        }
    }

    public void writeEmptyElement(String elementName) throws IOException {
        // Example: writeEmptyElement("br") writes <br/>; nothing is pushed, so no writeEndTag
        // should follow.
        openStartTag(elementName);
        out.write("/");
        closeStartTag();
    }

    public void writeEmptyElement(String elementName, Attribute attributes[]) throws IOException {
        openStartTag(elementName);
        writeAttributes(attributes);
        out.write("/");
        closeStartTag();
    }

    public void writeNullElement(String elementName) throws IOException {
        // Example: writeNullElement("x") writes <x xsi:nil="true"/>; the xsi prefix must be
        // declared in scope, for instance with XML_SCHEMA_NAMESPACE_DEFINITION on an ancestor.
        openStartTag(elementName);
        writeAttribute(Attribute.XML_SCHEMA_NIL);
        out.write("/");
        closeStartTag();
    }

    public void writeNullElement(String elementName, Attribute attributes[]) throws IOException {
        openStartTag(elementName);
        writeAttributes(attributes);
        writeAttribute(Attribute.XML_SCHEMA_NIL);
        out.write("/");
        closeStartTag();
    }

    public void close() throws IOException {
        // The flush and close come before the stack check, so the stream is closed even when this
        // throws; only the innermost unclosed name is reported.
        out.flush();
        out.close();
        if (!currentElement.empty()) {
            throw new IOException("Element " + currentElement.pop() + " not properly closed.");
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    private void startTag(String elementName) throws IOException {
        openStartTag(elementName);
        closeStartTag();
    }

    private void openStartTag(String elementName) throws IOException {
        out.write("<");
        out.write(elementName);
    }

    private void closeStartTag() throws IOException {
        out.write(">");
    }

    private void endTag(String elementName) throws IOException {
        out.write("</");
        out.write(elementName);
        out.write(">");
    }

    /**
     * All five predefined entities are escaped, so the output is valid both as text and inside
     * quoted attributes. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null writes
     * nothing.
     */
    private void escape(OutputStreamWriter out, String content) throws IOException {
        if (content != null) {
            // Goes one char at a time, so surrogate pairs pass through unchanged by the default
            // branch.
            for (int i = 0; i < content.length(); i++) {
                final char character = content.charAt(i);
                switch (character) {
                    case '&':
                        out.write("&amp;");
                        break;
                    case '<':
                        out.write("&lt;");
                        break;
                    case '>':
                        out.write("&gt;");
                        break;
                    case '\'':
                        out.write("&apos;");
                        break;
                    case '"':
                        out.write("&quot;");
                        break;
                    default :
                        out.write(character);
                }
            }
        }
    }

    private static class Stack extends ArrayList {
        public void push(String item) {
            add(item);
        }

        /**
         * Removes and returns the last added name (LIFO), throwing EmptyStackException when
         * nothing is open.
         */
        public String pop() {
            final int len = size();
            if (len == 0) {
                throw new EmptyStackException();
            }
            String item = (String) get(len - 1);
            remove(size() - 1);
            return item;
        }

        public boolean empty() {
            return size() == 0;
        }
    };

    private static class XmlVersion {
        final String version;

        public XmlVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }

    public static class ObjectId {
        private final int id;
        private final boolean isNew;

        public ObjectId(final int id, final boolean isNew) {
            this.id = id;
            this.isNew = isNew;
        }

        public boolean isNew() {
            return isNew;
        }

        public int getId() {
            return id;
        }
    }

    public static class Context {
        int id = 0;
        HashMap objectReferences = new HashMap();

        /**
         * The first call for an object stores ObjectId(id, false) and returns a separate
         * ObjectId(id, true); later calls return the stored one. Example: objects A, B, A give ids
         * 0 (new), 1 (new), 0 (not new). Lookup goes through HashMap, so objects that are equal by
         * equals and hashCode share one id.
         */
        public ObjectId getObjectId(Object object) {
            ObjectId objectId = (ObjectId) objectReferences.get(object);
            if (objectId == null) {
                objectReferences.put(object, new ObjectId(id, false));
                objectId = new ObjectId(id, true);
                id++;
            }
            return objectId;
        }
    }

    /**
     * Receives the raw byte stream, not the character writer, so the implementation produces its
     * own encoded bytes.
     */
    public interface CustomWriter {
        public void writeTo(OutputStream out) throws IOException;
    }

}
