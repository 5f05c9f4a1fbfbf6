/*
 * At start the application records itself as the static instance and begins tracking which
 * activity is in front. It then runs the subclass's init, builds the Dagger component and injects
 * itself, and only then calls onAfterInjection. The instance must be set first, because
 * AndroidModule reads the application Context through getInstance. The activity fields and the
 * session counter are guarded by the object's monitor, and the WeChat API object is created on
 * first request and then reused.
 */
package com.galbevio.icity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.ui.HomePageActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * The app: its Dagger component, the Baidu SDK and the app config set up at start, and the
 * activity in front (null while the app is in the background).
 */
public abstract class BootstrapApplication extends Application {

    /**
     * Set in onCreate before the component is built; static callers that run earlier get null.
     */
    private static BootstrapApplication instance;
    private static BootstrapComponent component;

    @Inject
    BootstrapService bootstrapService;

    /**
     * The activity between its onStart and onStop. Only that same activity's stop clears it.
     */
    private Activity activeActivity;
    /**
     * Unlike activeActivity, this is kept after the activity stops, so it still names the last
     * screen shown while the app is in the background.
     */
    private Class lastActiveActivity;
    /**
     * Changed only by sessionPlus and sessionMinus, under the object's lock, and logged after each
     * change.
     */
    private int sessions;
    private IWXAPI wechatApi;

    public static BootstrapApplication getInstance() {
        return instance;
    }

    public static BootstrapComponent component() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only start and stop are used. Start makes an activity the active one, and stop clears it
        // only if it is still the active one.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                setActiveActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                setUnActiveActivity(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // init runs before the component exists, so component() still returns null inside a
        // subclass's init.
        init();
        component = DaggerBootstrapComponent.builder()
                .androidModule(new AndroidModule())
                .bootstrapModule(new BootstrapModule())
                .build();
        component.inject(this);
        SDKInitializer.initialize(this);
        GalbevioSettings.loadICityConfig();
        // Called last, once injection, the map SDK and the config are all ready.
        onAfterInjection();
    }

    protected abstract void init();

    protected abstract void onAfterInjection();

    public synchronized void setActiveActivity(Activity activity) {
        activeActivity = activity;
        lastActiveActivity = activity.getClass();
    }

    /**
     * Only the activity in front clears itself; a screen stopping after the next one started
     * changes nothing.
     */
    public synchronized void setUnActiveActivity(Activity activity) {
        if (activeActivity == activity) {
            activeActivity = null;
        }
    }

    public synchronized Activity getActiveActivity() {
        return activeActivity;
    }

    /**
     * The class of the activity that was last in front, the target of reminder notifications.
     */
    public synchronized Class getLastActiveActivity() {
        return lastActiveActivity;
    }

    public synchronized void sessionPlus() {
        sessions++;
        Timber.d("sessions: %d", sessions);
    }

    public synchronized void sessionMinus() {
        sessions--;
        Timber.d("sessions: %d", sessions);
    }

    /**
     * Puts a launcher shortcut to the home page on the home screen.
     */
    public void addShortcut() {
        // The launch intent is shaped like one sent from a launcher icon: main action, launcher
        // category, aimed at HomePageActivity.
        Intent launch = new Intent(this, HomePageActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut is requested by a broadcast to the launcher's install action. It carries
        // the app name, the launch intent, the app icon resource, and a duplicate extra of false.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_app))
                .putExtra("duplicate", false);
        sendBroadcast(shortcut);
    }

    public synchronized IWXAPI getWechatAPi() {
        // Created once, under the lock, on the first call. The same resource app id is used both
        // to create the API and to register the app.
        if (wechatApi == null) {
            String appId = getString(R.string.WECHAT_APP_ID);
            wechatApi = WXAPIFactory.createWXAPI(this, appId, true);
            wechatApi.registerApp(appId);
        }
        return wechatApi;
    }
}
