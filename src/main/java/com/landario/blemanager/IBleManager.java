/*
 * Declares three callbacks: a packet timing check, a count report and a registration result.
 */
package com.landario.blemanager;

public interface IBleManager {
    public void packetTxRxTimeCheck(boolean success, String log);
    public void onCountEKey(int count);

    public void successRegister(int doingState, String message, byte ack);
}
