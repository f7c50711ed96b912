/*
 * Stand-in for Facebook's CallbackManager: the app only declares a field of this type.
 */
package com.facebook;

public interface CallbackManager {
}
