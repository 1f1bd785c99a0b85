/*
 * Maps an object's JavaBean-style properties to XML child elements by reflection. The constructor
 * pairs each public one-argument void setX with getX (or isX first for a boolean parameter). It
 * stores each pair in fieldMap under the name Utilities.formatKeyService gives, along with an
 * optional isXNull method that marks values to omit. writeContentOnly calls each getter and passes
 * non-null values to the handler for the field's type. readContentOnly looks up each child
 * element's name in the same map and calls the matching setter. Per-field handlers are resolved on
 * first use and kept on the Field.
 */
package com.fenvoro.xml.serialization;

import com.fenvoro.xml.Utilities;
import com.fenvoro.xml.XmlReader;
import com.fenvoro.xml.XmlWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * DefaultMarshalHandler is the default Object Xml Marshal Handler.
 * It uses reflection at construction time and the results of that reflection
 * to handle XML (un)marshaling for Object type parameters.
 *
 */
public class DefaultMarshalHandler extends ObjectXmlMarshalHandler
{
    /**
     * Used only to warn when an unknown child element is skipped under ALLOW_AND_LOG_WARNING.
     */
    private static Logger logger = Logger.getLogger(DefaultMarshalHandler.class);

    /**
     * Maps the formatted field name to its Field. It is filled once in the constructor; after that
     * the write and read paths only look entries up, apart from caching handlers inside them.
     */
    protected Map fieldMap = new HashMap();

    /*
     * Find all the attributes and cache them if a field with a root of
     * get, is, or set is found.
     */
    public DefaultMarshalHandler(Class cls)
    {
        super(cls);
        // Computed once so the exclude check below can search the superclasses and interfaces for
        // each setter.
        LinkedList ancestorList = getAncestors(cls);

        // getMethods returns public methods including inherited ones, so setters declared on
        // superclasses and interfaces become fields too.
        Method methods[] = cls.getMethods();

        for (int i = 0; i < methods.length; i++)
        {
            Method setter = methods[i];

            if (setter.getDeclaringClass() == Object.class)
                continue;

            /*
             * if its not public or if its static, don't do anything
             */
            int mod = setter.getModifiers();
            if (!Modifier.isStatic(mod) && Modifier.isPublic(mod))
            {
                Class ret = setter.getReturnType();
                if (ret == Void.TYPE)
                {
                    Class params[] = setter.getParameterTypes();
                    if (params.length == 1)
                    {

                        String fieldName = setter.getName();
                        if (!fieldName.startsWith("set"))
                            continue;

                        // Skips companion setters such as setFooNull. The length test keeps a
                        // method named exactly setNull, which becomes a field named Null.
                        if (((fieldName.length() > "setNull".length()) && fieldName.endsWith("Null")))
                            continue;
                        
                        
                        // Excluded setters never enter fieldMap, so the property is neither
                        // written nor read.
                        if(isExcludeAnnotationPresent(setter, ancestorList))
                            continue;

                        fieldName = fieldName.substring(3);

                        Method getter;
                        try
                        {
                            // The getter's return type is not compared with the setter's parameter
                            // type.
                            if (params[0] == Boolean.TYPE)
                            {
                                try
                                {
                                    getter = cls.getMethod("is" + fieldName);
                                } catch (NoSuchMethodException e)
                                {
                                    getter = cls.getMethod("get" + fieldName);
                                }
                            } else
                            {
                                getter = cls.getMethod("get" + fieldName);
                            }
                        } catch (NoSuchMethodException e)
                        {
                            // A setter with no matching public getter is not a field, so
                            // write-only properties are ignored in both directions.
                            continue;
                        }

                        Field field = new Field();

                        field.fieldName = Utilities.formatKeyService(fieldName);
                        field.fieldClass = params[0];
                        field.setter = setter;
                        field.getter = getter;

                        try
                        {
                            // Optional: when present and returning TRUE, writeContentOnly leaves
                            // the field out even if the getter returns a value.
                            field.isNull = cls.getMethod("is" + fieldName + "Null");
                        } catch (NoSuchMethodException e)
                        {
                            field.isNull = null;
                        }

                        // Overloaded setters with the same name, e.g. setX(int) and setX(String),
                        // produce the same key. Whichever getMethods returns later replaces the
                        // earlier one, and reflection does not specify that order.
                        fieldMap.put(field.fieldName, field);
                    }
                }
            }
        }

    }

