package com.galbevio.icity.core;

import android.graphics.Color;

import com.galbevio.icity.TestSupport;
import com.galbevio.icity.database.GreenDaoManager;
import com.galbevio.icity.entity.DaoSession;
import com.galbevio.icity.entity.EventBell;
import com.galbevio.icity.entity.EventBellDao;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.FavouritePositionPOIDao;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.entity.TransportationCard;
import com.galbevio.icity.entity.TransportationCardDao;
import com.galbevio.icity.model.GalbevioCityManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.util.GalbevioColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's stored data (greenDAO, the city table) and its config and colour rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest extends TestSupport {

    @Test
    public void daosStoreAndReadBackTheirEntities() {
        DaoSession session = GreenDaoManager.getInstance().getSession();

        EventBellDao bells = session.getEventBellDao();
        bells.insertOrReplace(new EventBell(21, "310000", "2020-01-01 00:00:00", "2099-01-01 00:00:00", "http://127.0.0.1:8089/images/bell.png", "hezai://jump"));
        bells.insertOrReplace(new EventBell(22, "310000", null, null, "old.png", null));
        bells.insertOrReplace(new EventBell(22, "110000", null, null, "new.png", null));
        session.clear();
        List<EventBell> bellList = bells.queryBuilder().orderDesc(EventBellDao.Properties.Id).list();
        assertEquals(2, bellList.size());
        assertEquals("110000|new.png", bellList.get(0).getCity() + "|" + bellList.get(0).getImage());
        EventBell bell = bellList.get(1);
        assertEquals(Arrays.asList(21L, "310000", "2020-01-01 00:00:00", "2099-01-01 00:00:00", "http://127.0.0.1:8089/images/bell.png", "hezai://jump"),
                Arrays.<Object>asList(bell.getId(), bell.getCity(), bell.getStart_time(), bell.getEnd_time(), bell.getImage(), bell.getOutlet()));

        FavouritePositionPOIDao pois = session.getFavouritePositionPOIDao();
        long home = pois.insert(new FavouritePositionPOI(null, "家", 31.2365, 121.48, "place-1", "人民大道201号", "{\"extraCityId\":\"310000\"}",
                FavouritePositionPOI.FavouritePOIType.HOME));
        pois.insert(new FavouritePositionPOI(null, "公司", 31.24, 121.50, null, null, null, FavouritePositionPOI.FavouritePOIType.WORK));
        session.clear();
        List<FavouritePositionPOI> homes = pois.queryBuilder().where(FavouritePositionPOIDao.Properties.PoiType.eq(FavouritePositionPOI.FavouritePOIType.HOME)).list();
        assertEquals(1, homes.size());
        FavouritePositionPOI poi = homes.get(0);
        assertEquals(Arrays.asList(home, "家", 31.2365, 121.48, "place-1", "人民大道201号", "{\"extraCityId\":\"310000\"}", FavouritePositionPOI.FavouritePOIType.HOME),
                Arrays.<Object>asList(poi.getId(), poi.getName(), poi.getLatitude(), poi.getLongitude(), poi.getBaiduUID(), poi.getLocationAddress(),
                        poi.getExtra(), poi.getPoiType()));
        poi.setName("新家");
        pois.update(poi);
        session.clear();
        assertEquals("新家", pois.load(home).getName());
        pois.delete(poi);
        assertEquals(1, pois.count());

        TransportationCardDao cards = session.getTransportationCardDao();
        long first = cards.insertOrReplace(new TransportationCard(null, "我的卡", "31000000002350", TransportationCard.CardType.SHANGHAI_TRANSP_CARD,
                "x", 23.5, true, "310000"));
        cards.insertOrReplace(new TransportationCard(null, null, "31000000009999", TransportationCard.CardType.SHANGHAI_TRANSP_CARD,
                null, null, false, "310000"));
        session.clear();
        List<TransportationCard> defaults = cards.queryBuilder().where(TransportationCardDao.Properties.IsDefault.eq(true))
                .where(TransportationCardDao.Properties.CityId.eq("310000")).list();
        assertEquals(1, defaults.size());
        TransportationCard card = defaults.get(0);
        assertEquals(Arrays.asList(first, "我的卡", "31000000002350", TransportationCard.CardType.SHANGHAI_TRANSP_CARD, "x", 23.5, true, "310000"),
                Arrays.<Object>asList(card.getId(), card.getNickName(), card.getCardNumber(), card.getType(), card.getExtra(), card.getBalance(),
                        card.getIsDefault(), card.getCityId()));
        TransportationCard other = cards.queryBuilder().where(TransportationCardDao.Properties.CardNumber.eq("31000000009999")).limit(1).list().get(0);
        assertNull(other.getBalance());
        card.setIsDefault(false);
        other.setIsDefault(true);
        cards.updateInTx(Arrays.asList(card, other));
        cards.deleteByKey(first);
        session.clear();
        List<TransportationCard> left = cards.queryBuilder().where(TransportationCardDao.Properties.IsDefault.eq(true)).list();
        assertEquals(1, left.size());
        assertEquals("31000000009999", left.get(0).getCardNumber());
        assertEquals(1, cards.count());

        // the city list is seeded from the shipped city table into greenDAO, then read from there
        List<GalbevioCity> seeded = GalbevioCityManager.getInstance().getAllCities();
        assertEquals(seeded.size(), session.getGalbevioCityDao().count());
        session.clear();
        GalbevioCity shanghai = session.getGalbevioCityDao().load(310000L);
        assertEquals(Arrays.asList("上海市", 31.2365, 121.48, 7), Arrays.<Object>asList(shanghai.getName(), shanghai.getLatitude(),
                shanghai.getLongitude(), shanghai.getTransitAvailability()));
        assertEquals(seeded.size(), GalbevioCityManager.getInstance().getAllCities().size());
    }

    @Test
    public void cityTableFindsCitiesByNameAndById() {
        ExtDatabase db = new ExtDatabase(RuntimeEnvironment.getApplication());
        GalbevioCity shanghai = db.getCity("上海市");
        assertEquals(310000, shanghai.getId());
        assertEquals(31.2365, shanghai.getLatitude(), 1e-9);
        assertEquals(121.48, shanghai.getLongitude(), 1e-9);
        assertEquals("台州市", db.getCity(331000).getName());
        assertNull(db.getCity("火星市"));
        assertNull(db.getCity(999999));
        db.close();
    }

    @Test
    public void galbevioColoursParseHexAlphaAndLineVariables() {
        Map<String, String> line = new HashMap<>();
        line.put(GalbevioColorUtils.LINE_THEME_COLOR_KEY, "#FF336699");
        line.put(GalbevioColorUtils.LINE_TINT_COLOR_KEY, "#FFFFFFFF");
        assertEquals(Integer.valueOf(0xFF336699), GalbevioColorUtils.parseGalbevioColor("0xFF336699", null));
        assertEquals(Integer.valueOf(0xFF336699), GalbevioColorUtils.parseGalbevioColor(" #FF336699 ", null));
        assertEquals(Integer.valueOf(Color.argb(127, 0x33, 0x66, 0x99)), GalbevioColorUtils.parseGalbevioColor("alpha(0xFF336699,0.5)", null));
        assertEquals(Integer.valueOf(Color.argb(40, 0x33, 0x66, 0x99)), GalbevioColorUtils.parseGalbevioColor("alpha($line_theme_color,40)", line));
        assertEquals(Integer.valueOf(Color.WHITE), GalbevioColorUtils.parseGalbevioColor("$line_tint_color", line));
        assertNull(GalbevioColorUtils.parseGalbevioColor("$line_theme_color", null));
        assertNull(GalbevioColorUtils.parseGalbevioColor("alpha(0xFF336699,1.5)", null));
        assertNull(GalbevioColorUtils.parseGalbevioColor("alpha(0xFF336699,half)", null));
        // a "theme,tint" pair: a plain value is a theme colour only
        assertEquals(Integer.valueOf(0xFF112233), GalbevioSettings.getThemeColorFromGalbevioColor("0xFF112233,0xFF445566", true));
        assertEquals(Integer.valueOf(0xFF445566), GalbevioSettings.getThemeColorFromGalbevioColor("0xFF112233,0xFF445566", false));
        assertNull(GalbevioSettings.getThemeColorFromGalbevioColor("0xFF112233", false));
    }

    /** icity.cfg's sections, and the city file's line colours looked up by id, then name, then bus type, then the default. */
    @Test
    public void configSectionsAndCityLineColourLookup() {
        GalbevioSettings.loadICityConfig();
        ICityConfigManager config = ICityConfigManager.getInstance();
        assertEquals("shanghai.cfg", config.getCfg().get("310000"));
        assertEquals("0xFF1E88E5,0xFFFFFFFF", config.getGeneral().get("default_bus_color"));
        assertEquals("alpha($line_theme_color,40)", config.getStyles().get("main_cell_toolbar_color"));
        assertEquals("time,stop&distance", config.getHomepageRealtimeLabelStyle());
        assertEquals(HomePageActivity.PopUpWindowType.ROUTE, config.getPopUpWindowType());
        assertEquals(Arrays.asList("上海市", "北京市", "杭州市", "广州市", "深圳市"), config.getTopCityList());
        assertTrue(config.isParkLotAvailable());

        // an earlier screen may have left the city's colours loaded: start from none, so each wait
        // below sees its own load done (two loads in flight at once may finish in either order)
        if (GalbevioSettings.getLineThemeColor("99", "18路", "地铁") != 0xFF1E88E5) {
            GalbevioSettings.loadCityConfig("110000");
            waitFor("no city colours", () -> GalbevioSettings.getLineThemeColor("99", "18路", "地铁") == 0xFF1E88E5);
        }
        GalbevioSettings.loadCityConfig("310000");
        // the bus-type table is filled last
        waitFor("city colours", () -> GalbevioSettings.getLineThemeColor("99", "18路", "地铁") == 0xFFB71C1C);
        assertEquals(0xFFE4002B, GalbevioSettings.getLineThemeColor("1", "地铁2号线", "公交"));
        assertEquals(0xFF78B32A, GalbevioSettings.getLineThemeColor("99", "地铁2号线", "公交"));
        assertEquals(0xFFB71C1C, GalbevioSettings.getLineThemeColor("99", "18路", "地铁"));
        assertEquals(0xFF1E88E5, GalbevioSettings.getLineThemeColor("99", "18路", "轮渡"));
        // a city without a file of its own keeps none of the previous city's colours
        GalbevioSettings.loadCityConfig("110000");
        waitFor("colours cleared", () -> GalbevioSettings.getLineThemeColor("1", "地铁2号线", "地铁") == 0xFF1E88E5);
    }
}
