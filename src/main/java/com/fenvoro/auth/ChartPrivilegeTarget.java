/*
 * Supplies the user code that ChartTargetType returns as the owner, plus the chart's id.
 */
package com.fenvoro.auth;

public interface ChartPrivilegeTarget extends PrivilegeTarget
{
    String getUserCd();

    long getChartId();
}
