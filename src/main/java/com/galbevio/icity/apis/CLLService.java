/*
 * Deprecated, empty interface that declares no requests or members.
 */
package com.galbevio.icity.apis;

@Deprecated
public interface CLLService {

}