    private LinkedList getAncestors(Class clazz)
    {
        LinkedList ancestors = new LinkedList();
        Class mycls = clazz;

        while (mycls != null && mycls != Object.class)
        {
            ancestors.addFirst(mycls);
            Class interfaces[] = mycls.getInterfaces();
            for (int i = 0; i < interfaces.length; i++)
            {
                Class aniface = interfaces[i];

                while (aniface != null)
                {
                    ancestors.addFirst(aniface);
                    aniface = aniface.getSuperclass();
                }

            }

            mycls = mycls.getSuperclass();
        }
        return ancestors;
    }

    private ArrayList getImplementedInterfaces(Class clazz)
    {
        ArrayList interfaces = new ArrayList();
        Class mycls = clazz;

        while (mycls != null && mycls != Object.class)
        {
            Class imps[] = mycls.getInterfaces();

            for (int i = 0; i < imps.length; i++)
            {
                Class iface = imps[i];

                interfaces.add(iface);
            }
            mycls = mycls.getSuperclass();
        }
        return interfaces;
    }
    
    private boolean isExcludeAnnotationPresent(Method m)
    {
        boolean isAnnotated = false;
        Annotation annotations[] = m.getAnnotations();
        for(int j =0; j < annotations.length; j++)
        {
            Annotation annotation = annotations[j];
            // Matched by fully qualified name, so the annotation type need not be loadable here.
            // getAnnotations only reports annotations retained at runtime.
            if(annotation.annotationType().getName().equals("com.fenvoro.annotation.RestExclude"))
            {
                isAnnotated = true;
                break;
            }                
        }
        
        return isAnnotated;
    }
    
    private boolean isExcludeAnnotationPresent(Method m, ArrayList interfaces)
    {
        boolean isAnnotated = isExcludeAnnotationPresent(m);
        int i = 0;
        
        while(!isAnnotated && i < interfaces.size())
        {
            Class iface = (Class)interfaces.get(i);

            try
            {
                Method im = iface.getMethod(m.getName(), m.getParameterTypes());
                isAnnotated = isExcludeAnnotationPresent(im);
            } catch (NoSuchMethodException e)
            {

            } catch (SecurityException e)
            {
            
            }

            i++;
        }
    
        
        return isAnnotated;
    }
    
    /*
     * Only the first ancestor that declares the method decides whether it
     * is excluded.
     */
    private boolean isExcludeAnnotationPresent(Method m, LinkedList ancestors)
    {
        boolean isAnnotated = false;
        int i = 0;
        
        while(i < ancestors.size())
        {
            Class clazz = (Class)ancestors.get(i);
            
            try
            {
                Method im = clazz.getMethod(m.getName(), m.getParameterTypes());
                isAnnotated = isExcludeAnnotationPresent(im);
                // Only a successful lookup ends the search; a NoSuchMethodException falls through
                // to the next ancestor.
                break;
                
            } catch (NoSuchMethodException e)
            {

            } catch (SecurityException e)
            {
            
            }
            
            i++;
        }
    
        
        return isAnnotated;
    }

