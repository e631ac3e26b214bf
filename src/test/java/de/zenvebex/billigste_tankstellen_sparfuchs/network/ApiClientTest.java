package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import app.prileza.FuelPriceGroup;
import app.prileza.PriceHistory;
import app.station.GeoLocation;
import app.station.Route;
import app.station.StationList;

/** The app's requests against the replacement server, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static ApiServer server;
    private final ApiClient client = new ApiClient(RuntimeEnvironment.getApplication());
    private final Object[] answer = new Object[2];

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** As on a service's worker thread: execute() returns with the answer handled. */
    private static void executeOnWorker(Request request) throws InterruptedException {
        Thread worker = new Thread(request::execute);
        worker.start();
        worker.join();
    }

    private abstract class Recorder implements ApiClient.ResponseErrorListener {
        @Override
        public void onError(Request request, int errorCode) {
            answer[0] = errorCode;
        }
    }

    @Test
    public void routeAnswersOnTheMainThreadWithStationsInRouteOrder() throws Exception {
        RouteRequest request = new RouteRequest(client);
        request.addWaypoint(new GeoLocation(50.94, 6.88));
        request.addWaypoint(new GeoLocation(50.94, 7.05));
        request.setFuelType(1);
        request.setListener(new RouteRecorder());
        request.execute();
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        StationList stations = (StationList) answer[0];
        assertTrue(stations.size() >= 2);
        for (int i = 1; i < stations.size(); i++) {
            assertTrue(stations.get(i - 1).getLocation().getLongitude() < stations.get(i).getLocation().getLongitude());
        }
        assertTrue(((Route) answer[1]).getPoints().size() > 2);
    }

    private class RouteRecorder extends Recorder implements RouteRequest.Listener {
        @Override
        public void onRouteLoaded(RouteRequest request, StationList stations, Route route) {
            answer[0] = stations;
            answer[1] = route;
        }
    }

    @Test
    public void twoDayHistoryHoldsThePriceChanges() throws Exception {
        HistoryRequest request = new HistoryRequest(client);
        long now = System.currentTimeMillis();
        request.setId(1001);
        request.setStartTime(now - 172800000);
        request.setEndTime(now);
        request.setExact(true);
        request.setListener(new HistoryRecorder());
        executeOnWorker(request);

        PriceHistory history = (PriceHistory) answer[0];
        assertEquals(now - 172800000, history.getStartTime());
        FuelPriceGroup e5 = history.findByFuelType(1);
        assertTrue(e5.isExact());
        assertTrue(e5.size() > 2);
    }

    private class HistoryRecorder extends Recorder implements HistoryRequest.HistoryListener {
        @Override
        public void onHistory(HistoryRequest request, PriceHistory history) {
            answer[0] = history;
        }
    }

    @Test
    public void unknownPriceAlarmUserGets900UntilRegistered() throws Exception {
        PriceAlarmUpdateRequest update = new PriceAlarmUpdateRequest(client);
        update.setUserId(4711);
        update.setAuthId("unbekannt");
        update.setGcmId("token");
        executeOnWorker(update);
        assertEquals(900, update.getErrorCode());

        PriceAlarmRegisterRequest register = new PriceAlarmRegisterRequest(client);
        register.setGcmId("token");
        executeOnWorker(register);
        assertFalse(register.hasError());
        update.setUserId(register.getUserId());
        update.setAuthId(register.getAuthId());
        executeOnWorker(update);
        assertFalse(update.hasError());
    }

    @Test
    public void everyCouponIsRefused() throws Exception {
        CouponRequest request = new CouponRequest(client);
        request.setCouponCode("SPAREN2024");
        request.setListener(new CouponRecorder());
        executeOnWorker(request);
        assertEquals("invalid", answer[0]);
    }

    private class CouponRecorder extends Recorder implements CouponRequest.CouponListener {
        @Override
        public void onCouponType(int type) {
            answer[0] = "type";
        }

        @Override
        public void onCouponUntil(long until) {
            answer[0] = "until";
        }

        @Override
        public void onCouponInvalid() {
            answer[0] = "invalid";
        }
    }

    @Test
    public void serverDownGivesCode1() throws Exception {
        server.stop();
        try {
            HistoryRequest request = new HistoryRequest(client);
            request.setListener(new HistoryRecorder());
            executeOnWorker(request);
            assertEquals(1, request.getErrorCode());
            assertEquals(1, answer[0]);
        } finally {
            server = ApiServer.start(ApiServer.PORT);
        }
    }
}
