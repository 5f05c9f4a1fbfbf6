/*
 * Fills CoffeeMaker's pump and heater fields from two providers, asking them for values on every
 * injectMembers call. The static create method builds an injector from the same pair. The
 * constructor takes the pump provider first, the reverse of the factory's order.
 */
package rocks.ninjachen;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoffeeMaker_MembersInjector implements MembersInjector<CoffeeMaker> {
  private final Provider<Pump> pumpProvider;

  private final Provider<Heater> heaterProvider;

  public CoffeeMaker_MembersInjector(
      Provider<Pump> pumpProvider, Provider<Heater> heaterProvider) {
    assert pumpProvider != null;
    this.pumpProvider = pumpProvider;
    assert heaterProvider != null;
    this.heaterProvider = heaterProvider;
  }

  @Override
  public void injectMembers(CoffeeMaker instance) {
    // A null instance is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.pump = pumpProvider.get();
    instance.heater = heaterProvider.get();
  }

  public static MembersInjector<CoffeeMaker> create(
      Provider<Pump> pumpProvider, Provider<Heater> heaterProvider) {
    return new CoffeeMaker_MembersInjector(pumpProvider, heaterProvider);
  }
}
