package com.landario.lobby;

/**
 * Receives what BleLib builds and what it checked.
 */
public interface IPacketMaker {
    /**
     * buffer is the request, txLineData the framed 64-byte tx line; error 0 means it was framed.
     */
    void DataTransmitter(byte[] buffer, byte[] txLineData, int error);

    /**
     * buffer is the 64-byte reply; error 0 means it is whole and intact.
     */
    void DataReceiver(byte[] buffer, int error);
}
