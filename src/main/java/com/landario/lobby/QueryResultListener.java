/*
 * Declares a callback that receives an int state and any number of strings.
 */
package com.landario.lobby;

interface QueryResultListener {
    void OnQueryResult(int state, String... strings);
}
