/*
 * Dagger module that binds Heater to one shared ElectricHeater and includes PumpModule's bindings.
 */
package rocks.ninjachen;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
        includes = PumpModule.class
)
class DripCoffeeModule {
    @Singleton
    @Provides
    Heater provideHeater() {
        return new ElectricHeater();
    }
}
