/*
 * Writes Java objects as XML element content and reads them back, with one handler per Java class.
 * A static registry keyed by Class holds handlers for primitives, wrappers, BigDecimal, String,
 * the date and time types and maps. getMarshalHandler looks a class up in that registry. Array
 * classes get a new ArrayMarshalHandler on each call. Other classes get the handler from a public
 * XML_MARSHAL_HANDLER field, an EnumMarshalHandler or a DefaultMarshalHandler, and that handler is
 * then cached. write wraps writeContentOnly in start and end tags, or writes a null element for
 * null data. read returns null for a null element and otherwise calls readContentOnly. The array
 * and map handlers look up their members through getMarshalHandler, so nested values share the
 * same registry.
 */
package com.fenvoro.xml.serialization;

import com.fenvoro.xml.Utilities;
import com.fenvoro.xml.XmlReader;
import com.fenvoro.xml.XmlWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract base class for handling marshalling and unmarshalling of a java
 * object to an xml data stream.
 */
public abstract class XmlMarshalHandler {

   /**
    * Non-array handlers come from the shared registry, so changing this on the instance returned
    * by getMarshalHandler changes it for every caller that gets that class's handler.
    */
   protected UnknownElementBehavior unknownElementBehavior = UnknownElementBehavior.ALLOW_AND_LOG_WARNING;

   /**
    * Maps a Class to its handler instance. It is read and written only inside synchronized blocks
    * on itself. Its keys also serve as the allow-list when map values name their own class.
    */
   private static final Map marshalHandlers = new HashMap();
   protected final Class objectClass;

   static {
      // The primitive and wrapper keys get separate instances of the same handler type, each built
      // with the primitive class. getObjectClass therefore returns boolean.class even when the
      // handler was looked up by Boolean.class.
      marshalHandlers.put(boolean.class, new XmlMarshalHandler.BooleanMarshalHandler());
      marshalHandlers.put(Boolean.class, new XmlMarshalHandler.BooleanMarshalHandler());
      marshalHandlers.put(char.class, new XmlMarshalHandler.CharacterMarshalHandler());
      marshalHandlers.put(Character.class, new XmlMarshalHandler.CharacterMarshalHandler());
      marshalHandlers.put(byte.class, new XmlMarshalHandler.ByteMarshalHandler());
      marshalHandlers.put(Byte.class, new XmlMarshalHandler.ByteMarshalHandler());
      marshalHandlers.put(short.class, new XmlMarshalHandler.ShortMarshalHandler());
      marshalHandlers.put(Short.class, new XmlMarshalHandler.ShortMarshalHandler());
      marshalHandlers.put(int.class, new XmlMarshalHandler.IntegerMarshalHandler());
      marshalHandlers.put(Integer.class, new XmlMarshalHandler.IntegerMarshalHandler());
      marshalHandlers.put(long.class, new XmlMarshalHandler.LongMarshalHandler());
      marshalHandlers.put(Long.class, new XmlMarshalHandler.LongMarshalHandler());
      marshalHandlers.put(float.class, new XmlMarshalHandler.FloatMarshalHandler());
      marshalHandlers.put(Float.class, new XmlMarshalHandler.FloatMarshalHandler());
      marshalHandlers.put(double.class, new XmlMarshalHandler.DoubleMarshalHandler());
      marshalHandlers.put(Double.class, new XmlMarshalHandler.DoubleMarshalHandler());
      marshalHandlers.put(BigDecimal.class, new XmlMarshalHandler.DecimalMarshalHandler());
      marshalHandlers.put(String.class, new XmlMarshalHandler.StringMarshalHandler());
      marshalHandlers.put(Date.class, new XmlMarshalHandler.DateMarshalHandler());
      marshalHandlers.put(Calendar.class, new XmlMarshalHandler.CalendarMarshalHandler());
      // GregorianCalendar is registered because map writing looks handlers up by the value's
      // runtime class, and Calendar.getInstance usually returns that subclass.
      marshalHandlers.put(GregorianCalendar.class, new XmlMarshalHandler.CalendarMarshalHandler());
      marshalHandlers.put(java.sql.Date.class, new XmlMarshalHandler.SqlDateMarshalHandler());
      marshalHandlers.put(Timestamp.class, new XmlMarshalHandler.SqlTimestampMarshalHandler());
      // HashMap must be a key: map values are written with their runtime class name, so a nested
      // HashMap value is read back only if HashMap passes the registry check in
      // MapMarshalHandler.readContentOnly.
      marshalHandlers.put(Map.class, new XmlMarshalHandler.MapMarshalHandler());
      marshalHandlers.put(HashMap.class, new XmlMarshalHandler.MapMarshalHandler());

      marshalHandlers.put(Instant.class, new XmlMarshalHandler.InstantMarshalHandler());
      marshalHandlers.put(LocalDate.class, new XmlMarshalHandler.LocalDateMarshalHandler());
      marshalHandlers.put(LocalDateTime.class, new XmlMarshalHandler.LocalDateTimeMarshalHandler());
   }

