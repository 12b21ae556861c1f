/*
 * Declares an empty callback type; implementers need to provide no methods.
 */
package com.tallalin.classes.interfaces;

public interface ChatDelegates {

}
