/*
 * Holds one authorization grant: target type, privilege, privilege value, target name and an
 * attribute pattern. The six-string constructor resolves the type, privilege and value from their
 * names. setTargetAttributes compiles the attribute string into ordered literal fragments, and
 * matches then searches an object's attribute string for those fragments in sequence. A null or
 * "%" attribute string leaves the fragments unset, which matches everything.
 */
package com.fenvoro.auth;

import java.util.ArrayList;
import java.util.List;

public class AuthInfo
{
    private TargetType type;
    private Privilege privilege;
    private PrivilegeValue value;
    private String targetNameType;
    private String targetName;
    private String targetAttributes;
    /**
     * Literal fragments parsed from targetAttributes. Null means no attribute restriction.
     */
    private String[] patterns;

    public AuthInfo()
    {
    }

    public AuthInfo(
        String aType, String aPrivilege, String aValue, String aTargetNameType, 
        String aTargetName, String aAttributes)
    {
        type = TargetType.valueOf(aType);
        // This must follow the type lookup, because privilege names are resolved by the target
        // type just set.
        privilege = type.getPrivilege(aPrivilege);
        value = PrivilegeValue.valueOf(aValue);
        targetNameType = aTargetNameType;
        targetName = aTargetName;
        // Goes through the setter so that patterns is built along with the raw string.
        setTargetAttributes(aAttributes);
    }

    public TargetType getType()
    {
        return type;
    }

    public void setType(TargetType type)
    {
        this.type = type;
    }

    public Privilege getPrivilege()
    {
        return privilege;
    }

    public void setPrivilege(Privilege privilege)
    {
        this.privilege = privilege;
    }

    public PrivilegeValue getValue()
    {
        return value;
    }

    public void setValue(PrivilegeValue value)
    {
        this.value = value;
    }

    public String getTargetNameType()
    {
        return targetNameType;
    }

    public void setTargetNameType(String targetNameType)
    {
        this.targetNameType = targetNameType;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public String getTargetAttributes()
    {
        return targetAttributes;
    }

    public void setTargetAttributes(String targetAttributes)
    {
        this.targetAttributes = targetAttributes;
        // Each '%' ends the current fragment, so "A%B" yields ["A","B"]. Backslashes are dropped,
        // and every other character is copied as is.
        if(targetAttributes != null && !"%".equals(targetAttributes))
        {
            List patternList = new ArrayList();
            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < targetAttributes.length(); i++)
            {
                char cc = targetAttributes.charAt(i);
                if(cc == '%')
                {
                    // Empty fragments from leading or adjacent '%' are not stored, so "%%A" yields
                    // only ["A"] and "%%" yields an empty array.
                    if(buffer.length() > 0)
                    {
                        patternList.add(buffer.toString());
                    }
                    buffer.setLength(0);
                }
                else if(cc == '\\')
                {
                    //skip special char for now
                }
                else
                {
                    //add char to buffer
                    buffer.append(cc);
                }
            }
            // The fragment after the last '%', as in "%AB", counts too.
            if(buffer.length() > 0)
            {
                patternList.add(buffer.toString());
            }
            // The cast is needed because the list is raw.
            patterns = (String[])patternList.toArray(new String[patternList.size()]);
        }
    }

    /**
     * The fragments are not anchored at either end. ["AB"], parsed from "AB", still matches
     * "xABx". objectAttributes must be non-null once patterns are set.
     */
    public boolean matches(String objectAttributes)
    {
        if(patterns == null)
        {
            return true;
        }

        // Each fragment must occur at or after the end of the previous match. ["A","B"] matches
        // "xAyB" (A at 1, search resumes at 2, B at 3) but not "BA". An empty array matches
        // anything.
        int idx = 0;
        for(int i = 0; i < patterns.length; i++)
        {
            idx = objectAttributes.indexOf(patterns[i], idx);
            if(idx == -1)
            {
                return false;
            }
            else
            {
                idx += patterns[i].length();
            }
        }
        return true;
    }

    public String toString()
    {
        // Produces text such as "type/name(attrs) VIEW=value".
        return type + "/" + targetName + "(" + targetAttributes + ") " + privilege + "=" + value;
    }
}
