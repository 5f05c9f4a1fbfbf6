/*
 * Builds the app's dependency graph and fills the injectable fields of activities, fragments,
 * dialogs, managers and services. A Builder supplies an AndroidModule and a BootstrapModule,
 * creating default ones when none are given. `initialize` then turns the module factories into
 * chained providers and members injectors. Each `inject` method hands its target to one injector,
 * which reads values from those providers. The Otto bus, app context and logout service are cached
 * once per component and shared by every object injected from it; the other providers ask their
 * module again on each get.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.galbevio.icity.authenticator.ApiKeyProvider;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity_MembersInjector;
import com.galbevio.icity.authenticator.LogoutService;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.RestAdapterRequestInterceptor;
import com.galbevio.icity.core.RestErrorHandler;
import com.galbevio.icity.core.TimerService;
import com.galbevio.icity.core.TimerService_MembersInjector;
import com.galbevio.icity.core.UserAgentProvider;
import com.galbevio.icity.model.BusArrivingReminderManager;
import com.galbevio.icity.model.BusArrivingReminderManager_MembersInjector;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.BusComingReminderManager_MembersInjector;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.CampaignEventManager_MembersInjector;
import com.galbevio.icity.model.UserLocationManager;
import com.galbevio.icity.model.UserLocationManager_MembersInjector;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BootstrapActivity_MembersInjector;
import com.galbevio.icity.ui.BootstrapFragmentActivity;
import com.galbevio.icity.ui.BootstrapFragmentActivity_MembersInjector;
import com.galbevio.icity.ui.BootstrapImageFragment;
import com.galbevio.icity.ui.BootstrapImageFragment_MembersInjector;
import com.galbevio.icity.ui.BootstrapTimerActivity;
import com.galbevio.icity.ui.BootstrapTimerActivity_MembersInjector;
import com.galbevio.icity.ui.BusArrivingReminderDialog;
import com.galbevio.icity.ui.BusArrivingReminderDialog_MembersInjector;
import com.galbevio.icity.ui.CheckInsListFragment;
import com.galbevio.icity.ui.CheckInsListFragment_MembersInjector;
import com.galbevio.icity.ui.MainActivity;
import com.galbevio.icity.ui.MainActivity_MembersInjector;
import com.galbevio.icity.ui.NavigationDrawerFragment;
import com.galbevio.icity.ui.NavigationDrawerFragment_MembersInjector;
import com.galbevio.icity.ui.NewsActivity;
import com.galbevio.icity.ui.NewsListFragment;
import com.galbevio.icity.ui.NewsListFragment_MembersInjector;
import com.galbevio.icity.ui.UserActivity;
import com.galbevio.icity.ui.UserListFragment;
import com.galbevio.icity.ui.UserListFragment_MembersInjector;
import com.galbevio.icity.ui.GalbevioDialog;
import com.galbevio.icity.ui.GalbevioDialog_MembersInjector;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.galbevio.icity.ui.view.BusComingReminderDialog_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import retrofit.RestAdapter;

/**
 * Implements BootstrapComponent and can only be created through `Builder`, because the constructor
 * is private. Callers must build a component once, then call `inject` on each object before that
 * object reads its injected fields.
 */
