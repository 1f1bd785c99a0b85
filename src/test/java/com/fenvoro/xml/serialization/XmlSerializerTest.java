/*
 * Exercises XmlSerializer and the classes beside it: bean round trips through XmlWriter and
 * XmlReader, unknown elements and bad values, shared references and subtypes, reading objects one
 * by one, ISO date parsing, and the writer's escaping and nesting checks. The helper write
 * declares the xsi namespace before serializing, so type and nil attributes have a prefix. The
 * helper read deserializes from a fresh XmlReader over the text. The handler for Node is fetched
 * from the static XmlMarshalHandler.getMarshalHandler and changed in place, so that test restores
 * it in a finally block.
 */
package com.fenvoro.xml.serialization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fenvoro.annotation.RestExclude;
import com.fenvoro.xml.Attribute;
import com.fenvoro.xml.XmlReader;
import com.fenvoro.xml.XmlWriter;

class XmlSerializerTest {

    public enum Color { RED, BLUE }

    public static class Child {
        private String code;
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }

    /**
     * Covers each value kind the serializer handles here: strings, primitives, Timestamp,
     * BigDecimal, an enum, a nested bean, an array and a raw Map; note stays null to check that
     * null properties are left out.
     */
    public static class Bean {
        private String name, note, secret;
        private int count;
        private long total;
        private double ratio;
        private float rate;
        private short level;
        private boolean active;
        private Timestamp stamp;
        private BigDecimal amount;
        private Color color;
        private Child child;
        private String[] tags;
        private Map extras;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
        public String getSecret() { return secret; }
        /**
         * The exclusion sits on the setter, yet the round trip shows secret is neither written nor
         * read back.
         */
        @RestExclude
        public void setSecret(String secret) { this.secret = secret; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public long getTotal() { return total; }
        public void setTotal(long total) { this.total = total; }
        public double getRatio() { return ratio; }
        public void setRatio(double ratio) { this.ratio = ratio; }
        public float getRate() { return rate; }
        public void setRate(float rate) { this.rate = rate; }
        public short getLevel() { return level; }
        public void setLevel(short level) { this.level = level; }
        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
        public Timestamp getStamp() { return stamp; }
        public void setStamp(Timestamp stamp) { this.stamp = stamp; }
        public BigDecimal getAmount() { return amount; }
        public void setAmount(BigDecimal amount) { this.amount = amount; }
        public Color getColor() { return color; }
        public void setColor(Color color) { this.color = color; }
        public Child getChild() { return child; }
        public void setChild(Child child) { this.child = child; }
        public String[] getTags() { return tags; }
        public void setTags(String[] tags) { this.tags = tags; }
        public Map getExtras() { return extras; }
        public void setExtras(Map extras) { this.extras = extras; }
    }

    /**
     * Pair declares both fields as Node but holds a Circle, so writing needs a subtype name and
     * reading must rebuild a Circle.
     */
    public static class Node {
        private String label;
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
    }

    public static class Circle extends Node {
        private int radius;
        public int getRadius() { return radius; }
        public void setRadius(int radius) { this.radius = radius; }
    }

    public static class Pair {
        private Node first, second;
        public Node getFirst() { return first; }
        public void setFirst(Node first) { this.first = first; }
        public Node getSecond() { return second; }
        public void setSecond(Node second) { this.second = second; }
    }

