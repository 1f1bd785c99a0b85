package com.fenvoro.auth;

/**
 * The purpose of the KeyMaster is to provide methods to test
 * authorization on the surrounding environment.  This can be
 * used to test if the user might have some privilege on some
 * thing that is not known.
 */
public abstract class KeyMaster {
    /**
     * This process-wide singleton is set through setInstance or swapInstance.
     */
    private static KeyMaster instance;

    protected KeyMaster() {
    }

    public static void setInstance(KeyMaster keyMaster) {
        synchronized (KeyMaster.class) {
            // Replacing an existing instance is allowed only when the com.fenvoro.mode property is
            // "unittest" or "none".
            String mode = System.getProperty("com.fenvoro.mode", "");
            if (instance != null && !mode.equals("unittest") && !mode.equals("none"))
                throw new IllegalStateException ("The singleton KeyMaster has already been created.");
            instance = keyMaster;
        }
    }

    public static KeyMaster getInstance () throws AuthException  {
        // Callers get an AuthException until an instance has been set.
        if (instance == null) { throw new AuthException("The KeyMaster has not been found."); }
        return instance;
    }

    /**
     * Subclasses must implement this check; the other queries throw unless overridden.
     */
    public abstract boolean isUserInGroup(String userCd, String groupId) throws AuthException;

    /**
     * Determine if the given test is in the given category.  Not supported by default.
     */
    public boolean isTestInCategory(String currentUser, long testId, String category) throws AuthException {
        throw new UnsupportedOperationException();
    }

    //  Replaces the singleton without the checks done in setInstance and returns the previous one.
    static KeyMaster swapInstance(KeyMaster newKeyMaster) {
        KeyMaster result = instance;
        instance = newKeyMaster;
        return result;
    }

    public boolean isSecTypeInInvClass(String secTypeCd, String invClassCd) {
    	throw new UnsupportedOperationException();
    }
}
