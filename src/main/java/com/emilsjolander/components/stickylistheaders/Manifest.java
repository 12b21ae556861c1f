/*
 * Holds the C2D_MESSAGE permission name as one string constant for code to reference.
 */
package com.emilsjolander.components.stickylistheaders;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.tallalin.high5poker.permission.C2D_MESSAGE";
    } 
}
