package com.fenvoro.xml.serialization;

import com.fenvoro.xml.Attribute;
import com.fenvoro.xml.XmlReader;
import com.fenvoro.xml.XmlWriter;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * ObjectXmlMarshalHandler is an abstract base for handlers of object types.
 * It writes the enclosing element and delegates the element content to
 * writeContentOnly/readContentOnly, with optional reference ids and subtypes.
 */
public abstract class ObjectXmlMarshalHandler extends XmlMarshalHandler
{
    private static Logger logger = Logger.getLogger(ObjectXmlMarshalHandler.class);
  
    /**
     * Shared by write and read. An href value is the id with a leading '#'.
     */
    protected static String ID_ATTRIBUTE_NAME = "id";
    protected static String HREF_ATTRIBUTE_NAME = "href";

    // Flag to tell handler to write object types
    // using reference id type elements (and link to these).
    protected boolean isReferenceIdEnabled = false;
    /**
     * Holds type-to-class-name and class-name-to-type entries in one map.
     */
    protected HashMap subtypeMapping;
    public boolean isReferenceIdEnabled() {
        return isReferenceIdEnabled;
    }

    public void setReferenceIdEnabled(boolean isReferenceIdEnabled) {
        this.isReferenceIdEnabled = isReferenceIdEnabled;
    }

    protected ObjectXmlMarshalHandler(Class cls)
    {
        super(cls);
    }

    /**
     * Returns a new array with extra last. target is not changed and may be null.
     */
    protected Attribute [] addAttribute(Attribute [] target, Attribute extra)
    {
        int length = (target != null) ? target.length : 0;
        Attribute [] result = new Attribute[length + 1];
        result[length] = extra;
        if (target != null)
            System.arraycopy(target, 0, result, 0, target.length);
        return result;
    }
    
    public void write(XmlWriter writer, Object data, String name, Attribute [] attributes) throws IOException
    {
        // Null goes to the base handling before any id is assigned.
        if (data == null)
        {
            super.write(writer, data, name, attributes);
            return;
        }
        
        // The first write of an object gets id="n" and full content. Later writes of the same
        // object in this writer context become empty elements with href="#n". read keys objects
        // with the same '#' prefix.
        if (isReferenceIdEnabled) {
            XmlWriter.ObjectId objectId = writer.getContext().getObjectId(data);
            if (!objectId.isNew()) {
                // Found an existing id, create an element with an href to id.
                attributes = addAttribute(attributes, new Attribute(null, HREF_ATTRIBUTE_NAME, "#" + Integer.toString(objectId.getId())));
                writer.writeEmptyElement(name, attributes);
                return;
            } else {
                // Its new so add an id attribute to element.
                attributes = addAttribute(attributes,
                        new Attribute(null, ID_ATTRIBUTE_NAME, Integer.toString(objectId.getId())));
            }
        }

        // See if we have a subtype of object and also see if
        // we have marshal mapping for subtype. If so set the
        // type attribute of object element and grab a mapping to
        // marshal handler for this subtype - it is assumed to be 
        // a subtype of the marshal handler the method is being invoked
        // on.
        ObjectXmlMarshalHandler handler = this;
        if( isSubtypeDefined())
        {
            Class clazz = data.getClass();
            String subtype = getSubtypeMapping(clazz);
            if( subtype != null)
            {
                // read looks this attribute up by the XMLSchema-instance namespace URI, not by the
                // xsi prefix.
                attributes = addAttribute(attributes, new Attribute(Attribute.XML_SCHEMA_PREFIX, Attribute.XML_SCHEMA_TYPE_ATTRIBUTE_NAME, subtype));
                // A subtype without its own handler still gets the type attribute but is written
                // by this handler.
                ObjectXmlMarshalHandler subtypeHandler = getSubtypeMarshalHandler(clazz);
                if( subtypeHandler != null)
                    handler = subtypeHandler;
            }
        }
        
        writer.writeStartTag(name, attributes);

        handler.writeContentOnly(writer, data);

        writer.writeEndTag();
    }

    public void write(XmlWriter writer, Object data, String name) throws IOException
    {
        write(writer, data, name, null);
    }
   
