package com.galbevio.icity;

import android.location.Location;
import android.os.Looper;

import com.galbevio.icity.authenticator.GalbevioLoginManager;
import com.galbevio.icity.authenticator.LoginJobsTest;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.RestErrorHandler;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioResponse;
import com.galbevio.icity.entity.GalbevioUser;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.events.UnAuthorizedErrorEvent;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.MainActivity;
import com.galbevio.icity.util.GalbevioUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.inject.Provider;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import stubdata.CityData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** BootstrapService as the component built it and its error handler, the login state and SafeAsyncTask. */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest extends TestSupport {

    private BootstrapService service;

    @Before
    public void setUp() {
        service = BootstrapApplication.getInstance().bootstrapService;
    }

    /** The radius in metres becomes the half-spans of a lat/lon box: what the server finds is what lies in it. */
    @Test
    public void busStationsAreThoseInTheBoxOfTheRadiusAroundThePoint() {
        double lat = 31.2365;
        double lng = 121.4800;
        int radius = 1000;
        Set<Long> found = new HashSet<>();
        for (GalbevioBusStation station : service.getBusStations(310000, lat, lng, radius, GalbevioUtils.getIdentification()).getStations()) {
            for (GalbevioBusStation.AltInfoStation alt : station.getAlt()) {
                found.add(alt.getId());
            }
        }
        float[] north = new float[1];
        float[] east = new float[1];
        int inside = 0;
        for (CityData.Station s : CityData.get().stations) {
            Location.distanceBetween(lat, lng, s.latitude, lng, north);
            Location.distanceBetween(lat, lng, lat, s.longitude, east);
            double far = Math.max(north[0], east[0]);
            if (far < radius * 0.97) {
                inside++;
                assertTrue(s.name + " " + s.id + " is inside", found.contains(s.id));
            } else if (far > radius * 1.03) {
                assertFalse(s.name + " " + s.id + " is outside", found.contains(s.id));
            }
        }
        assertTrue(inside > 5);
    }

    /**
     * The identification is stable and path-safe, and the one the callers pass is the one BootstrapService
     * adds itself: the server binds it to the user at login and resolves the user through it. Cards go up
     * with their exposed fields only.
     */
    @Test
    public void identificationBindsTheUserAtLogin() {
        String ident = GalbevioUtils.getIdentification();
        assertEquals(ident, GalbevioUtils.getIdentification());
        assertTrue(ident, ident.matches("[A-Za-z0-9_-]+"));
        assertEquals(GalbevioResponse.STATUS_USER_LOGGED_OUT, service.fetchTransportationCards().getStatus());

        LoginJobsTest.logIn(null, "13800000002");
        assertEquals("13800000002", service.getUserInfo(ident).getResult().getNum());

        TransportationCard card = new TransportationCard(7L, "上班卡", "31000000001234", TransportationCard.CardType.SHANGHAI_TRANSP_CARD,
                null, 12.34, true, "310000");
        assertEquals(GalbevioResponse.STATUS_OK, service.uploadTransportationCards(Collections.singleton(card)).getStatus());
        List<TransportationCard> cards = service.fetchTransportationCards().getResult().getInfo();
        assertEquals(1, cards.size());
        assertEquals("31000000001234", cards.get(0).getCardNumber());
        assertEquals("上班卡", cards.get(0).getNickName());
        assertEquals("310000", cards.get(0).getCityId());
        assertTrue(cards.get(0).getIsDefault());
        assertNull(cards.get(0).getId());
        assertNull(cards.get(0).getBalance());
    }

    /** The logged user is kept across a restart of the app (a new manager reads it back); logout keeps the phone only. */
    @Test
    public void loginStateIsSavedReadBackAndClearedByLogout() {
        GalbevioLoginManager manager = GalbevioLoginManager.getInstance();
        assertFalse(manager.isLogin());
        GalbevioUser user = new GalbevioUser();
        user.setUsername("13800000001");
        user.setNickname("老用户");
        manager.login(user);
        user.setNickname("新名字");
        manager.updateLoginUser(user);

        forget(GalbevioLoginManager.class);
        GalbevioLoginManager restarted = GalbevioLoginManager.getInstance();
        assertTrue(restarted.isLogin());
        assertEquals("13800000001", restarted.getLoggedUserName());
        assertEquals("新名字", restarted.getLoggedUser().getNickname());

        restarted.logout();
        assertFalse(restarted.isLogin());
        assertNull(restarted.getLoggedUserName());
        forget(GalbevioLoginManager.class);
        assertFalse(GalbevioLoginManager.getInstance().isLogin());
        assertEquals("13800000001", GalbevioLoginManager.getInstance().getCachedUserPhoneNumber());
    }

    /** Records where each step ran: "step:main" or "step:worker". */
    private static class Probe extends SafeAsyncTask<String> {
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final Callable<String> work;
        final boolean failOnSuccess;

        Probe(Callable<String> work, boolean failOnSuccess) {
            this.work = work;
            this.failOnSuccess = failOnSuccess;
        }

        private void step(String name) {
            steps.add(name + ":" + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
        }

        @Override
        public String call() throws Exception {
            step("call");
            return work.call();
        }

        @Override
        protected void onPreExecute() {
            step("pre");
        }

        @Override
        protected void onSuccess(String result) throws Exception {
            step("success " + result);
            if (failOnSuccess) {
                throw new IllegalStateException("view gone");
            }
        }

        @Override
        protected void onException(Exception e) {
            step("exception " + e.getClass().getSimpleName());
        }

        @Override
        protected void onFinally() {
            step("finally");
        }

        List<String> run() {
            execute();
            waitFor("task end", () -> steps.contains("finally:main"));
            return steps;
        }
    }

    @Test
    public void safeAsyncTaskWorksOffTheMainThreadAndReportsOnIt() throws Exception {
        assertEquals(Arrays.asList("pre:main", "call:worker", "success done:main", "finally:main"),
                new Probe(() -> "done", false).run());
        assertEquals(Arrays.asList("pre:main", "call:worker", "exception IOException:main", "finally:main"),
                new Probe(() -> {
                    throw new IOException("no network");
                }, false).run());
        assertEquals(Arrays.asList("pre:main", "call:worker", "success done:main", "exception IllegalStateException:main", "finally:main"),
                new Probe(() -> "done", true).run());

        // cancel(true) interrupts the work; the interruption is reported (onInterrupted -> onException)
        final CountDownLatch never = new CountDownLatch(1);
        Probe blocked = new Probe(() -> {
            never.await();
            return "late";
        }, false);
        blocked.execute();
        waitFor("work started", () -> blocked.steps.contains("call:worker"));
        assertTrue(blocked.isRunning());
        blocked.cancel(true);
        waitFor("task end", () -> blocked.steps.contains("finally:main"));
        assertFalse(blocked.isRunning());
        assertEquals(Arrays.asList("pre:main", "call:worker", "exception InterruptedException:main", "finally:main"), blocked.steps);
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
