/*
 * A single-method callback that receives any object and answers with a Boolean.
 */
package com.galbevio.icity.util;

public interface GalbevioCallBack {

    Boolean callBack(Object object);
}
