/*
 * Exposes an integer score that implementing objects are compared by.
 */
package com.galbevio.icity.model;

public interface Scoreable {

    /**
     *
     * @return 比较的分数
     */
    public int getCompareScore();
}
