package com.landario.lobby;

/**
 * Handed to PacketMaker as its JNI callback. It has no methods, so implementing it adds no
 * obligations.
 */
interface JniCallback {
}
