/*
 * Declares an abstract class with no fields or methods, so it adds no behaviour.
 */
package com.landario.lobby;

public abstract class EmptyBaseClassK {
}
