package com.landario.lobby;

/**
 * Has no methods, so implementing it adds no obligations.
 */
interface EmptyMarkerInterface {
}
