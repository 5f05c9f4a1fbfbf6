package com.galbevio.icity.core;

/**
 * Item type of a list fragment named by the Dagger component only.
 */
public class News {
}
