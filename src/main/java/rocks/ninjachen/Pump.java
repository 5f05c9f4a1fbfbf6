/*
 * Contract for anything that can run a pump action on demand.
 */
package rocks.ninjachen;

interface Pump {
    void pump();
}
