package com.fenvoro.xml;

public class Utilities {

    /**
     * Gives the XML name of a Java name: its first letter in lower case, so "FundManager" becomes
     * "fundManager". A name already formatted comes back unchanged.
     */
    public static String formatKeyService(String name) {
        if (name == null || name.length() == 0)
            return name;
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
