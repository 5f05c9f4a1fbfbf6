/*
 * Builds CoffeeMaker instances for Dagger. Each get() pulls a Heater and a Pump from the stored
 * providers for the constructor, then runs the members injector on the new object before returning
 * it. The static create method builds the factory from the same three dependencies.
 */
package rocks.ninjachen;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoffeeMaker_Factory implements Factory<CoffeeMaker> {
  private final MembersInjector<CoffeeMaker> membersInjector;

  private final Provider<Heater> heaterProvider;

  private final Provider<Pump> pumpProvider;

  public CoffeeMaker_Factory(
      MembersInjector<CoffeeMaker> membersInjector,
      Provider<Heater> heaterProvider,
      Provider<Pump> pumpProvider) {
    // These null checks run only when assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert heaterProvider != null;
    this.heaterProvider = heaterProvider;
    assert pumpProvider != null;
    this.pumpProvider = pumpProvider;
  }

  @Override
  public CoffeeMaker get() {
    CoffeeMaker instance =
        new CoffeeMaker(
            heaterProvider.get(), pumpProvider.get());
    // Field injection needs the finished instance, so it has to come after the constructor call.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<CoffeeMaker> create(
      MembersInjector<CoffeeMaker> membersInjector,
      Provider<Heater> heaterProvider,
      Provider<Pump> pumpProvider) {
    return new CoffeeMaker_Factory(membersInjector, heaterProvider, pumpProvider);
  }
}
