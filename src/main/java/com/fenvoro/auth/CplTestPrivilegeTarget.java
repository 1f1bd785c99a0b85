/*
 * Supplies the test id, the privilege indicator and the classification values. CplTestTargetType
 * compares the target name against the one value selected by the configured category.
 */
package com.fenvoro.auth;

public interface CplTestPrivilegeTarget extends PrivilegeTarget
{
    public long getTestId();

    public String getTestPrivInd();

    public String getCategory();

    public String getCategory2();

    public String getCategory3();

    public String getReglCd();

    public String getReglRgn();

    public String getTestClass();
}
