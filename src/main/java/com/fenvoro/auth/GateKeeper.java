package com.fenvoro.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements the authorization logic based on a set of rows taken
 * from the authorization table.
 */
public class GateKeeper {
    /**
     * Decides access from authorization rows, grouped by target type and privilege.
     */
    private static final Logger logger = Logger.getLogger(GateKeeper.class);

    private String userCd;
    private Map authInfoMap = new HashMap();
    private boolean superUser;

    /**
     * Creates a keeper for an ordinary, non-super user.
     */
    public GateKeeper(String userCd, AuthInfo[] info) {
        this(userCd, false, info);
    }

    /**
     * Create a GateKeeper for the given user.  The GateKeeper can then be used to test
     * if the user has authority to perform operations on these targets.
     *
     */
    public GateKeeper(String userCd, boolean superUser, AuthInfo[] info) {
        this.userCd = userCd;
        this.superUser = superUser;

        // Rows keep their input order within each group. The order matters because a DENY row
        // stops the scan as soon as it is reached.
        for(int i = 0; i < info.length; i++) {
            TargetKey targetKey = new TargetKey(info[i]);
            List list = (List) authInfoMap.get(targetKey);
            if(list == null) {
                list = new ArrayList();
                authInfoMap.put(targetKey, list);
            }
            list.add(info[i]);
        }
    }

    /**
     * Only operation-based privileges may be tested without a target.
     */
    public boolean hasRight(Privilege privilege) throws AuthException {
        return access(null, privilege);
    }

    /**
     * Test if the user has the given privilege on the target represented
     * by the target object.
     *
     */
    public boolean access(PrivilegeTarget target, Privilege privilege) throws AuthException {
        // The order below matters. Prerequisites run before the super-user shortcut, so a super
        // user can still be refused by a prerequisite.
        TargetType type = privilege.getTargetType();
        
        // Validate the parameters
        if(target == null) {
            if(!(type instanceof OperationBasedTargetType)) {
                throw new IllegalArgumentException("Only operation based target types can be used without a target.");
            }
        } else {
            if(type instanceof OperationBasedTargetType) {
                throw new IllegalArgumentException("An operation based target type cannot be applied to a target.");
            }
        }

        // If this type doesn't require authorization, no need to worry.
        if(!type.isAuthorizationRequired()) {
            return true;
        }

        // Check for any cross target type prerequisites.
        if(!type.hasPrerequisites(this, userCd, target, privilege)) {
            return false;
        }

        // If this type says prerequisites checked everything, don't continue.
        if(type.isCheckedByPrerequisites(privilege)) {
            return true;
        }

        // If the user is a superUser, no need to keep going
        if(superUser) {
            return true;            // Super user does it all.
        }

        // The impliedBy and required chains must have no cycles, or the recursion below never
        // ends.
        Privilege impliedBy = privilege.getImpliedBy();
        Privilege required = privilege.getRequired();

        StringBuffer debugMessage = null;
        if(logger.isDebugEnabled()) {
            debugMessage = new StringBuffer("Test " + userCd + " for " + type.getCode() + "." + privilege);
        }

        // Get the rule set that potentially applies to this test
        List criteria = (List) authInfoMap.get(new TargetKey(type, privilege));
        if(criteria == null) {
            if(debugMessage != null) {
                debugMessage.append("\n\tNo authorization rows found, access denied.");
                logger.debug(debugMessage.toString());
            }

            //  Try the implied parent privilege if there is one.  If no rules apply,
            //  then we do not have authority to test the implied privilege.  A grant
            //  still needs the required privilege.
            return (impliedBy != null && access(target, impliedBy)
                    && (required == null || access(target, required)));
        }

        // Get the set of _individual_ attributes that apply to
        // this test.
        String objectAttributes = type.getAttributes(target);
        if(debugMessage != null && objectAttributes != null) {
            debugMessage.append("Authorization Attributes: ").append(objectAttributes);
        }

        boolean allowed = false;
        for(Iterator iterator = criteria.iterator(); iterator.hasNext();) {
            AuthInfo rule = (AuthInfo) iterator.next();
            if(debugMessage != null) {
                debugMessage.append("\n\tAuthorization Row: targetName=").append(rule.getTargetName()).append(" targetAttr=").append(rule.getTargetAttributes()).append(" value=").append(rule.getValue());
            }

            if(!rule.matches(objectAttributes)) {
                if(debugMessage != null) {
                    debugMessage.append("\n\tTarget attributes did not match.");
                }
            } else {
                // Let the target type determine if it names this target.  The perpetual problem
                // of what to do with multiple names and what names mean can be encapsulated.
                PrivilegeValue value;
                // Any code other than Y or D, including an unknown one, counts as NO. The code
                // must be non-empty.
                switch(rule.getValue().getCode().charAt(0)) {
                    case 'Y':
                        value = PrivilegeValue.YES;
                        break;
                    case 'D':
                        value = PrivilegeValue.DENY;
                        break;
                    case 'N':
                    default:
                        value = PrivilegeValue.NO;
                        break;
                }

                if(!type.matchTargetName(userCd, rule.getTargetNameType(), rule.getTargetName(), target,
                                         type == OrderTargetType.INSTANCE? privilege: null, value)) {
                    if(debugMessage != null) {
                        debugMessage.append("\n\tTarget name did not match.");
                    }
                } else {
                    switch(rule.getValue().getCode().charAt(0)) {
                        case 'Y':
                            allowed = true;         // Explicitly allowed
                            if(debugMessage != null) {
                                debugMessage.append("\n\tMatched.");
                            }
                            break;

                        case 'N':
                            break;                  // May be implied by somebody else

                        // A matching DENY wins even over an earlier Y row, and it skips the
                        // implied privilege too.
                        case 'D':
                            if(debugMessage != null) {                                                    // Explicitly denied
                                debugMessage.append("\n\tAccess denied, skipping all remaining rules");
                                logger.debug(debugMessage.toString());
                            }
                            return false;
                    }
                }
            }
        }

        // The implied privilege is tried only when no row allowed access.
        if(!allowed && impliedBy != null) {
            if(debugMessage != null) {
                debugMessage.append("\n\tAccess denied but may be implied by ").append(impliedBy);
            }

            allowed = access(target, impliedBy);
        }

        // Required is checked last and only after a grant. For example, PUBLISH allowed by a row
        // still needs EDIT, which needs VIEW.
        if(allowed && required != null) {
            if(debugMessage != null) {
                debugMessage.append("\n\tAccess granted but also requires ").append(required);
            }

            allowed = access(target, required);
        }

        if(!allowed && debugMessage != null) {
            debugMessage.append("\n\tAccess denied.");
            logger.debug(debugMessage.toString());
        }

        return allowed;
    }