   /**
    * For the built-in handlers this is the fixed class each constructor passes. For enum, array
    * and default handlers it is the class that was resolved.
    */
   protected XmlMarshalHandler(final Class objectClass) {
      this.objectClass = objectClass;
   }

   /**
    * Get the class handled by this <code>XmlMarshalHandler</code>
    *
    * @return Class the class of the object handled by this <code>XmlMarshallHandler</code>
    */
   public Class getObjectClass() {
      return objectClass;
   }

   /**
    * Get the element name used to reference this element from other elements.
    *
    * @return String the object name
    */
   public String getObjectName() {

      return getSimpleName(objectClass);
   }

   /**
    * Array classes recurse and add "[]" for each dimension, so int[][] becomes "int[][]" before
    * formatting. Otherwise the text after the first '$' is kept for nested names: "a.Outer$Inner"
    * gives "Inner", and "a.B$C$D" gives "C$D". A plain name loses its package: "java.lang.String"
    * gives "String".
    */
   private static String getSimpleName(final Class clazz) {

      if(clazz.isArray())
         return getSimpleName(clazz.getComponentType()) + "[]";

      String simpleName = clazz.getName();
      final int index = simpleName.indexOf('$');
      if(index > 0)
         simpleName = simpleName.substring(index + 1);
      else
         simpleName = simpleName.substring(simpleName.lastIndexOf(".") + 1);

      return Utilities.formatKeyService(simpleName);
   }

   /**
    * Get an instance of <code>XmlMarshalHandler</code> which is used for
    * marshalling/unmarshalling an instance of the specified object.
    * <p>
    * If the <code>clazz</code> object has a field called "XML_MARSHAL_HANDLER" then
    * that is assumed to be a <code>XmlMarshalHandler</code> and will be used.
    *
    * @param clazz the class of object which is to be handled by the
    *              <code>XmlMarshalHandler</code> returned
    * @return XMLMarshallHandler an XMLMarshallHandler for the specified object
    */
   public static XmlMarshalHandler getMarshalHandler(final Class clazz) throws MarshalException {

      // Array handlers are never cached: each call builds a new one, which resolves its component
      // handler through this same method. A behavior set on a returned array handler therefore
      // does not carry over to the next call.
      if(clazz.isArray())
         return new XmlMarshalHandler.ArrayMarshalHandler(clazz);

      XmlMarshalHandler xmlMarshalHandler;
      // The lookup and the insert happen under one lock, so concurrent first calls for a class end
      // up sharing one cached instance. The containsKey test means that if the field held null,
      // that null is cached and returned on later calls without looking at the field again.
      synchronized (marshalHandlers) {
         xmlMarshalHandler = (XmlMarshalHandler)marshalHandlers.get(clazz);
         if(xmlMarshalHandler == null && !marshalHandlers.containsKey(clazz)) {
            try {
               // getField finds public fields only, inherited ones included. A non-public
               // XML_MARSHAL_HANDLER counts as missing and falls through to the enum or default
               // branch.
               final Field field = clazz.getField("XML_MARSHAL_HANDLER");
               xmlMarshalHandler = (XmlMarshalHandler)field.get(null);
            }
            catch(final IllegalAccessException e) {
               throw new MarshalException(clazz.getName(), e);
            }
            catch(NoSuchFieldException e) {
               if(clazz.isEnum())
                  xmlMarshalHandler = new XmlMarshalHandler.EnumMarshalHandler(clazz);
               else
                  xmlMarshalHandler = new DefaultMarshalHandler(clazz);
            }
            marshalHandlers.put(clazz, xmlMarshalHandler);
         }
      }

      return xmlMarshalHandler;
   }

