/*
 * Contract for a heater that can be switched on and off and asked whether it is hot.
 */
package rocks.ninjachen;

interface Heater {

    void on();

    void off();

    boolean isHot();
}
