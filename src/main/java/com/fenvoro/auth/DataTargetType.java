/*
 * Resolves data privilege names and matches authorization rows to data targets by comparing the
 * row's target name with the target's short bean name. Any other kind of target never matches, and
 * every target name is accepted as valid.
 */
package com.fenvoro.auth;

public class DataTargetType extends TargetType {
	public static final DataTargetType INSTANCE = new DataTargetType ();

	public Privilege getPrivilege (String name) {
		return DataPrivilege.valueOf (name);
	}
	
	public boolean matchTargetName(String currentUser, String targetNameType, String targetName, PrivilegeTarget target, Privilege privilege, PrivilegeValue value)
	throws AuthException {
		if (target instanceof DataPrivilegeTarget) {
			return (((DataPrivilegeTarget) target).getShortBeanName ().equals (targetName));
		} else {
			return false;
		}
	}
	
	public boolean isValidTargetName(String targetName) {
		return true;
	}
}