    /**
     * Null elements read back as null. With reference ids on, an href returns the already read
     * object without reading content.
     */
    public Object read(XmlReader reader) throws IOException
    {
    	if (reader.isNullElement())
    		return null;
    	
        String id = null;
    	if (isReferenceIdEnabled) {
    		String href = reader.getAttribute(HREF_ATTRIBUTE_NAME);
            if (href != null) {
                return reader.getContext().getObject(href);
            } 
            else {
                id = reader.getAttribute(ID_ATTRIBUTE_NAME);
            }
    	}

        // If subtypes are used to handle inheritance determine the
        // subtype and if we have a marshal handler mapping to the
        // subtype defined then use it.
        ObjectXmlMarshalHandler handler = this;
        String subtypeClassName = null;
        if( isSubtypeDefined())
        {
            String subtype = reader.getAttribute(Attribute.XML_SCHEMA_URL, Attribute.XML_SCHEMA_TYPE_ATTRIBUTE_NAME);
            if( subtype != null )
            {
                subtypeClassName = getSubtypeClassName(subtype);
                ObjectXmlMarshalHandler subtypeHandler = getSubtypeMarshalHandler(subtype);
                if( subtypeHandler != null )
                {
                    handler = subtypeHandler;
                    // The subtype handler is given this handler's unknown-element setting before
                    // reading.
                    handler.setUnknownElementBehavior(this.unknownElementBehavior);
                }
            }
        }
	
        Object result = handler.newResultInstance(subtypeClassName, reader.isSparse());
    	// Registered before its content is read, so an href inside its own content resolves to it.
    	if (isReferenceIdEnabled && id != null)
    		reader.getContext().putObject("#"+id, result);

        return handler.readContentOnly(reader, result);
    }

    /**
     * Reads into a fresh instance with no id, href or subtype handling.
     */
    public Object readContentOnly(XmlReader reader) throws IOException
    {      
        return readContentOnly(reader, newResultInstance(reader.isSparse()));
    }
    
    protected abstract Object readContentOnly(XmlReader reader, Object results) throws IOException;
    
    /**
     * The class name is ignored here; subclasses may override to use it.
     */
    protected Object newResultInstance(String className, boolean isSparse) throws MarshalException {
        return newResultInstance(isSparse);
    }
    
    protected Object newResultInstance(boolean isSparse) throws MarshalException
    {
        /*
         * if we can't find a constructor, lets create an exception saying that we can't find the constructor.
         */
        try
        {
            return objectClass.newInstance();
        }
        catch (InstantiationException e)
        {
            logger.error("Missing constructor: public " + objectClass.getName() + "().");
            throw new MissingDefaultConstructorException(objectClass.getName(), e);
        }
        catch (IllegalAccessException e)
        {
            logger.error("Cannot access constructor: public " + objectClass.getName() + "().");
            throw new MissingDefaultConstructorException(objectClass.getName(), e);
        }
    }
    
    protected ObjectXmlMarshalHandler getSubtypeMarshalHandler(Class subtypeClass) throws MarshalException
    {
        return (ObjectXmlMarshalHandler)getMarshalHandler(subtypeClass);
    }

    /**
     * Returns null without mappings or for an unmapped type. The mapped class's handler must be an
     * ObjectXmlMarshalHandler, or the cast fails.
     */
    protected ObjectXmlMarshalHandler getSubtypeMarshalHandler(String subtype) throws MarshalException
    {      
        XmlMarshalHandler handler = null;
        if( subtypeMapping != null)
        {
            String className = (String)subtypeMapping.get(subtype);
            try
            {
                if( className != null)
                    handler = getMarshalHandler(Class.forName(className));
            } catch (ClassNotFoundException e)
            {
                throw new MarshalException(className + " could not be instantiated", e);
            }
        }

        return (ObjectXmlMarshalHandler)handler;       
    }

    /**
     * Both directions share one map, so a type name equal to some class name would collide.
     */
    public void addSubtypeMapping(String type, String className)
    {
        if( subtypeMapping == null)
            subtypeMapping = new HashMap();

        subtypeMapping.put(type, className);
        subtypeMapping.put(className, type);
    }
    
    public String getSubtypeMapping(Class clazz)
    {
        String mapping = null;

        if( subtypeMapping != null && subtypeMapping.size() > 0)
        {
            String className = clazz.getName();
            // Handle Beans to Impl Mapping to do this special case.
            if(className != null && className.matches("com\\.crd\\.beans\\..*Impl")) {
            	className = className.substring(0, className.length() - 4) + "Bean";
            }
            mapping = (String)subtypeMapping.get(className);
        }
        return mapping;
    }
    public String getSubtypeClassName(String type)
    {
        String className = null;
        if( subtypeMapping != null )
            className = (String)subtypeMapping.get(type);

        return className;
    }
    public boolean isSubtypeDefined()
    {
        return (subtypeMapping != null && subtypeMapping.size() > 0);
    }
    
    public void destroySubtypeMappingsForUnitTesting()
    {
        subtypeMapping = null;
    }


}
