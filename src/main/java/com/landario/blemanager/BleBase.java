/*
 * Declares an empty abstract base class with no members.
 */
package com.landario.blemanager;

public abstract class BleBase {
}