    /**
     * Given the provided target attributes, is it reasonable that some instance of
     * this target would be allowed?  Note that some rules might allow it.  This
     * method corresponds to the access method, but it will return true if there
     * is any trace of possibility of allowing this access.  The robust method
     * (access) will in fact provide a definitive yes or no, but this will tell you if
     * there is any chance.
     */
    public boolean isPossible(Privilege privilege, String targetAttributes) {
        TargetType type = privilege.getTargetType();

        // Get the rule set that potentially applies to this test
        List criteria = (List) authInfoMap.get(new TargetKey(type, privilege));

        // If this type doesn't require authorization, no need to worry
        if(!type.isAuthorizationRequired()) {
            return true;
        }

        StringBuffer debugMessage = null;
        if(logger.isDebugEnabled()) {
            debugMessage = new StringBuffer("Test " + userCd + " allows " + type.getCode() + "." + privilege);
        }

        // If the user is a superUser, no need to keep going
        if(superUser) {
            return true;            // Super user does it all.
        }

        Privilege impliedBy = privilege.getImpliedBy();
        Privilege required = privilege.getRequired();

        if(criteria == null) {
            if(debugMessage != null) {
                debugMessage.append("\n\tNo authorization rows found, not allowed.");
                logger.debug(debugMessage.toString());
            }

            return (impliedBy != null && isPossible(impliedBy, targetAttributes)
                    && (required == null || isPossible(required, targetAttributes)));
        }

        boolean allowed = false;
        for(Iterator iterator = criteria.iterator(); iterator.hasNext();) {
            AuthInfo rule = (AuthInfo) iterator.next();
            if(debugMessage != null) {
                debugMessage.append("\n\tAuthorization Row: targetName=").append(rule.getTargetName()).append(" targetAttr=").append(rule.getTargetAttributes()).append(" value=").append(rule.getValue());
            }

            // A null targetAttributes value lets every row count as matching.
            if(targetAttributes != null && !rule.matches(targetAttributes)) {
                if(debugMessage != null) {
                    debugMessage.append("\n\tTarget attributes did not match.");
                }
            } else {
                switch(rule.getValue().getCode().charAt(0)) {
                    case 'Y':
                        allowed = true;         // Explicitly allowed
                        if(debugMessage != null) {
                            debugMessage.append("\n\tMatched.");
                        }
                        break;

                    case 'N':
                        break;                  // May be implied by somebody else

                    case 'D':                   // Wait and see, we might explicitly grant it in some case.
                        break;
                }
            }
        }

        if(debugMessage != null) {
            debugMessage.append("\n\tAllow ").append(allowed ? " granted." : " denied.");
            logger.debug(debugMessage.toString());
        }

        if(!allowed && impliedBy != null) {
            allowed = isPossible(impliedBy, targetAttributes);
        }

        if(allowed && required != null) {
            allowed = isPossible(required, targetAttributes);
        }

        return allowed;
    }

    /**
     * Both type and privilege must be non-null, because equals and hashCode call methods on them.
     */
    static class TargetKey {
        private TargetType type;
        private Privilege privilege;

        TargetKey(TargetType type, Privilege privilege) {
            this.type = type;
            this.privilege = privilege;
        }

        TargetKey(AuthInfo auth) {
            type = auth.getType();
            privilege = auth.getPrivilege();
        }

        public boolean equals(Object obj) {
            if(obj instanceof TargetKey) {
                TargetKey that = (TargetKey) obj;
                return type.equals(that.type) &&
                    privilege.equals(that.privilege);
            } else {
                return false;
            }
        }

        public int hashCode() {
            return type.hashCode() + privilege.hashCode();
        }

        public String toString() {
            return type + "." + privilege;
        }
    }
}
