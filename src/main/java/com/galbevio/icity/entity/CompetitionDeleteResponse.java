/*
 * Response to a competition delete; it adds nothing to GalbevioResponse.
 */
package com.galbevio.icity.entity;

public class CompetitionDeleteResponse extends GalbevioResponse {
}
