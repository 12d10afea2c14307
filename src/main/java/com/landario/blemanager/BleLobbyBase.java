/*
 * An empty abstract base type that declares no fields or methods.
 */
package com.landario.blemanager;

public abstract class BleLobbyBase {
}