public final class DaggerBootstrapComponent implements BootstrapComponent {
  /**
   * These provider fields are set only in `initialize`, which the constructor calls once. Nothing
   * else in the class reassigns them.
   */
  private Provider<AccountManager> provideAccountManagerProvider;
  private Provider<ApiKeyProvider> provideApiKeyProvider;
  private Provider<Context> provideAppContextProvider;
  private Provider<ApplicationInfo> provideApplicationInfoProvider;
  private Provider<RestErrorHandler> provideRestErrorHandlerProvider;
  private Provider<SharedPreferences> provideDefaultSharedPreferencesProvider;
  private Provider<Gson> provideGsonProvider;
  private Provider<NotificationManager> provideNotificationManagerProvider;
  private Provider<LogoutService> provideLogoutServiceProvider;
  private Provider<Bus> provideOttoBusProvider;
  private Provider<PackageInfo> providePackageInfoProvider;
  private Provider<TelephonyManager> provideTelephonyManagerProvider;
  private Provider<ClassLoader> provideClassLoaderProvider;
  private Provider<UserAgentProvider> providesUserAgentProvider;
  private Provider<RestAdapterRequestInterceptor> provideRestAdapterRequestInterceptorProvider;
  private Provider<RestAdapter> provideRestAdapterProvider;
  private Provider<BootstrapService> provideBootstrapServiceProvider;
  /**
   * The trailing 1 tells this field apart from `provideBootstrapServiceProvider` above it. That
   * field yields a BootstrapService, while this one yields a BootstrapServiceProvider built with
   * the API key provider.
   */
  private Provider<BootstrapServiceProvider> provideBootstrapServiceProvider1;
  /**
   * Each members injector fills the fields of one target type, and the matching `inject` method
   * passes its argument to it.
   */
  private MembersInjector<BootstrapApplication> bootstrapApplicationMembersInjector;
  private MembersInjector<BootstrapAuthenticatorActivity> bootstrapAuthenticatorActivityMembersInjector;
  private MembersInjector<BootstrapFragmentActivity> bootstrapFragmentActivityMembersInjector;
  private MembersInjector<BootstrapTimerActivity> bootstrapTimerActivityMembersInjector;
  private MembersInjector<BootstrapActivity> bootstrapActivityMembersInjector;
  private MembersInjector<MainActivity> mainActivityMembersInjector;
  private MembersInjector<CheckInsListFragment> checkInsListFragmentMembersInjector;
  private MembersInjector<NavigationDrawerFragment> navigationDrawerFragmentMembersInjector;
  private MembersInjector<NewsActivity> newsActivityMembersInjector;
  private MembersInjector<NewsListFragment> newsListFragmentMembersInjector;
  private MembersInjector<UserActivity> userActivityMembersInjector;
  private MembersInjector<UserListFragment> userListFragmentMembersInjector;
  private MembersInjector<TimerService> timerServiceMembersInjector;
  private MembersInjector<BusComingReminderManager> busComingReminderManagerMembersInjector;
  private MembersInjector<BusComingReminderDialog> busComingReminderDialogMembersInjector;
  private MembersInjector<BusArrivingReminderDialog> busArrivingReminderDialogMembersInjector;
  private MembersInjector<BusArrivingReminderManager> busArrivingReminderManagerMembersInjector;
  private MembersInjector<CampaignEventManager> campaignEventManagerMembersInjector;
  private MembersInjector<UserLocationManager> userLocationManagerMembersInjector;
  private MembersInjector<BootstrapImageFragment> bootstrapImageFragmentMembersInjector;
  private MembersInjector<GalbevioDialog> galbevioDialogMembersInjector;

  /**
   * The assert only runs when assertions are enabled. A null builder cannot reach here anyway,
   * because only `Builder.build` calls this constructor.
   */
  private DaggerBootstrapComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a fresh Builder so either module can be swapped before `build`.
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Shortcut for a component built with a default-constructed AndroidModule and BootstrapModule.
   */
  public static BootstrapComponent create() {  
    return builder().build();
  }

