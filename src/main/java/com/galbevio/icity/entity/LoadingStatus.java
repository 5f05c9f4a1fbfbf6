/*
 * States of a load: not started, loading, loaded or failed.
 */
package com.galbevio.icity.entity;

public enum LoadingStatus {
    NOT_START, LOADING, LOADED, LOAD_FAILED
}
