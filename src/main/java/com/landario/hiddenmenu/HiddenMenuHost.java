/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.landario.hiddenmenu;

public abstract class HiddenMenuHost {
}
