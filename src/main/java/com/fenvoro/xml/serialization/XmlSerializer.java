/*
 * Serializes one root object to XML and reads it back through the handler that getMarshalHandler
 * resolves for the bean class at construction. Attributes and namespace definitions added
 * beforehand are attached to the root element on each serialize call. deserialize moves to the
 * first element and lets the root handler read it.
 */
package com.fenvoro.xml.serialization;

import com.fenvoro.xml.Attribute;
import com.fenvoro.xml.XmlReader;
import com.fenvoro.xml.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;

public class XmlSerializer {
   
   protected ArrayList attributeList = null;
   protected XmlMarshalHandler rootMarshalHandler = null;
   
   public XmlSerializer(Class beanClass) throws IOException {
      
      rootMarshalHandler = XmlMarshalHandler.getMarshalHandler(beanClass);
   }

   public XmlSerializer(Class beanClass, UnknownElementBehavior unknownElementBehavior) throws IOException {

      rootMarshalHandler = XmlMarshalHandler.getMarshalHandler(beanClass);
      // For non-array classes this is the shared cached handler, so the behavior also applies to
      // other users of that class's handler.
      rootMarshalHandler.setUnknownElementBehavior(unknownElementBehavior);
   }
   
   public void addNamespaceDefinition(String namespaceId, String namespaceUri) {
      addAttribute(new Attribute(Attribute.NAMESPACE_DEFINITON_PREFIX, namespaceId, namespaceUri));
   }
   
   public void addAttribute(Attribute attr) {
      if (attributeList == null) {
         attributeList = new ArrayList();
      }
      attributeList.add(attr);
   }
   
   public void serialize(XmlWriter xmlOut, Object data) throws IOException {
   
      serialize(xmlOut, rootMarshalHandler.getObjectName(), data);
   }
   
   public void serialize(XmlWriter xmlOut, String rootElement, Object data) throws IOException {
      
      // The list is copied on each call, so attributes added later affect only later calls. With
      // none added, null is passed through.
      Attribute[] attrs = (attributeList == null) ? null : (Attribute[])attributeList.toArray(new Attribute[attributeList.size()]);
      rootMarshalHandler.write(xmlOut, data, rootElement, attrs);
   }
   
   public Object deserialize(XmlReader xmlIn) throws IOException {
   
      Object data = null;
   
      if (!xmlIn.nextElement())
         throw new MarshalException("Missing element");
   
      // Null may legitimately be returned in the case of an empty tag with no attributes
      if (!xmlIn.isEmptyTag() || xmlIn.hasAttributes()) {
         // An empty tag that has attributes still reaches the handler, whose read then checks for
         // a null element.
         data = rootMarshalHandler.read(xmlIn);
      }
      return data;
   }
}