    /**
     * This method writes the content of the Object in xml. If a field
     * has a value of null then its not included in the xml.
     */
    public void writeContentOnly(XmlWriter writer, Object value) throws IOException
    {
        // A null object writes no content.
        if (value == null)
            return;

        // Element order follows HashMap iteration over fieldMap, not declaration order.
        Iterator it = fieldMap.values().iterator();
        while (it.hasNext())
        {
            Field field = (Field) it.next();

            try
            {
                // Boolean.TRUE.equals treats a null or non-Boolean result as "not null", so the
                // field is still written.
                if (field.isNull != null && Boolean.TRUE.equals(field.isNull.invoke(value)))
                    continue;

                Object val = field.getter.invoke(value);

                if (val == null)
                    continue;

                if (field.handler == null)
                {
                    // Resolved once and stored on the shared Field, so later objects of this class
                    // reuse it; readContentOnly fills the same slot.
                    field.handler = getMarshalHandler(field.fieldClass);
                }

                field.handler.write(writer, val, field.fieldName);

            } catch (IllegalAccessException e)
            {
                // Reflection failures become MarshalException, an IOException, naming the field
                // and the runtime class of value.
                throw new MarshalException("Could not access " + field.fieldName + " on " + value.getClass().getName(), e);
            } catch (IllegalArgumentException e)
            {
                throw new MarshalException("Could not call " + field.fieldName + " on " + value.getClass().getName(), e);
            } catch (InvocationTargetException e)
            {
                throw new MarshalException("Exception while calling " + field.fieldName + " on " + value.getClass().getName(), e);
            }
        }
    }

    /**
     * This views the currently selected tag and uses all of the sibling
     * elements in the result object.
     */
    protected Object readContentOnly(XmlReader reader, Object result) throws IOException
    {
        // Children sit one level below the current element, so the loop visits elements at depth +
        // 1 until nextSiblingElement returns false.
        int dep = reader.getDepth() + 1;
        while (reader.nextSiblingElement(dep))
        {

            String fieldName = reader.getName();

            // Element names pass through the same formatKeyService as in the constructor, so
            // lookups match the stored keys.
            Field field = (Field) fieldMap.get(Utilities.formatKeyService(fieldName));

            if (field == null)
            {
                // UnknownElementBehavior does not override equals, so these compare the shared
                // constants by identity. Any behaviour other than the two ALLOW values throws.
                if (unknownElementBehavior.equals(UnknownElementBehavior.ALLOW_AND_LOG_WARNING))
                {
                    logger.warn("DefaultMarshalHandler found unexpected field name " + fieldName + " for " + objectClass.getName());
                    continue;
                }
                else if (unknownElementBehavior.equals(UnknownElementBehavior.ALLOW))
                    continue;
                else
                    throw new MarshalException("Unexpected field name " + fieldName + " for " + objectClass.getName());
            }

            if (field.handler == null)
                field.handler = getMarshalHandler(field.fieldClass);
            Object value;
            try
            {
                value = field.handler.read(reader);
            } catch (ParseException pe)
            {
                // Rethrown with the element name so the error points at the failing field, keeping
                // the original value and cause.
                throw new ParseException(fieldName, pe.getValue(), pe.getCause());
            }
            try
            {
                // Fields are set in document order. A repeated element calls the setter again, so
                // its last value wins.
                field.setter.invoke(result, new Object[] {value});
            } catch (IllegalAccessException e)
            {
                throw new MarshalException(objectClass.getName(), e);
            } catch (InvocationTargetException e)
            {
                throw new MarshalException(objectClass.getName(), e);
            }
        }

        // Returns the same instance it was given, now populated.
        return result;
    }

    /**
     * writeField is used for derived classes to be able to write extra fields
     * (i.e. result fields)
     */
    protected void writeField(XmlWriter xmlWriter, String fieldName, Object object, Class fieldClass) throws IOException
    {
        // Not cached: the handler is looked up on every call, unlike Field.handler.
        XmlMarshalHandler handler = getMarshalHandler(fieldClass);
        handler.write(xmlWriter, object, fieldName);
    }

    /*
     * Contains information about a field (ie. get and set methods), the class
     * for the field, and the name of the field (ie. setBack has a field name
     * of Back)
     */
    protected static class Field
    {
        /**
         * Holds the formatted name, identical to this Field's key in fieldMap.
         */
        String fieldName;
        Method getter;
        Method setter;
        /**
         * The isXNull method, or null when the class has none.
         */
        Method isNull;
        Class fieldClass;
        /**
         * Starts null and is set on first use by the read or write path.
         */
        XmlMarshalHandler handler;

        public String getFieldName()
        {
            return fieldName;
        }

        public Method getGetter()
        {
            return getter;
        }

        public Method getSetter()
        {
            return setter;
        }

        public Class getFieldClass()
        {
            return fieldClass;
        }
    }

}
