package com.galbevio.icity.entity;

/**
 * Body of the reverse geocoder web API (no caller reads it).
 */
public class BaiduGeoResponse {
}