    /**
     * Closes the writer before taking the bytes; close also checks that every start tag was ended,
     * as the last test shows.
     */
    static String write(XmlSerializer serializer, Object data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(bytes);
        serializer.addNamespaceDefinition(Attribute.XML_SCHEMA_PREFIX, Attribute.XML_SCHEMA_URL);
        serializer.serialize(writer, data);
        writer.close();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static XmlReader reader(String xml) throws IOException {
        return new XmlReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static Object read(XmlSerializer serializer, String xml) throws IOException {
        return serializer.deserialize(reader(xml));
    }

    @Test
    void beanRoundTrip() throws IOException {
        Bean bean = new Bean();
        // Holds markup characters and quotes that must be escaped in the text and restored on
        // reading.
        bean.setName("a<b & \"c\"");
        bean.setSecret("hidden");
        bean.setCount(-7);
        bean.setTotal(1L << 40);
        bean.setRatio(0.25);
        bean.setRate(1.5f);
        bean.setLevel((short) 3);
        bean.setActive(true);
        bean.setStamp(Timestamp.valueOf("2021-02-03 04:05:06.789"));
        // Has more digits than a double holds, so equality after reading shows no digits were
        // lost.
        bean.setAmount(new BigDecimal("12345678901234567890.001"));
        bean.setColor(Color.BLUE);
        Child child = new Child();
        child.setCode("C1");
        bean.setChild(child);
        // The null in the middle must come back as a null slot, keeping the array at length 3.
        bean.setTags(new String[] { "x", null, "z" });
        Map extras = new HashMap();
        extras.put("size", Integer.valueOf(4));
        extras.put("label", "big");
        // The maps are equal only if this key comes back mapped to null.
        extras.put("missing", null);
        bean.setExtras(extras);

        XmlSerializer serializer = new XmlSerializer(Bean.class);
        String xml = write(serializer, bean);
        // The root element is the class name with a lowercase first letter, and the namespace
        // declaration comes first.
        assertTrue(xml.startsWith("<bean xmlns:xsi="), xml);
        assertFalse(xml.contains("hidden"), xml);
        assertFalse(xml.contains("<note"), xml);

        Bean back = (Bean) read(serializer, xml);
        assertEquals(bean.getName(), back.getName());
        assertNull(back.getNote());
        assertNull(back.getSecret());
        assertEquals(-7, back.getCount());
        assertEquals(1L << 40, back.getTotal());
        assertEquals(0.25, back.getRatio());
        assertEquals(1.5f, back.getRate());
        assertEquals(3, back.getLevel());
        assertTrue(back.isActive());
        assertEquals(bean.getStamp(), back.getStamp());
        assertEquals(bean.getAmount(), back.getAmount());
        assertEquals(Color.BLUE, back.getColor());
        assertEquals("C1", back.getChild().getCode());
        assertArrayEquals(new String[] { "x", null, "z" }, back.getTags());
        assertEquals(extras, back.getExtras());
    }

    @Test
    void unknownElementsAndBadValues() throws IOException {
        String unknown = "<child><other><deep>1</deep></other><code>C2</code></child>";
        // With ALLOW, the whole unknown subtree, nested deep element included, is skipped and
        // reading goes on with code.
        Child child = (Child) read(new XmlSerializer(Child.class, UnknownElementBehavior.ALLOW), unknown);
        assertEquals("C2", child.getCode());
        MarshalException refused = assertThrows(MarshalException.class,
                () -> read(new XmlSerializer(Child.class, UnknownElementBehavior.DO_NOT_ALLOW), unknown));
        // The refusal names the element that was not expected.
        assertTrue(refused.getMessage().contains("other"), refused.getMessage());

        XmlSerializer serializer = new XmlSerializer(Bean.class);
        ParseException number = assertThrows(ParseException.class, () -> read(serializer, "<bean><count>12x</count></bean>"));
        // The exception keeps the raw text, and its message names both the element and the text.
        assertEquals("12x", number.getValue());
        assertTrue(number.getMessage().contains("count") && number.getMessage().contains("12x"), number.getMessage());
        ParseException date = assertThrows(ParseException.class,
                () -> read(serializer, "<bean><stamp>1700-01-01T00:00:00</stamp></bean>"));
        assertTrue(date.getMessage().contains("stamp"), date.getMessage());
        // An enum constant that Color does not declare is refused.
        assertThrows(MarshalException.class, () -> read(serializer, "<bean><color>GREEN</color></bean>"));
        // A map entry's class is read only where the serializer has a handler for it.
        assertThrows(MarshalException.class, () -> read(serializer, "<bean><extras><list class=\"java.util.ArrayList\"/></extras></bean>"));
    }

    @Test
    void referenceIdsAndSubtypes() throws IOException {
        // The handler comes from the static lookup and is changed in place, so the finally block
        // turns reference ids off and drops the subtype mapping for the other tests.
        ObjectXmlMarshalHandler nodes = (ObjectXmlMarshalHandler) XmlMarshalHandler.getMarshalHandler(Node.class);
        nodes.setReferenceIdEnabled(true);
        // Maps the name circle, used in xsi:type, to the Circle class.
        nodes.addSubtypeMapping("circle", Circle.class.getName());
        try {
            Circle circle = new Circle();
            circle.setLabel("c");
            circle.setRadius(5);
            Pair pair = new Pair();
            pair.setFirst(circle);
            pair.setSecond(circle);

            XmlSerializer serializer = new XmlSerializer(Pair.class);
            String xml = write(serializer, pair);
            // The circle's first occurrence gets id 0; the second field is written as an empty
            // element pointing at it with href="#0".
            assertTrue(xml.contains("href=\"#0\"/>"), xml);
            assertTrue(xml.contains("xsi:type=\"circle\""), xml);

            Pair back = (Pair) read(serializer, xml);
            // The reference resolves to the same instance, not a second Circle.
            assertSame(back.getFirst(), back.getSecond());
            assertEquals(5, ((Circle) back.getFirst()).getRadius());
            assertEquals("c", back.getFirst().getLabel());
        } finally {
            nodes.setReferenceIdEnabled(false);
            nodes.destroySubtypeMappingsForUnitTesting();
        }
    }

    @Test
    void inputStreamReadsObjectsOneByOne() throws IOException {
        String xml = "<list><child><code>A</code></child><child><code>B</code></child></list>";
        XmlReader reader = reader(xml);
        // Moves onto the list element, so the stream reads its children one at a time.
        reader.nextElement();
        XmlSerializerInputStream stream = new XmlSerializerInputStream(reader, Child.class);
        assertEquals("A", ((Child) stream.read()).getCode());
        // toArray is refused once read has been called, and the failed call consumes nothing: B is
        // still read next.
        assertThrows(IllegalStateException.class, stream::toArray);
        assertEquals("B", ((Child) stream.read()).getCode());
        // read returns null after the last child.
        assertNull(stream.read());

        reader = reader(xml);
        reader.nextElement();
        // The array is typed Child[], not Object[], so the cast works.
        Child[] all = (Child[]) new XmlSerializerInputStream(reader, Child.class).toArray();
        assertEquals(2, all.length);
        assertEquals("B", all[1].getCode());
    }

    static Date local(int year, int month, int day, int hour, int minute, int second, int millis) {
        // Milliseconds are multiplied by 1000000 because LocalDateTime takes nanoseconds; 500 ms
        // becomes 500000000.
        LocalDateTime time = LocalDateTime.of(year, month, day, hour, minute, second, millis * 1000000);
        // The fields are taken as wall-clock time in the default zone, matching how ISODate reads
        // text that has no offset.
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void isoDateParsesEachFormByLength() throws java.text.ParseException {
        Date date = ISODate.parse("2021-02-03");
        // A date without a time becomes a java.sql.Date at local midnight; with a time it becomes
        // a Timestamp.
        assertTrue(date instanceof java.sql.Date);
        assertEquals(local(2021, 2, 3, 0, 0, 0, 0).getTime(), date.getTime());
        Date withT = ISODate.parse("2021-02-03T04:05:06");
        assertTrue(withT instanceof Timestamp);
        assertEquals(local(2021, 2, 3, 4, 5, 6, 0).getTime(), withT.getTime());
        // A space works the same as T between date and time.
        assertEquals(withT.getTime(), ISODate.parse("2021-02-03 04:05:06").getTime());
        // Z means UTC, and a fourth fraction digit leaves the milliseconds at 789: .7891 gives the
        // same instant as .789.
        assertEquals(Instant.parse("2021-02-03T04:05:06.789Z").toEpochMilli(), ISODate.parse("2021-02-03T04:05:06.7891Z").getTime());
        assertEquals(Instant.parse("2021-02-03T04:05:06Z").toEpochMilli(), ISODate.parse("2021-02-03T04:05:06Z").getTime());
        // A single fraction digit is tenths: .5 gives 500 ms.
        assertEquals(local(2021, 2, 3, 4, 5, 6, 500).getTime(), ISODate.parse("2021-02-03T04:05:06.5").getTime());
        assertEquals(local(2021, 2, 3, 4, 5, 6, 789).getTime(), ISODate.parse("2021-02-03 04:05:06.789").getTime());
        // Explicit offsets are applied, giving the same instant as OffsetDateTime.
        assertEquals(OffsetDateTime.parse("2021-02-03T04:05:06+05:00").toInstant().toEpochMilli(),
                ISODate.parse("2021-02-03T04:05:06+05:00").getTime());
        assertEquals(OffsetDateTime.parse("2021-02-03T04:05:06.250-02:00").toInstant().toEpochMilli(),
                ISODate.parse("2021-02-03T04:05:06.250-02:00").getTime());
        // A date this early is refused with a ParseException; null in gives null out.
        assertThrows(java.text.ParseException.class, () -> ISODate.parse("1752-12-31"));
        assertNull(ISODate.parse(null));
    }

    @Test
    void xmlWriterEscapesAndChecksNesting() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlWriter writer = new XmlWriter(bytes);
        // A null argument still gives the UTF-8 declaration, followed by a newline.
        writer.writeXmlHeader(null);
        writer.writeStartTag("root", new Attribute[] { Attribute.XML_SCHEMA_NAMESPACE_DEFINITION });
        // All five of < > & ' " are replaced by entities.
        writer.writeElement("text", "a<b>&'c'\"d\"");
        // A null element is written self-closing with xsi:nil="true", using the prefix declared on
        // root.
        writer.writeNullElement("none");
        writer.writeEndTag();
        writer.close();
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root xmlns:xsi=\"" + Attribute.XML_SCHEMA_URL + "\">"
                + "<text>a&lt;b&gt;&amp;&apos;c&apos;&quot;d&quot;</text><none xsi:nil=\"true\"/></root>",
                bytes.toString(StandardCharsets.UTF_8));

        XmlReader reader = reader(bytes.toString(StandardCharsets.UTF_8));
        // The first nextElement reaches root, the second reaches text.
        assertTrue(reader.nextElement());
        assertTrue(reader.nextElement());
        // readStringContent turns the entities back into the original characters.
        assertEquals("a<b>&'c'\"d\"", reader.readStringContent());
        assertTrue(reader.nextElement());
        assertTrue(reader.isNullElement());
        // No element follows none, so nextElement returns false.
        assertFalse(reader.nextElement());

        XmlWriter unbalanced = new XmlWriter(new ByteArrayOutputStream());
        // Ending a tag when none is open fails with a Mismatched message.
        IOException e = assertThrows(IOException.class, unbalanced::writeEndTag);
        assertTrue(e.getMessage().contains("Mismatched"));
        unbalanced.writeStartTag("open");
        // Closing with a tag still open fails too.
        assertThrows(IOException.class, unbalanced::close);
    }
}
