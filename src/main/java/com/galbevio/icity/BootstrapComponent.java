/*
 * Dagger component built from AndroidModule and BootstrapModule. It injects fields into the
 * application, the authenticator activity, the timer service, the reminder, campaign and location
 * managers, and the activities, fragments and dialogs listed below. Each inject overload takes one
 * concrete type, and Dagger chooses the overload from the argument's static type. A subclass
 * passed through a supertype reference therefore gets only that supertype's fields. Injected
 * fields stay unset on an object until its matching inject call has run.
 */
package com.galbevio.icity;

import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.core.TimerService;
import com.galbevio.icity.model.BusArrivingReminderManager;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.UserLocationManager;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BootstrapFragmentActivity;
import com.galbevio.icity.ui.BootstrapImageFragment;
import com.galbevio.icity.ui.BootstrapTimerActivity;
import com.galbevio.icity.ui.BusArrivingReminderDialog;
import com.galbevio.icity.ui.CheckInsListFragment;
import com.galbevio.icity.ui.MainActivity;
import com.galbevio.icity.ui.NavigationDrawerFragment;
import com.galbevio.icity.ui.NewsActivity;
import com.galbevio.icity.ui.NewsListFragment;
import com.galbevio.icity.ui.UserActivity;
import com.galbevio.icity.ui.UserListFragment;
import com.galbevio.icity.ui.GalbevioDialog;
import com.galbevio.icity.ui.view.BusComingReminderDialog;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
    modules = {
            AndroidModule.class,
            BootstrapModule.class
    }
)
public interface BootstrapComponent {

    void inject(BootstrapApplication bootstrapApplication);

    void inject(BootstrapAuthenticatorActivity bootstrapAuthenticatorActivity);

    void inject(TimerService timerService);

    void inject(BusArrivingReminderManager busArrivingReminderManager);

    void inject(BusComingReminderManager busComingReminderManager);

    void inject(CampaignEventManager campaignEventManager);

    void inject(UserLocationManager userLocationManager);

    void inject(NavigationDrawerFragment navigationDrawerFragment);

    void inject(BootstrapActivity bootstrapActivity);

    void inject(BootstrapTimerActivity bootstrapTimerActivity);

    void inject(MainActivity mainActivity);

    void inject(UserActivity userActivity);

    void inject(UserListFragment userListFragment);

    void inject(CheckInsListFragment checkInsListFragment);

    void inject(NewsActivity newsActivity);

    void inject(NewsListFragment newsListFragment);

    void inject(BootstrapFragmentActivity bootstrapFragmentActivity);

    void inject(BootstrapImageFragment bootstrapImageFragment);

    void inject(BusArrivingReminderDialog busArrivingReminderDialog);

    void inject(BusComingReminderDialog busComingReminderDialog);

    void inject(GalbevioDialog galbevioDialog);
}
