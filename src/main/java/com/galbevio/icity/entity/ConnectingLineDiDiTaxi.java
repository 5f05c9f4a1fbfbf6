/*
 * Subclass of ConnectingLineTaxi that adds no fields or methods.
 */
package com.galbevio.icity.entity;

public class ConnectingLineDiDiTaxi extends ConnectingLineTaxi {

}
