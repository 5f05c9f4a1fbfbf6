package com.galbevio.icity.entity;

/**
 * Body of the device registration answer (only its status is carried).
 */
public class ResponseBody extends GalbevioResponse {
}
