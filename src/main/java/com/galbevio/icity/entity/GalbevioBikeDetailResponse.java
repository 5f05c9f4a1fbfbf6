/*
 * Declares an empty response type that has no fields or behaviour of its own.
 */
package com.galbevio.icity.entity;

public class GalbevioBikeDetailResponse {
}