   /**
    * Determine what to do if an unknown element is encountered.
    *
    * @return UnknownElementBehaviour the action to take if an unknown element is parsed
    */
   public UnknownElementBehavior getUnknownElementBehavior() {
      return unknownElementBehavior;
   }

   /**
    * Determine what to do if an unknown element is encountered.
    *
    * @param unknownElementBehavior the action to take if an unknown element is parsed
    */
   public void setUnknownElementBehavior(UnknownElementBehavior unknownElementBehavior) {
      this.unknownElementBehavior = unknownElementBehavior;
   }


   /**
    * Write a <code>java.lang.Object</code> out as an xml element with the specified
    * name and attributes.
    * <p>
    * If the specified <code>data</code> is null, then the empty element marker
    * will be used.
    *
    * @param xmlWriter    the xml writer to which this object will be written
    * @param data         the data to be written
    * @param elementName  the name of the element to use
    * @param extraAttributes the attributes to be associated with this data
    */
   public void write(XmlWriter xmlWriter, Object data, String elementName, com.fenvoro.xml.Attribute[] extraAttributes) throws IOException {

      // A null value still gets the caller's attributes, because they are passed through to the
      // null element.
      if(data == null) {
         xmlWriter.writeNullElement(elementName, extraAttributes);
      }
      else {
         xmlWriter.writeStartTag(elementName, extraAttributes);
         writeContentOnly(xmlWriter, data);
         xmlWriter.writeEndTag();
      }
   }

   /**
    * Write a <code>java.lang.Object</code> out as an xml element with the specified
    * name.
    * <p>
    * If the specified <code>data</code> is null, then the empty element marker
    * will be used.
    *
    * @param xmlWriter    the xml writer to which this object will be written
    * @param data         the data to be written
    * @param elementName  the name of the element to use
    */
   public void write(XmlWriter xmlWriter, Object data, String elementName) throws IOException {

      if(data == null) {
         xmlWriter.writeNullElement(elementName);
      }
      else {
         xmlWriter.writeStartTag(elementName);
         writeContentOnly(xmlWriter, data);
         xmlWriter.writeEndTag();
      }
   }

   /**
    * Write out the content of the specified data element.
    *
    * @param xmlWriter    the xml writer to which this object will be written
    * @param data         the data to be written out
    */
   public abstract void writeContentOnly(XmlWriter xmlWriter, Object data) throws IOException;

   /**
    * Read an xml <code>java.lang.Object</code> from the passed in <code>XMLReader</code>.
    *
    * @param xmlIn              the data reader from which the object will be read
    * @return Object  the object represented by the xml data
    */
   public Object read(XmlReader xmlIn) throws IOException {

      Object obj = null;

      // The reader must already be positioned on the element. For a null element, readContentOnly
      // is never called, so no subclass sees that case.
      if(!xmlIn.isNullElement())
         obj = readContentOnly(xmlIn);
      return obj;
   }

   /**
    * Read an xml <code>java.lang.Object</code> from the passed in <code>XMLReader</code>.
    *
    * @param xmlIn the xml data reader from which the object will be read
    * @return Object the object represented by the xml data
    */
   public abstract Object readContentOnly(XmlReader xmlIn) throws IOException;

   /**
    * <code>XMLMarshallHandler</code> implementation for marshalling/unmarshalling
    * <code>java.lang.Boolean</code> objects.
    */
   private static class BooleanMarshalHandler extends XmlMarshalHandler {

