/*
 * Exercises the house screens against the test servers: the map with house markers and search, the
 * list with its filters and commission switch, the details, floor-plan and commission pages, and
 * the path that sends a guest to log in. Each test sets a fake location fix through the
 * baidu.location property before opening the map. Every map controller opened is recorded in
 * opened, so closeMaps can tear it down, clear the fix and reset the cached districts. Waits go
 * through await, which advances the main looper while polling; popup, searchRows, rows and pick
 * read the latest popup or list, and next checks and returns each started intent.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.entity.CityDistrict;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.talterio.imagebrowse.activity.ImageBrowseActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Houses on the map and in the list, their details, floor plans and commission. */
@RunWith(RobolectricTestRunner.class)
public class HousesJobsTest {

	/** 100 px west of 锦江花园 at zoom 15, so its marker shows beside mine */
	private static final String NEAR_JINJIANG = "30.6480,104.0877,成都市,成都市锦江区东大街";

	@BeforeClass
	public static void servers() {
		// Runs once, before any test; both the api helper and the screens' own requests need the
		// servers.
		TestSupport.startServers();
	}

	/** the map screens a test opened; closed after it, as their tab popups are shared */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void noFix() {
		// Each test starts with no fix; openMap sets one only when given a location.
		System.clearProperty("baidu.location");
	}

	/** leaves no position, open map or cached districts to the tests that follow */
	@After
	public void closeMaps() {
		// Lets pending work finish before the screens are torn down, so none of this test's work
		// runs into the next.
		TestSupport.settle();
		for (ActivityController<?> controller : opened) {
			// Each screen is taken through pause, stop and destroy, in that order.
			controller.pause().stop().destroy();
		}
		opened.clear();
		System.clearProperty("baidu.location");
		CityDistrict.getInstance().onDes();
	}

