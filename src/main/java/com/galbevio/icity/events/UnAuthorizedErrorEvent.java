package com.galbevio.icity.events;

/**
 * Posted on the bus when the server answers a request with HTTP 401.
 */
public class UnAuthorizedErrorEvent {
}