  /**
   * Statement order is required here. Each provider is created from providers assigned on earlier
   * lines, so moving a line above one of its inputs would pass a null dependency into the factory.
   */
  private void initialize(final Builder builder) {  
    // Wrapped in ScopedProvider so a single Bus instance is reused on every get. The error
    // handler, activities, fragments, image fragment and timer service all post to or listen on
    // the same bus.
    this.provideOttoBusProvider = ScopedProvider.create(BootstrapModule_ProvideOttoBusFactory.create(builder.bootstrapModule));
    this.provideRestErrorHandlerProvider = BootstrapModule_ProvideRestErrorHandlerFactory.create(builder.bootstrapModule, provideOttoBusProvider);
    // The app context is scoped, and most Android-service providers below are derived from it.
    this.provideAppContextProvider = ScopedProvider.create(AndroidModule_ProvideAppContextFactory.create(builder.androidModule));
    // Not scoped, so each get calls the module again with the current app context.
    this.provideApplicationInfoProvider = AndroidModule_ProvideApplicationInfoFactory.create(builder.androidModule, provideAppContextProvider);
    this.providePackageInfoProvider = AndroidModule_ProvidePackageInfoFactory.create(builder.androidModule, provideAppContextProvider);
    this.provideTelephonyManagerProvider = AndroidModule_ProvideTelephonyManagerFactory.create(builder.androidModule, provideAppContextProvider);
    this.provideClassLoaderProvider = AndroidModule_ProvideClassLoaderFactory.create(builder.androidModule, provideAppContextProvider);
    // The user-agent provider needs application info, package info, the telephony manager and the
    // class loader, so all four are assigned first.
    this.providesUserAgentProvider = BootstrapModule_ProvidesUserAgentProviderFactory.create(builder.bootstrapModule, provideApplicationInfoProvider, providePackageInfoProvider, provideTelephonyManagerProvider, provideClassLoaderProvider);
    this.provideRestAdapterRequestInterceptorProvider = BootstrapModule_ProvideRestAdapterRequestInterceptorFactory.create(builder.bootstrapModule, providesUserAgentProvider);
    this.provideGsonProvider = BootstrapModule_ProvideGsonFactory.create(builder.bootstrapModule);
    // The rest adapter combines the error handler (which depends on the bus), the request
    // interceptor (which depends on the user agent) and Gson. It is not wrapped in ScopedProvider,
    // so each get asks the module for an adapter again.
    this.provideRestAdapterProvider = BootstrapModule_ProvideRestAdapterFactory.create(builder.bootstrapModule, provideRestErrorHandlerProvider, provideRestAdapterRequestInterceptorProvider, provideGsonProvider);
    this.provideBootstrapServiceProvider = BootstrapModule_ProvideBootstrapServiceFactory.create(builder.bootstrapModule, provideRestAdapterProvider);
    // `MembersInjectors.noOp()` as the first argument means no supertype injector runs before this
    // type's own fields are set.
    this.bootstrapApplicationMembersInjector = BootstrapApplication_MembersInjector.create(MembersInjectors.noOp(), provideBootstrapServiceProvider);
    this.bootstrapAuthenticatorActivityMembersInjector = BootstrapAuthenticatorActivity_MembersInjector.create(MembersInjectors.noOp(), provideBootstrapServiceProvider, provideOttoBusProvider);
    this.bootstrapFragmentActivityMembersInjector = BootstrapFragmentActivity_MembersInjector.create(MembersInjectors.noOp(), provideOttoBusProvider);
    this.bootstrapTimerActivityMembersInjector = BootstrapTimerActivity_MembersInjector.create(bootstrapFragmentActivityMembersInjector, provideOttoBusProvider);
    this.bootstrapActivityMembersInjector = BootstrapActivity_MembersInjector.create(MembersInjectors.noOp(), provideOttoBusProvider, provideBootstrapServiceProvider);
    this.provideAccountManagerProvider = AndroidModule_ProvideAccountManagerFactory.create(builder.androidModule, provideAppContextProvider);
    this.provideApiKeyProvider = BootstrapModule_ProvideApiKeyProviderFactory.create(builder.bootstrapModule, provideAccountManagerProvider);
    this.provideBootstrapServiceProvider1 = BootstrapModule_ProvideBootstrapServiceProviderFactory.create(builder.bootstrapModule, provideRestAdapterProvider, provideApiKeyProvider);
    this.mainActivityMembersInjector = MainActivity_MembersInjector.create(bootstrapActivityMembersInjector, provideBootstrapServiceProvider1);
    // Scoped, so every list fragment receives the same logout service instance for the life of
    // this component.
    this.provideLogoutServiceProvider = ScopedProvider.create(BootstrapModule_ProvideLogoutServiceFactory.create(builder.bootstrapModule, provideAppContextProvider, provideAccountManagerProvider));
    this.checkInsListFragmentMembersInjector = CheckInsListFragment_MembersInjector.create(MembersInjectors.noOp(), provideBootstrapServiceProvider1, provideLogoutServiceProvider);
    this.provideDefaultSharedPreferencesProvider = AndroidModule_ProvideDefaultSharedPreferencesFactory.create(builder.androidModule, provideAppContextProvider);
    this.navigationDrawerFragmentMembersInjector = NavigationDrawerFragment_MembersInjector.create(MembersInjectors.noOp(), provideDefaultSharedPreferencesProvider, provideOttoBusProvider);
    // Delegates straight to the BootstrapActivity injector. Injecting a NewsActivity therefore
    // sets only the fields that injector sets, and nothing declared on NewsActivity alone.
    this.newsActivityMembersInjector = MembersInjectors.delegatingTo(bootstrapActivityMembersInjector);
    this.newsListFragmentMembersInjector = NewsListFragment_MembersInjector.create(MembersInjectors.noOp(), provideBootstrapServiceProvider1, provideLogoutServiceProvider);
    // Same delegation as for NewsActivity, so a UserActivity receives only the BootstrapActivity
    // fields.
    this.userActivityMembersInjector = MembersInjectors.delegatingTo(bootstrapActivityMembersInjector);
    this.userListFragmentMembersInjector = UserListFragment_MembersInjector.create(MembersInjectors.noOp(), provideBootstrapServiceProvider1, provideLogoutServiceProvider);
    this.provideNotificationManagerProvider = AndroidModule_ProvideNotificationManagerFactory.create(builder.androidModule, provideAppContextProvider);
    this.timerServiceMembersInjector = TimerService_MembersInjector.create(MembersInjectors.noOp(), provideOttoBusProvider, provideNotificationManagerProvider);
    // Created without a supertype injector argument, so only the BootstrapService field this
    // injector knows about is set.
    this.busComingReminderManagerMembersInjector = BusComingReminderManager_MembersInjector.create(provideBootstrapServiceProvider);
    this.busComingReminderDialogMembersInjector = BusComingReminderDialog_MembersInjector.create(MembersInjectors.noOp(), provideNotificationManagerProvider);
    this.busArrivingReminderDialogMembersInjector = BusArrivingReminderDialog_MembersInjector.create(MembersInjectors.noOp(), provideNotificationManagerProvider);
    this.busArrivingReminderManagerMembersInjector = BusArrivingReminderManager_MembersInjector.create(provideBootstrapServiceProvider);
    this.campaignEventManagerMembersInjector = CampaignEventManager_MembersInjector.create(provideBootstrapServiceProvider);
    this.userLocationManagerMembersInjector = UserLocationManager_MembersInjector.create(MembersInjectors.noOp(), provideBootstrapServiceProvider);
    this.bootstrapImageFragmentMembersInjector = BootstrapImageFragment_MembersInjector.create(MembersInjectors.noOp(), provideOttoBusProvider, provideBootstrapServiceProvider);
    this.galbevioDialogMembersInjector = GalbevioDialog_MembersInjector.create(MembersInjectors.noOp(), provideBootstrapServiceProvider);
  }

