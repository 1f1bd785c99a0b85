package com.fenvoro.xml.serialization;

//
// A convenient way to specify the behavior when an unknown/unexpected element is encountered
// when (un)marshalling.
//
public class UnknownElementBehavior
{
    /**
     * Compared with equals, which is identity here, so only these instances match.
     */
    public static UnknownElementBehavior ALLOW = new UnknownElementBehavior();
    public static UnknownElementBehavior ALLOW_AND_LOG_WARNING = new UnknownElementBehavior();
    public static UnknownElementBehavior DO_NOT_ALLOW = new UnknownElementBehavior();
}