	/** The map around me shows the houses in view. */
	@Test
	public void browseHousesOnTheMap() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		// Only houses near the fix are drawn: 锦江花园 is expected among the markers, and 天府新城 is not.
		assertTrue(await(() -> houseMarkers(map).contains("锦江花园")));
		assertFalse(houseMarkers(map).contains("天府新城"));
	}

	/** Typing part of a name lists the matching houses; a row opens its card (no broker to call here). */
	@Test
	public void searchHouseOnTheMap() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		assertTrue(await(() -> houseMarkers(map).contains("锦江花园")));
		((EditText) map.findViewById(R.id.filter_edit)).setText("青羊");
		// The search runs after the box's delay; await advances the looper so that delay can pass.
		assertTrue(await(() -> popup() != null && popup().isShowing()));
		List<View> rows = searchRows();
		assertEquals(1, rows.size());
		assertEquals("青羊苑", text(rows.get(0), R.id.property_name));
		// Picking a row opens the house's card. await(() -> true) advances the looper so the card
		// and the map move happen before they are read.
		rows.get(0).findViewById(R.id.property_layout).performClick();
		await(() -> true);
		View card = popup().getContentView();
		assertEquals("青羊苑", text(card, R.id.search_property_name));
		// This house's card hides its broker button, and the map has zoomed to 18 on it.
		assertEquals(View.GONE, card.findViewById(R.id.property_layout_call_broker).getVisibility());
		MapView mapView = map.findViewById(R.id.mapview);
		assertEquals(18f, mapView.getMap().getMapStatus().zoom, 0.01);
	}

	/** The district button lists the city's districts; one moves the map there. */
	@Test
	public void jumpMapToDistrict() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		Button area = map.findViewById(R.id.area_button);
		area.performClick();
		assertTrue(await(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(R.id.grid_main) != null));
		GridView grid = popup().getContentView().findViewById(R.id.grid_main);
		// Cell 1 of the district grid is expected to be 青羊区.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("青羊区", ((Button) cell.findViewById(R.id.area_title)).getText().toString());
		cell.findViewById(R.id.area_title).performClick();
		await(() -> true);
		assertEquals("青羊区", area.getText().toString());
		MapView mapView = map.findViewById(R.id.mapview);
		// The map centres on that district's latitude at zoom 15.
		assertEquals(30.6803, mapView.getMap().getMapStatus().target.latitude, 1e-6);
		assertEquals(15f, mapView.getMap().getMapStatus().zoom, 0.01);
	}

	/** Tapping a house's marker opens its card; tapping the empty map closes it. */
	@Test
	public void openHouseCardOnTheMap() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		assertTrue(await(() -> houseMarkers(map).contains("锦江花园")));
		// Taps at 30.6480, 104.0920, east of the fix, where the constant's note puts 锦江花园.
		tapMap(map, new LatLng(30.6480, 104.0920));
		View card = popup().getContentView();
		assertTrue(popup().isShowing());
		assertEquals("锦江花园", text(card, R.id.search_property_name));
		assertEquals("均价12800.0元/㎡", text(card, R.id.search_property_price));
		assertEquals("成都市锦江区东大街128号", text(card, R.id.search_property_addr));
		assertEquals(View.VISIBLE, card.findViewById(R.id.property_layout_call_broker).getVisibility());
		// While the card is open the call-car button is hidden, and it reappears once the card
		// closes.
		assertEquals(View.INVISIBLE, map.btnCallCar.getVisibility());
		// A tap south of the fix, on empty map, closes the card.
		tapMap(map, new LatLng(30.6420, 104.0877));
		assertFalse(popup().isShowing());
		assertEquals(View.VISIBLE, map.btnCallCar.getVisibility());
	}

	/** The list shows the city's houses; a district narrows it, a new city resets it. */
	@Test
	public void browseAndFilterHouseList() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		ListView list = openList(map);
		// The list takes its city, 成都, from the fix.
		assertEquals("成都", text(map, R.id.textCity));
		assertTrue(rows(list).containsAll(List.of("锦江花园", "天府新城", "青羊苑", "郫县水岸")));
		assertFalse(rows(list).contains("渝中半岛"));
		// a tap on the footer below the rows opens nothing
		list.performItemClick(null, rows(list).size(), 0);
		// Filtering by district leaves only 青羊苑, and the district becomes the filter's title.
		pick(map, R.id.textArge, "青羊区");
		assertTrue(await(() -> rows(list).equals(List.of("青羊苑"))));
		assertEquals("青羊区", text(map, R.id.textArge));
		// Switching the city to 重庆市 lists that city's houses and resets the district filter to its
		// default title, 区域.
		pick(map, R.id.textCity, "重庆市");
		assertTrue(await(() -> rows(list).equals(List.of("渝中半岛", "江北嘴"))));
		assertEquals("区域", text(map, R.id.textArge));
	}

	/** The list's search box finds houses by name and by tag. */
	@Test
	public void searchHouseListByNameOrTag() {
		// Opened as a tab, so the screens it starts can be read back with next.
		MapMassCallActivity map = openMapTab(NEAR_JINJIANG);
		ListView list = openList(map);
		EditText search = map.findViewById(R.id.filter_edit_list);
		search.setText("花园");
		assertTrue(await(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(R.id.property_list) != null && searchRows().size() == 1));
		assertEquals("锦江花园", text(searchRows().get(0), R.id.property_name));
		searchRows().get(0).findViewById(R.id.property_layout).performClick();
		// The picked house reaches the details screen as a serialized PropertyList under the extra
		// hoursedetail.
		Intent detail = next(map, HousesDetailActivity.class);
		assertEquals("锦江花园", ((PropertyList) detail.getSerializableExtra("hoursedetail")).getPropertyName());

		// the box ignores typing for 1.5 s after a house was picked
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two seconds, which is longer than the 1.5 s quiet period, typing starts a search
		// again.
		search.setText("学区");
		assertTrue(await(() -> popup().isShowing() && searchRows().size() == 1));
		View tag = searchRows().get(0);
		// A match on a tag shows the tag itself as the row.
		assertEquals("学区房", text(tag, R.id.property_name));
		tag.findViewById(R.id.property_layout).performClick();
		// Picking the tag narrows the list to the houses that carry it, and the tag stays in the
		// box.
		assertTrue(await(() -> rows(list).equals(List.of("天府新城", "金牛华庭"))));
		assertEquals("学区房", search.getText().toString());
	}

	/** An agent can show only the houses that pay commission, and all of them again. */
	@Test
	public void showOnlyCommissionHouses() {
		// Logs in as an agent, the account to whom the commission switch is shown.
		TestSupport.login("13800000002", "123456");
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		ListView list = openList(map);
		View onlyCommission = map.findViewById(R.id.button_list_commission_layout);
		assertEquals(View.VISIBLE, onlyCommission.getVisibility());
		// like the filters, the switch waits for the list's conditions to arrive
		assertTrue(await(() -> {
			// On each poll the toasts are cleared and the switch tapped again. A tap that raises
			// no toast means the conditions had arrived and the switch took effect.
			ShadowToast.reset();
			onlyCommission.performClick();
			return TestSupport.lastToast() == null;
		}));
		// Once switched on, the list shows only the three paying houses, the icon changes to
		// selected, and rows show the commission badge.
		assertTrue(await(() -> rows(list).equals(List.of("锦江花园", "天府新城", "武侯名邸"))));
		ImageView icon = map.findViewById(R.id.button_list_commission);
		assertEquals(R.drawable.commission_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.house_list_item_commission).getVisibility());
		onlyCommission.performClick();
		// Once switched off, all eight houses return, and the row of 青羊苑, a house without
		// commission, hides the badge.
		assertTrue(await(() -> rows(list).size() == 8));
		assertEquals(R.drawable.commission_select, shadowOf(icon.getDrawable()).getCreatedFromResId());
		View noCommission = list.getAdapter().getView(rows(list).indexOf("青羊苑"), null, list);
		assertEquals(View.GONE, noCommission.findViewById(R.id.house_list_item_commission).getVisibility());
		// with the network down the switch stays off, and shows it
		ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of("http".equals(uri.getScheme())
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			onlyCommission.performClick();
			// The netError string is expected as a toast, and after the selector is restored the
			// icon is still the unselected one.
			assertTrue(await(() -> map.getString(R.string.netError).equals(TestSupport.lastToast())));
		} finally {
			ProxySelector.setDefault(network);
		}
		assertEquals(R.drawable.commission_select, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** A house's details: name, price, offer, address, tags, facts, plans; its photos enlarge. */
	@Test
	public void viewHouseDetails() {
		HousesDetailActivity detail = openJinjiangDetails();
		assertEquals("锦江花园", text(detail, R.id.textHoursesName));
		assertEquals("均价12800.0元/㎡", text(detail, R.id.textHoursesPrice));
		assertEquals("最新优惠 : 购房立减2万", text(detail, R.id.textHourseDetail));
		assertEquals("楼盘地址 : 成都市锦江区东大街128号", text(detail, R.id.textHoursesAddress));
		assertEquals("地铁房", text(detail, R.id.house_detail_item_tag1));
		assertEquals("精装修", text(detail, R.id.house_detail_item_tag2));
		assertEquals(View.GONE, detail.findViewById(R.id.house_detail_item_tag3).getVisibility());
		assertEquals("锦江花园置业有限公司", text(detail, R.id.building_basic_info_developers));
		assertEquals("查看全部2种户型", text(detail, R.id.check_all_apartment));
		// Without the agent login used in viewCommissionDetails, the commission section stays
		// hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_house_commission).getVisibility());
		ViewPager banner = detail.findViewById(R.id.cbLoopViewPager);
		// The banner holds three photos, and after 3.5 s of looper time it has moved on by one
		// page without any tap.
		assertEquals(3, banner.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(1, banner.getCurrentItem());
		// Tapping the first page opens the image browser, which receives the photo list.
		banner.getChildAt(0).performClick();
		Intent photos = next(detail, ImageBrowseActivity.class);
		assertEquals("http://images.example:9527/upload/building/1-d1.jpg",
				photos.getStringArrayListExtra("imageList").get(0));
	}

	/** All floor plans, grouped by rooms; tapping one enlarges it with its caption. */
	@Test
	public void viewAllFloorPlansAndEnlargeOne() {
		HousesDetailActivity detail = openJinjiangDetails();
		GridView grid = detail.findViewById(R.id.gridview_apartment_layout_diagram);
		// Tapping the second plan in the grid opens the browser at page 1, passed as the
		// selectPager extra.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.apartment_rlayout).performClick();
		assertEquals(1, next(detail, ImageBrowseActivity.class).getIntExtra("selectPager", -1));
		// check_all_apartment opens the full plan list, which is built from the started intent so
		// it gets the same extras.
		detail.findViewById(R.id.check_all_apartment).performClick();
		ApartmentLayoutDiagramActivity plans = Robolectric
				.buildActivity(ApartmentLayoutDiagramActivity.class, next(detail, ApartmentLayoutDiagramActivity.class))
				.setup().get();
		ListView list = plans.findViewById(R.id.apartment_detail_list);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("B户型", text(second, R.id.apartment_detail_name));
		assertEquals(View.VISIBLE, second.findViewById(R.id.linearNumHourse).getVisibility());
		// Tapping a plan row opens the browser, built from that intent. The browser captions the
		// plan with its name, rooms and size.
		second.findViewById(R.id.apartment_detail_layout).performClick();
		ImageBrowseActivity browse = Robolectric
				.buildActivity(ImageBrowseActivity.class, next(plans, ImageBrowseActivity.class)).setup().get();
		assertEquals("B户型  三室两厅", text(browse, com.talterio.imagebrowse.R.id.textHouseType));
		assertEquals("112㎡", text(browse, com.talterio.imagebrowse.R.id.textHouseSize));
	}

	/** An agent sees the commission of a house that pays it, and its details. */
	@Test
	public void viewCommissionDetails() {
		// As in showOnlyCommissionHouses, the agent login reveals the commission section.
		TestSupport.login("13800000002", "123456");
		HousesDetailActivity detail = openJinjiangDetails();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_house_commission).getVisibility());
		assertEquals("成交价的1%", text(detail, R.id.commission_price));
		// The commission detail screen is built from the started intent and shows the house's
		// name, price, stock and viewing rules.
		detail.findViewById(R.id.check_commission_detail).performClick();
		CommissionDetailActivity commission = Robolectric
				.buildActivity(CommissionDetailActivity.class, next(detail, CommissionDetailActivity.class)).setup()
				.get();
		assertEquals("锦江花园", text(commission, R.id.commission_detail_house_name));
		assertEquals("均价12800.0元/㎡", text(commission, R.id.commission_hourses_avg_price));
		assertEquals("120套", text(commission, R.id.commission_detail_housing_resources));
		assertEquals("接盘须知 : 带看需提前报备", text(commission, R.id.commission_note_take));
		assertEquals("经纪人带看规则 : 客户须由经纪人陪同到访", text(commission, R.id.commission_note_rule));
	}

	/** Houses show only above zoom 14: zooming out drops them, zooming in brings them back. */
	@Test
	public void mapShowsHousesOnlyWhenZoomedIn() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		assertTrue(await(() -> houseMarkers(map).contains("锦江花园")));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
		// At zoom 13 every house marker is removed. houseMarkers leaves out the user's own marker,
		// so the list comes back empty.
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13f));
		assertTrue(await(() -> houseMarkers(map).isEmpty()));
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));
		assertTrue(await(() -> houseMarkers(map).contains("锦江花园")));
	}

	/** A logged-in customer's map tells the server the city it finds them in. */
	@Test
	public void mapTellsServerTheCustomersCity() throws Exception {
		// A fresh customer number, made the same way as in DriverJobsTest, is registered and
		// logged in so the map has a customer to report for.
		String phone = "16" + String.format("%09d", System.nanoTime() % 1000000000L);
		api("GetRegisterCode", "TelePhone", phone);
		String code = new JSONObject(HttpClientUtils.sendPost(HttpUtils.WEB_HOST.replace("AppInterface.ashx",
				"StandIn/SmsCode"), "{\"TelePhone\":\"" + phone + "\"}")).getJSONObject("data").getString("SMSCode");
		api("CheckRegisterCode", "TelePhone", phone, "SMSCode", code);
		api("UserRegister", "TelePhone", phone, "UserPassword", "123456", "UserName", "顾客");
		TestSupport.login(phone, "123456");
		// This fix is in 重庆市, not in the city of the other tests' fix.
		MapMassCallActivity map = openMap("29.5630,106.5700,重庆市,重庆市渝中区");
		// the map keeps the city once the server has taken it
		assertTrue(await(() -> "重庆市".equals(PreferenceUtils.getPrefString(map, "curCitiy", ""))));
		// This api returns the reply's data object, so UserInfo is read from inside it.
		assertEquals("重庆市", api("GetUserInfo", "TelePhone", phone).getJSONObject("UserInfo").getString("City"));
	}

	/** Without a position fix the map cannot pick districts or list the city's houses, and says so. */
	@Test
	public void mapWithoutFixSaysItIsLocating() {
		// With null, the fix stays cleared from noFix. The await in openMap is not asserted, so
		// the map is returned without a location.
		MapMassCallActivity map = openMap(null);
		// Both the district button and the list button answer with a locating toast, and lin1 is
		// still the visible view.
		map.findViewById(R.id.area_button).performClick();
		assertEquals("正在定位中...", TestSupport.lastToast());
		map.findViewById(R.id.imageButton2).performClick();
		assertEquals("正在定位...", TestSupport.lastToast());
		assertEquals(View.VISIBLE, map.findViewById(R.id.lin1).getVisibility());
	}

	/** A name that matches nothing gives one row saying so, and tapping it does nothing. */
	@Test
	public void mapSearchWithoutMatch() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		assertTrue(await(() -> houseMarkers(map).contains("锦江花园")));
		((EditText) map.findViewById(R.id.filter_edit)).setText("海景");
		assertTrue(await(() -> popup() != null && popup().isShowing()));
		List<View> rows = searchRows();
		assertEquals(1, rows.size());
		assertEquals("没有找到\"海景\"的楼盘", text(rows.get(0), R.id.property_name));
		PopupWindow list = popup();
		rows.get(0).findViewById(R.id.property_layout).performClick();
		// The no-match row does nothing when tapped: the same popup stays open and stays the
		// latest one.
		assertTrue(list.isShowing());
		assertEquals(list, popup());
	}

	/** A filter tapped before its lists arrived asks the user to wait. */
	@Test
	public void listFilterBeforeConditionsAsksToWait() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		// Price is tapped right after flipping to the list, before its filter data has arrived, so
		// it shows only the wait toast.
		map.findViewById(R.id.imageButton2).performClick();
		map.findViewById(R.id.textPrice).performClick();
		assertEquals("正在获取数据,请稍候", TestSupport.lastToast());
	}

	/** A house with no average, lowest or highest price shows its total; the type filter finds it. */
	@Test
	public void listPriceFallsBackToTotal() {
		MapMassCallActivity map = openMap(NEAR_JINJIANG);
		ListView list = openList(map);
		// The type filter 别墅 leaves a single house, whose row falls back to the total-price
		// format.
		pick(map, R.id.textType, "别墅");
		assertTrue(await(() -> rows(list).equals(List.of("武侯名邸"))));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("总价350万起", text(row, R.id.house_list_item_price));
	}

	/** A list search that matches nothing gives one grey row saying so, which leads nowhere. */
	@Test
	public void listSearchWithoutMatch() {
		MapMassCallActivity map = openMapTab(NEAR_JINJIANG);
		openList(map);
		((EditText) map.findViewById(R.id.filter_edit_list)).setText("海景");
		assertTrue(await(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(R.id.property_list) != null && searchRows().size() == 1));
		View row = searchRows().get(0);
		// trim() allows for padding around the no-match text.
		assertTrue(text(row, R.id.property_name).trim().equals("没有符合条件的房源"));
		row.findViewById(R.id.property_layout).performClick();
		assertTrue(popup().isShowing());
		// Tapping the row starts no screen.
		assertEquals(null, shadowOf(map).getNextStartedActivity());
	}

	/** A guest who taps a call button on the details is sent to log in; back returns 321. */
	@Test
	public void detailsSendGuestToLogin() {
		HousesDetailActivity detail = openJinjiangDetails();
		// Without a login, both the call-car button and the call-broker button start
		// LoginActivity.
		detail.findViewById(R.id.apartment_call_car_layout).performClick();
		next(detail, LoginActivity.class);
		detail.findViewById(R.id.apartment_call_broker_layout).performClick();
		next(detail, LoginActivity.class);
		// Back finishes the details screen with result code 321.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		assertEquals(321, shadowOf(detail).getResultCode());
	}

	/** TestSupport.waitFor with the app's clock running too, so its delayed steps (e.g. the map's debounce) happen */
	private static boolean await(BooleanSupplier condition) {
		return TestSupport.waitFor(() -> {
			// Each poll first runs the main looper 20 ms ahead, so delayed messages come due while
			// TestSupport.waitFor repeats the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	private static MapMassCallActivity openMap(String location) {
		if (location != null) {
			System.setProperty("baidu.location", location);
		}
		ActivityController<MapMassCallActivity> controller = Robolectric.buildActivity(MapMassCallActivity.class);
		// Recorded before setup, so the controller is in opened however the test ends.
		opened.add(controller);
		MapMassCallActivity map = controller.setup().get();
		// Waits for the map to hold a location. The result is not asserted, so a map with no fix
		// is still returned.
		await(() -> map.location != null);
		return map;
	}

	/** the map screen as tab 1 of the main screen, which starts the screens the tab asks for */
	private static MapMassCallActivity openMapTab(String location) {
		// The main screen is built first and then set as the map's parent, as it would be when the
		// map runs as a tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MapMassCallActivity map = openMap(location);
		shadowOf(map).setParent(main);
		return map;
	}

	/** the details of 锦江花园, opened from its card on the map, as the main screen starts them */
	private static HousesDetailActivity openJinjiangDetails() {
		MapMassCallActivity map = openMapTab(NEAR_JINJIANG);
		assertTrue(await(() -> houseMarkers(map).contains("锦江花园")));
		tapMap(map, new LatLng(30.6480, 104.0920));
		// property_layout_detail on the card starts the details screen; its intent is taken from
		// the map and used to build it.
		popup().getContentView().findViewById(R.id.property_layout_detail).performClick();
		Intent intent = next(map, HousesDetailActivity.class);
		return Robolectric.buildActivity(HousesDetailActivity.class, intent).setup().get();
	}

	/** the titles of the building markers on the map */
	private static List<String> houseMarkers(MapMassCallActivity map) {
		MapView mapView = map.findViewById(R.id.mapview);
		// Reads the map's private overlays list by reflection, and each overlay is cast to Marker.
		List<Object> overlays = ReflectionHelpers.getField(mapView.getMap(), "overlays");
		List<String> titles = new ArrayList<>();
		for (Object overlay : overlays) {
			String title = ((Marker) overlay).getTitle();
			// Markers whose titles start with 我的: are left out, so only building markers remain.
			if (!title.startsWith("我的:")) {
				titles.add(title);
			}
		}
		return titles;
	}

	/** a finger tap just above a point of the map, where a marker's picture sits */
	private static void tapMap(MapMassCallActivity map, LatLng point) {
		MapView mapView = map.findViewById(R.id.mapview);
		// Converts the point to screen pixels through the projection's toScreen, called by
		// reflection.
		PointF p = ReflectionHelpers.callInstanceMethod(mapView.getMap().getProjection(), "toScreen",
				ClassParameter.from(LatLng.class, point));
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same spot, 3 px above the point: a point at (200, 400) is
		// tapped at (200, 397).
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
		// Advances the looper so the tap has taken effect before the caller reads the popup.
		await(() -> true);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** the search drop-down's rows */
	private static List<View> searchRows() {
		// Expects the latest popup to be the search drop-down; each row is built from its adapter.
		ListView list = popup().getContentView().findViewById(R.id.property_list);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** flips the map page over to the house list and waits for its first rows */
	private static ListView openList(MapMassCallActivity map) {
		// imageButton2 flips the page to the list, and one second of looper time lets the flip
		// finish before the list is read.
		map.findViewById(R.id.imageButton2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = map.findViewById(R.id.listview);
		assertTrue(await(() -> list.getVisibility() == View.VISIBLE && rows(list).size() > 0));
		return list;
	}

	/** the house names of the list rows */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// The adapter counts footer views, but they are not houses: with 8 houses and one footer
		// the count is 9, and 8 names are read.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.house_list_item_name));
		}
		return names;
	}

	/** taps a filter and picks an entry of its drop-down */
	private static void pick(MapMassCallActivity map, int filter, String entry) {
		// until the filter lists have arrived a tap only shows a toast
		assertTrue(await(() -> {
			// The tap is repeated on every poll until a popup with imageIndex, the filter
			// drop-down, is showing.
			map.findViewById(filter).performClick();
			return popup() != null && popup().isShowing()
					&& popup().getContentView().findViewById(R.id.imageIndex) != null;
		}));
		ListView choices = popup().getContentView().findViewById(R.id.listview);
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			View row = choices.getAdapter().getView(i, null, choices);
			// Clicks the first row whose text matches; if none matches, the AssertionError names
			// the missing entry.
			if (entry.equals(text(row, R.id.textName))) {
				row.findViewById(R.id.textName).performClick();
				return;
			}
		}
		throw new AssertionError("no " + entry);
	}

	/** the next screen started, e.g. by the main screen for its tab */
	private static Intent next(Activity screen, Class<?> expected) {
		// getNextStartedActivity takes the intent off the queue, so each call reads the next one,
		// and the class-name check fails if a different screen was started first.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static JSONObject api(String action, String... kv) throws Exception {
		// Unlike the helper in DriverJobsTest, this one uses a HashMap, so the fields may come in
		// any order, and it returns only the reply's data object.
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(HttpClientUtils.sendPost(HttpUtils.WEB_HOST, JsonJoint.httpReqDataJoint(action, m)))
				.getJSONObject("data");
	}
}
