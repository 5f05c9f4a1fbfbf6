/*
 * Checked exception type with no fields or message of its own.
 */
package com.galbevio.icity.model;

public class GalbevioNothingChangedException extends Exception {
}