      public BooleanMarshalHandler() {
         super(boolean.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         // Reading maps only the exact text "true" to TRUE. Null, empty, "TRUE" and "1" all read
         // back as FALSE.
         xmlOut.writeRawContent(((Boolean)obj).booleanValue() ? "true" : "false");
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {
         final String str = xmlIn.readStringContent();
         return "true".equals(str) ? Boolean.TRUE : Boolean.FALSE;
      }
   }

   private static class CharacterMarshalHandler extends XmlMarshalHandler {

      public CharacterMarshalHandler() {
         super(char.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         // The char is written as the hex digits of its code unit, so 'A' is written as "41", and
         // reading parses "41" in base 16 to 65, which is 'A' again. Null content reads back as
         // null. Empty text is not special-cased, so parseInt throws an unwrapped
         // NumberFormatException.
         xmlOut.writeContent(Integer.toHexString(((Character)obj).charValue()));
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String hexStr = xmlIn.readStringContent();
         return hexStr == null ? null : new Character((char)Integer.parseInt(hexStr, 16));
      }
   }

   private static class ByteMarshalHandler extends XmlMarshalHandler {

      public ByteMarshalHandler() {
         super(byte.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(obj.toString());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         String str = xmlIn.readStringContent();
         try {
            // Like the other primitive number handlers, missing or empty content reads as zero,
            // not null. Malformed or out-of-range text is rethrown as ParseException carrying the
            // text: "300" overflows a byte, so it fails.
            return str == null || str.length() == 0 ? new Byte((byte)0) : new Byte(str);
         }
         catch(NumberFormatException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class ShortMarshalHandler extends XmlMarshalHandler {

      public ShortMarshalHandler() {
         super(short.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(obj.toString());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         try {
            return str == null || str.length() == 0 ? new Short((short)0) : new Short(str);
         }
         catch(NumberFormatException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class IntegerMarshalHandler extends XmlMarshalHandler {

      public IntegerMarshalHandler() {
         super(int.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(obj.toString());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         try {
            // Values are written with toString and parsed back with the matching constructor, so
            // "-42" round-trips exactly.
            return str == null || str.length() == 0 ? new Integer(0) : new Integer(str);
         }
         catch(NumberFormatException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class LongMarshalHandler extends XmlMarshalHandler {

      public LongMarshalHandler() {
         super(long.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(obj.toString());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         try {
            return str == null || str.length() == 0 ? new Long(0) : new Long(str);
         }
         catch(NumberFormatException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class FloatMarshalHandler extends XmlMarshalHandler {

      public FloatMarshalHandler() {
         super(float.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(obj.toString());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         try {
            // Float.toString can write "NaN" or "Infinity", and the Float string constructor
            // accepts both, so these values survive the round trip.
            return str == null || str.length() == 0 ? new Float(0) : new Float(str);
         }
         catch(NumberFormatException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class DoubleMarshalHandler extends XmlMarshalHandler {

      public DoubleMarshalHandler() {
         super(double.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(obj.toString());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         try {
            return str == null || str.length() == 0 ? Double.valueOf(0) : new Double(str);
         }
         catch(NumberFormatException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class DecimalMarshalHandler extends XmlMarshalHandler {

      public DecimalMarshalHandler() {
         super(BigDecimal.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         // toPlainString avoids exponent notation: a value built from "1E+3" is written as "1000".
         // Unlike the primitive handlers, empty content reads back as null, not zero.
         xmlOut.writeRawContent(((BigDecimal) obj).toPlainString());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         try {
            return str == null || str.length() == 0 ? null : new BigDecimal(str);
         }
         catch(NumberFormatException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class StringMarshalHandler extends XmlMarshalHandler {

      public StringMarshalHandler() {
         super(String.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeContent(obj.toString());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {
         return xmlIn.readStringContent();
      }
   }

   private static class CalendarMarshalHandler extends XmlMarshalHandler {

      public CalendarMarshalHandler() {
         super(Calendar.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         // Only the calendar's point in time is written. Reading builds Calendar.getInstance in
         // the default zone and sets the parsed milliseconds, so the original zone and calendar
         // subclass are not restored.
         xmlOut.writeRawContent(formatTime(((Calendar)obj).getTime()));
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         if(str == null || str.length() == 0)
            return null;

         final Calendar cal = Calendar.getInstance();
         try {
            cal.setTimeInMillis(ISODate.parse(str).getTime());
            return cal;
         }
         catch(java.text.ParseException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class DateMarshalHandler extends XmlMarshalHandler {

      public DateMarshalHandler() {
         super(Date.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(formatTime((Date)obj));
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         if(str == null || str.length() == 0)
            return null;

         try {
            // The parsed Date is returned directly. The Calendar, SQL date and Timestamp handlers
            // use the same ISODate.parse and wrap its milliseconds.
            return ISODate.parse(str);
         }
         catch(java.text.ParseException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class SqlDateMarshalHandler extends XmlMarshalHandler {

      public SqlDateMarshalHandler() {
         super(java.sql.Date.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         // The SQL date is written with the ISODate.DATE pattern, not the formatTime pattern used
         // by the Date, Calendar and Timestamp handlers.
         xmlOut.writeRawContent(ISODate.format(ISODate.DATE, (java.util.Date) obj));
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         if(str == null || str.length() == 0)
            return null;

         try {
            return new java.sql.Date(ISODate.parse(str).getTime());
         }
         catch(java.text.ParseException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class SqlTimestampMarshalHandler extends XmlMarshalHandler {

      public SqlTimestampMarshalHandler() {
         super(java.sql.Timestamp.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(formatTime((java.util.Date)obj));
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String str = xmlIn.readStringContent();
         if(str == null || str.length() == 0)
            return null;

         try {
            // Only the milliseconds from the parsed Date are used to build the Timestamp.
            return new Timestamp(ISODate.parse(str).getTime());
         }
         catch(java.text.ParseException e) {
            throw new ParseException(str, e);
         }
      }
   }

   private static class ArrayMarshalHandler extends XmlMarshalHandler {

      /**
       * The element name used for each member, taken from the component handler.
       */
      private final String memberElementName;
      /**
       * The name returned by getObjectName, used when the array itself is the root or a member of
       * an outer array.
       */
      private final String arrayElementName;
      private final Class arrayClass;
      private final XmlMarshalHandler handler;

      public ArrayMarshalHandler(final Class arrayClass) throws MarshalException {

         super(arrayClass);
         this.arrayClass = arrayClass;
         // The component handler is resolved once, at construction. For int[][], the component
         // int[] gets its own ArrayMarshalHandler, whose overridden getObjectName makes its rows'
         // element name the "arrayOf…" form, not "int[]".
         handler = getMarshalHandler(arrayClass.getComponentType());
         memberElementName = handler.getObjectName();
         // The member name's first character is upper-cased and prefixed, so a member name "item"
         // gives "arrayOfItem".
         arrayElementName = "arrayOf" + memberElementName.substring(0, 1).toUpperCase() + memberElementName.substring(1);
      }

      public String getObjectName() {
         return arrayElementName;
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {

         // Array.get boxes primitive elements, so the component handler always receives an object.
         // Null elements in object arrays become null elements through write.
         final int len = java.lang.reflect.Array.getLength(obj);
         for(int i = 0; i < len; i++) {
            final Object ele = java.lang.reflect.Array.get(obj, i);
            handler.write(xmlOut, ele, memberElementName);
         }
      }
      
      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final Class componentClass = arrayClass.getComponentType();

        // The buffer starts at 10 slots and grows to count*3/2+1 when full: 10 becomes 16, then
        // 25, with the filled part copied over each time.
        Object toReturn = java.lang.reflect.Array.newInstance(componentClass, 10);
        int toReturnMaxIndex = 0;

        // Each element found one level below the array element is read as one member, in document
        // order.
        int parentdepth = xmlIn.getDepth();
         while(xmlIn.nextSiblingElement(parentdepth + 1)) {

            // A null element reads as null. Storing null into a primitive array makes Array.set
            // throw IllegalArgumentException.
            final Object member = handler.read(xmlIn);
            if(toReturnMaxIndex >= java.lang.reflect.Array.getLength(toReturn)) {
               final Object newToReturn = java.lang.reflect.Array.newInstance(componentClass, toReturnMaxIndex * 3 / 2 + 1);
               System.arraycopy(toReturn,
                                0,
                                newToReturn,
                                0,
                                java.lang.reflect.Array.getLength(toReturn));
               toReturn = newToReturn;
            }
            java.lang.reflect.Array.set(toReturn, toReturnMaxIndex++, member);
         }

        // The result is trimmed to the exact count, so an array element with no children gives a
        // zero-length array.
        final Object finalToReturn = java.lang.reflect.Array.newInstance(componentClass, toReturnMaxIndex);
        System.arraycopy(toReturn,
                         0,
                         finalToReturn,
                         0,
                         toReturnMaxIndex);

         return finalToReturn;
      }
   }

   /**
    * <code>XMLMarshallHandler</code> implementation for marshalling/unmarshalling
    * <code>java.util.Map</code> objects.
    */
   private static class MapMarshalHandler extends XmlMarshalHandler {

      public MapMarshalHandler() {
         super(Map.class);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {

         // Reaching here through write never passes null, because write handles null itself. This
         // guard covers direct calls only.
         if(obj == null)
            return;

         if(!(obj instanceof Map))
            throw new MarshalException("Expected data as a java.util.Map");

         for(final Iterator iter = ((Map)obj).entrySet().iterator(); iter.hasNext();) {

            final Map.Entry entry = (Map.Entry)iter.next();
            // Each key must be a String and becomes the element name. A non-String key throws
            // ClassCastException. Entries are written in the map's own iteration order.
            final String key = (String) entry.getKey();
            final Object value = entry.getValue();

            if(value == null) {
               // A null value is written with no class attribute. On reading, the missing
               // attribute selects the String handler, whose read returns null for a null element,
               // so the null comes back as null.
               xmlOut.writeNullElement(key);
            }
            else {
               final Class clazz = value.getClass();
               final XmlMarshalHandler handler = getMarshalHandler(clazz);
               // The runtime class name is recorded so that reading picks the same handler: an
               // Integer value gets class="java.lang.Integer".
               final com.fenvoro.xml.Attribute[] attrs = { new com.fenvoro.xml.Attribute("class", clazz.getName()) };
               handler.write(xmlOut, value, key, attrs);
            }
         }
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final Map obj = new HashMap();

         int parentdepth = xmlIn.getDepth();
         while(xmlIn.nextSiblingElement(parentdepth + 1)) {

            final String key = xmlIn.getName();
            // Elements without a class attribute are read as Strings.
            Class clazz = String.class;
            
            final String classStr = xmlIn.getAttribute("class");
            if(classStr != null) {
               try {
                  // initialize=false loads the named class without running its static
                  // initializers, before the registry check below decides whether it may be used.
                  clazz = Class.forName(classStr, false, XmlMarshalHandler.class.getClassLoader());
               }
               catch(ClassNotFoundException e) {
                  throw new MarshalException("Class not found while deserializing java.util.Map, " + classStr, e);
               }
               // The document names the class, so only a class (or array of one) that already has
               // a marshal handler is read; no other class is initialized or instantiated.
               Class component = clazz;
               // Array dimensions are stripped, so "[Ljava.lang.Integer;" is checked as Integer.
               // Because getMarshalHandler caches every non-array class it resolves, the set of
               // allowed classes grows with each such class seen earlier in the same JVM.
               while(component.isArray())
                  component = component.getComponentType();
               synchronized (marshalHandlers) {
                  if(!marshalHandlers.containsKey(component))
                     throw new MarshalException("Class not allowed while deserializing java.util.Map, " + classStr);
               }
            }
            final XmlMarshalHandler handler = getMarshalHandler(clazz);
            final Object value = handler.read(xmlIn);
            // A repeated element name replaces the earlier value. The result is always a HashMap,
            // so document order is not kept.
            obj.put(key, value);
         }

         return obj;
      }
   }

   private static class EnumMarshalHandler extends XmlMarshalHandler {

      public EnumMarshalHandler(final Class clazz) {
         super(clazz);
      }

      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         // The constant's name() is written and read back by exact name through Enum.valueOf: RED
         // round-trips, but "red" fails with the unknown-value MarshalException. Null content
         // causes a NullPointerException, which is turned into the null-values MarshalException.
         xmlOut.writeRawContent(((Enum)obj).name());
      }

      public Object readContentOnly(XmlReader xmlIn) throws IOException {

         final String value = xmlIn.readStringContent();
         try {
            return Enum.valueOf(objectClass, value);
         }
         catch(NullPointerException e) {
            throw new MarshalException("Null values not allowed for enum " + objectClass.getName() + ".", e);
         }
         catch(IllegalArgumentException e) {
            throw new MarshalException("Unknown value " + value + " for enum " + objectClass.getName() + ".", e);
         }
      }
   }

   //Note: stores serialised as ISO-8601 format date time in zulu/utc timezone
   private static class InstantMarshalHandler extends XmlMarshalHandler {

      public InstantMarshalHandler() {
         super(Instant.class);
      }

      @Override
      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         // Instant.toString writes a form that Instant.parse reads back. Empty content reads as
         // null. A parse failure becomes an IOException whose message includes the parser's
         // exception.
         xmlOut.writeRawContent(obj.toString());
      }

      @Override
      public Object readContentOnly(XmlReader xmlIn) throws IOException {
         try {
            final String str = xmlIn.readStringContent();
            return str == null || str.length() == 0 ? null : Instant.parse(str);
         }
         catch(DateTimeParseException e) {
            throw new IOException("Failed to parse instant: " + e);
         }
      }
   }

   //Note: stores serialised as ISO-8601 LocalDate
   private static class LocalDateMarshalHandler extends XmlMarshalHandler {

      public LocalDateMarshalHandler() {
         super(LocalDate.class);
      }

      @Override
      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(obj.toString());
      }

      @Override
      public Object readContentOnly(XmlReader xmlIn) throws IOException {
         try {
            String str = xmlIn.readStringContent();
            if(str == null || str.length() == 0)
               return null;

            // Text longer than 10 characters is cut to its first 10, so a date followed by a time
            // part still parses as just the yyyy-MM-dd date.
            if(str.length() > 10)
               str = str.substring(0, 10);

            return LocalDate.parse(str);
         }
         catch(DateTimeParseException e) {
            throw new IOException("Failed to parse instant: " + e);
         }
      }
   }

   //Note: stores serialised as ISO-8601 LocalDateTime
   private static class LocalDateTimeMarshalHandler extends XmlMarshalHandler {

      public LocalDateTimeMarshalHandler() {
         super(LocalDateTime.class);
      }

      @Override
      public void writeContentOnly(XmlWriter xmlOut, Object obj) throws IOException {
         xmlOut.writeRawContent(obj.toString());
      }

      @Override
      public Object readContentOnly(XmlReader xmlIn) throws IOException {
         try {
            final String str = xmlIn.readStringContent();
            // The LocalDateTime.toString output is parsed back with LocalDateTime.parse. Empty
            // content reads as null.
            return str == null || str.length() == 0 ? null : LocalDateTime.parse(str);
         }
         catch(DateTimeParseException e) {
            throw new IOException("Failed to parse instant: " + e);
         }
      }
   }

   /**
    * The Date, Calendar and Timestamp handlers all use this shared ISODate.DATE_TIME_MILLIS
    * formatting, so they write the same text form.
    */
   private static String formatTime(Date date)  {
      return ISODate.format(ISODate.DATE_TIME_MILLIS, date);
   }
}
