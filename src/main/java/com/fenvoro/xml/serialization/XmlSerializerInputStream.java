package com.fenvoro.xml.serialization;

import com.fenvoro.xml.XmlReader;

import java.io.IOException;

/**
 * Reads a stream of serialised objects from an <code>XmlReader</code>.
 */
public class XmlSerializerInputStream {

   protected final XmlMarshalHandler xmlMarshalHandler;
   protected final XmlReader reader;
   private boolean isIterating = false;

   protected boolean closeUnderlyingStream = true;
   protected boolean automaticallyCloseStream = true;

   /**
    * Create a new stream from the specified <code>XMLReader</code>. Use {@link #read()} to obtain each
    * element individually or {@link #toArray()} to marshal the entire stream as a single array and automatically
    * close it.
    */
   public XmlSerializerInputStream(XmlReader xmlReader, Class type) throws IOException {
      this(xmlReader, type, UnknownElementBehavior.ALLOW_AND_LOG_WARNING);
   }
   
   /**
    * Create a new stream from the specified <code>XMLReader</code>. Use {@link #read()} to obtain each
    * element individually or {@link #toArray()} to marshal the entire stream as a single array and automatically
    * close it.
    */
   public XmlSerializerInputStream(XmlReader xmlReader, Class type, UnknownElementBehavior unknownElementBehavior) throws IOException {
      this.reader = xmlReader;
      xmlMarshalHandler = XmlMarshalHandler.getMarshalHandler(type);
      xmlMarshalHandler.setUnknownElementBehavior(unknownElementBehavior);
   }

   /**
    * Read the next object from the stream or <code>null</code> if at the end of the stream
    */
   public Object read() throws IOException {

      isIterating = true;
      Object result = null;
      if(reader.nextElement())
         result = xmlMarshalHandler.read(reader);

      return result;
   }



   /**
    * Marshal the entire stream as an array and closed the stream. If the contents of this stream
    * have been partially read, this will throw an exception
    *
    * @return Array the array
    * @throws IllegalStateException if the contents of this stream
    *            have already been partially read
    */
   public Object toArray() throws IOException
   {

      if (isIterating) {
         throw new IllegalStateException("Cannot convert to array during iteration.");
      }
      try {
         final Class arrayClass = java.lang.reflect.Array.newInstance(xmlMarshalHandler.getObjectClass(), 0).getClass();
         final XmlMarshalHandler arrayHandler = XmlMarshalHandler.getMarshalHandler(arrayClass);
         return arrayHandler.readContentOnly(reader);
      }
      finally {
         if(automaticallyCloseStream) {
            close();
         }
      }
   }

   /**
    * Close this stream, discarding any remaining contents
    */
   public void close() throws IOException {
      if (closeUnderlyingStream) {
          reader.close();
      }
   }
}
