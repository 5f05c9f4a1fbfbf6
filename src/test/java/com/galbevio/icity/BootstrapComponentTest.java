package com.galbevio.icity;

import android.os.Looper;

import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.core.RestErrorHandler;
import com.galbevio.icity.core.TimerService;
import com.galbevio.icity.events.UnAuthorizedErrorEvent;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BootstrapFragmentActivity;
import com.galbevio.icity.ui.BootstrapTimerActivity;
import com.galbevio.icity.ui.CheckInsListFragment;
import com.galbevio.icity.ui.MainActivity;
import com.galbevio.icity.ui.NavigationDrawerFragment;
import com.galbevio.icity.ui.NewsActivity;
import com.galbevio.icity.ui.NewsListFragment;
import com.galbevio.icity.ui.UserListFragment;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules DaggerBootstrapComponent's comments state, on the component the app built at start. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapComponentTest extends TestSupport {

    @Test
    public void scopedObjectsAreSharedAndUnscopedOnesBuiltPerInjection() throws Exception {
        BootstrapComponent component = BootstrapApplication.component();
        MainActivity main = new MainActivity();
        NewsActivity news = new NewsActivity();
        BootstrapAuthenticatorActivity login = new BootstrapAuthenticatorActivity();
        BootstrapTimerActivity timer = new BootstrapTimerActivity();
        TimerService timerService = new TimerService();
        NavigationDrawerFragment drawer = new NavigationDrawerFragment();
        CheckInsListFragment checkIns = new CheckInsListFragment();
        NewsListFragment newsList = new NewsListFragment();
        UserListFragment userList = new UserListFragment();
        component.inject(main);
        component.inject(news);
        component.inject(login);
        component.inject(timer);
        component.inject(timerService);
        component.inject(drawer);
        component.inject(checkIns);
        component.inject(newsList);
        component.inject(userList);

        // one Bus for everybody, through chained (timer, main) and delegating (news) injectors too
        Bus bus = (Bus) field(main, BootstrapActivity.class, "bus");
        assertNotNull(bus);
        assertSame(bus, field(news, BootstrapActivity.class, "bus"));
        assertSame(bus, field(login, BootstrapAuthenticatorActivity.class, "bus"));
        assertSame(bus, field(timer, BootstrapTimerActivity.class, "eventBus"));
        assertSame(bus, field(timer, BootstrapFragmentActivity.class, "eventBus"));
        assertSame(bus, field(timerService, TimerService.class, "eventBus"));
        assertSame(bus, field(drawer, NavigationDrawerFragment.class, "bus"));
        assertNotNull(field(timerService, TimerService.class, "notificationManager"));
        assertNotNull(field(drawer, NavigationDrawerFragment.class, "prefs"));

        // a new BootstrapService for each injection, the app's own included
        List<Object> services = new ArrayList<>();
        services.add(field(RuntimeEnvironment.getApplication(), BootstrapApplication.class, "bootstrapService"));
        services.add(field(main, BootstrapActivity.class, "bootstrapService"));
        services.add(field(news, BootstrapActivity.class, "bootstrapService"));
        services.add(field(login, BootstrapAuthenticatorActivity.class, "bootstrapService"));
        for (int i = 0; i < services.size(); i++) {
            assertNotNull(services.get(i));
            for (int j = 0; j < i; j++) {
                assertNotSame(services.get(i), services.get(j));
            }
        }
        // the service provider is unscoped, the logout service shared by the fragments
        assertNotNull(field(main, MainActivity.class, "serviceProvider"));
        assertNotSame(field(main, MainActivity.class, "serviceProvider"), field(checkIns, CheckInsListFragment.class, "serviceProvider"));
        Object logout = field(checkIns, CheckInsListFragment.class, "logoutService");
        assertNotNull(logout);
        assertSame(logout, field(newsList, NewsListFragment.class, "logoutService"));
        assertSame(logout, field(userList, UserListFragment.class, "logoutService"));

        // an inject method fills only the fields of its declared type
        MainActivity asBase = new MainActivity();
        component.inject((BootstrapActivity) asBase);
        assertSame(bus, field(asBase, BootstrapActivity.class, "bus"));
        assertNull(field(asBase, MainActivity.class, "serviceProvider"));
    }

    @Test
    public void anotherComponentHasItsOwnScopedObjectsAndTheBuilderRejectsNullModules() throws Exception {
        MainActivity first = new MainActivity();
        MainActivity second = new MainActivity();
        BootstrapApplication.component().inject(first);
        DaggerBootstrapComponent.create().inject(second);
        assertNotNull(field(second, BootstrapActivity.class, "bus"));
        assertNotSame(field(first, BootstrapActivity.class, "bus"), field(second, BootstrapActivity.class, "bus"));
        try {
            DaggerBootstrapComponent.builder().androidModule(null);
            fail("null module accepted");
        } catch (NullPointerException e) {
            assertEquals("androidModule", e.getMessage());
        }
    }

    /** The error handler posts HTTP 401 on the shared Bus (from the worker thread it runs on), nothing else. */
    @Test
    public void restErrorHandlerPostsUnauthorisedOnTheSharedBus() throws Exception {
        BootstrapComponent component = BootstrapApplication.component();
        MainActivity main = new MainActivity();
        component.inject(main);
        final List<Thread> delivered = Collections.synchronizedList(new ArrayList<Thread>());
        Object subscriber = new Object() {
            @Subscribe
            public void onUnauthorised(UnAuthorizedErrorEvent event) {
                delivered.add(Thread.currentThread());
            }
        };
        ((Bus) field(main, BootstrapActivity.class, "bus")).register(subscriber);
        @SuppressWarnings("unchecked")
        final RestErrorHandler handler = ((Provider<RestErrorHandler>) field(component, DaggerBootstrapComponent.class,
                "provideRestErrorHandlerProvider")).get();
        final List<RetrofitError> errors = new ArrayList<>();
        final List<Throwable> handedBack = new ArrayList<>();
        for (int status : new int[]{500, 401}) {
            Response response = new Response("http://127.0.0.1:8089/x", status, "", Collections.<Header>emptyList(), null);
            errors.add(RetrofitError.httpError(response.getUrl(), response, null, null));
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (RetrofitError error : errors) {
                    handedBack.add(handler.handleError(error));
                }
            }
        });
        worker.start();
        worker.join();
        assertEquals(errors, handedBack);
        waitFor("401 event", () -> !delivered.isEmpty());
        settle(100);
        assertEquals(1, delivered.size());
        assertSame(Looper.getMainLooper().getThread(), delivered.get(0));
    }
}