  /**
   * Fills fields on an existing object and creates nothing. Calling it again re-reads the
   * providers, which yields the same instance for scoped ones and may yield a new one for the
   * rest.
   */
  @Override
  public void inject(BootstrapApplication bootstrapApplication) {  
    bootstrapApplicationMembersInjector.injectMembers(bootstrapApplication);
  }

  @Override
  public void inject(BootstrapAuthenticatorActivity bootstrapAuthActivity) {  
    bootstrapAuthenticatorActivityMembersInjector.injectMembers(bootstrapAuthActivity);
  }

  @Override
  public void inject(BootstrapTimerActivity bootstrapTimerActivity) {  
    bootstrapTimerActivityMembersInjector.injectMembers(bootstrapTimerActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {  
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(CheckInsListFragment checkInsListFragment) {  
    checkInsListFragmentMembersInjector.injectMembers(checkInsListFragment);
  }

  @Override
  public void inject(NavigationDrawerFragment navigationDrawerFragment) {  
    navigationDrawerFragmentMembersInjector.injectMembers(navigationDrawerFragment);
  }

  @Override
  public void inject(NewsActivity newsActivity) {  
    newsActivityMembersInjector.injectMembers(newsActivity);
  }

  @Override
  public void inject(NewsListFragment newsListFragment) {  
    newsListFragmentMembersInjector.injectMembers(newsListFragment);
  }

  @Override
  public void inject(UserActivity userActivity) {  
    userActivityMembersInjector.injectMembers(userActivity);
  }

  @Override
  public void inject(UserListFragment userListFragment) {  
    userListFragmentMembersInjector.injectMembers(userListFragment);
  }

  /**
   * Supplies the shared bus and a NotificationManager from the app context to the service.
   */
  @Override
  public void inject(TimerService timerService) {  
    timerServiceMembersInjector.injectMembers(timerService);
  }

  @Override
  public void inject(BootstrapFragmentActivity bootstrapFragmentActivity) {  
    bootstrapFragmentActivityMembersInjector.injectMembers(bootstrapFragmentActivity);
  }

  @Override
  public void inject(BootstrapActivity bootstrapActivity) {  
    bootstrapActivityMembersInjector.injectMembers(bootstrapActivity);
  }

  /**
   * Collects the two modules before a component is created. A setter called more than once keeps
   * only the last module passed.
   */
  public static final class Builder {
    private AndroidModule androidModule;
    private BootstrapModule bootstrapModule;
  
    private Builder() {  
    }
  
    /**
     * Any module left unset is replaced by a new default instance. Each call returns a new
     * component with its own scoped providers, so two components built here would hold two
     * separate buses.
     */
    public BootstrapComponent build() {  
      if (androidModule == null) {
        this.androidModule = new AndroidModule();
      }
      if (bootstrapModule == null) {
        this.bootstrapModule = new BootstrapModule();
      }
      return new DaggerBootstrapComponent(this);
    }
  
    /**
     * Rejects null with a NullPointerException whose message names the argument. A null module
     * would otherwise break every factory built from it.
     */
    public Builder androidModule(AndroidModule androidModule) {  
      if (androidModule == null) {
        throw new NullPointerException("androidModule");
      }
      this.androidModule = androidModule;
      return this;
    }
  
    /**
     * Same null rule as `androidModule`. The module given here backs every `BootstrapModule_`
     * factory in `initialize`.
     */
    public Builder bootstrapModule(BootstrapModule bootstrapModule) {  
      if (bootstrapModule == null) {
        throw new NullPointerException("bootstrapModule");
      }
      this.bootstrapModule = bootstrapModule;
      return this;
    }
  }

  /**
   * Injects the reminder manager through an injector that has no supertype step.
   */
  @Override
  public void inject(BusComingReminderManager busComingReminderManager) {  
    busComingReminderManagerMembersInjector.injectMembers(busComingReminderManager);
  }

  @Override
  public void inject(BusComingReminderDialog busComingReminderDialog) {  
    busComingReminderDialogMembersInjector.injectMembers(busComingReminderDialog);
  }

  @Override
  public void inject(BusArrivingReminderDialog busArrivingReminderDialog) {  
    busArrivingReminderDialogMembersInjector.injectMembers(busArrivingReminderDialog);
  }

  @Override
  public void inject(BusArrivingReminderManager busArrivingReminderManager) {  
    busArrivingReminderManagerMembersInjector.injectMembers(busArrivingReminderManager);
  }

  @Override
  public void inject(CampaignEventManager campaignEventManager) {  
    campaignEventManagerMembersInjector.injectMembers(campaignEventManager);
  }

  @Override
  public void inject(UserLocationManager userLocationManager) {  
    userLocationManagerMembersInjector.injectMembers(userLocationManager);
  }

  /**
   * Sets both the shared bus and a BootstrapService on the fragment.
   */
  @Override
  public void inject(BootstrapImageFragment bootstrapImageFragment) {  
    bootstrapImageFragmentMembersInjector.injectMembers(bootstrapImageFragment);
  }

  /**
   * Sets a BootstrapService on the dialog; each call asks the module for the service again.
   */
  @Override
  public void inject(GalbevioDialog galbevioDialog) {  
    galbevioDialogMembersInjector.injectMembers(galbevioDialog);
  }
}
