/*
 * Dagger module that binds Pump to whatever Thermosiphon the graph supplies.
 */
package rocks.ninjachen;

import dagger.Module;
import dagger.Provides;

@Module
class PumpModule {
    @Provides
    Pump providePump(Thermosiphon pump) {
        return pump;
    }
}
