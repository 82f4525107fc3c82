/* Part of the STAND-IN backend (see StandIn.java): the app's own server can't be had here. */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The actions of the stand-in backend (see StandIn), one method each, on state kept in memory and
 * seeded from stubs/backend/data.json. Replies follow the app's JsonParse.isSuccess:
 * {"result":1,"errMsg":"","data":{"Result":1,"ResultMsg":"",...payload}}; a refused request has
 * data.Result 0 and the reason in data.ResultMsg; a request that can't be read has result 0.
 * All scalars are JSON strings except the few the app reads as numbers.
 */
final class Actions {

	/** A call nobody accepted is gone after this long, even without CallCarTimeout. */
	private static final long CALL_TTL = 120000;
	private static final String NO_DRIVER = "未找到任何一个司机！";
	private static final String NO_BROKER = "未找到任何一个经纪人！";

	private final JSONObject data;
	private final Xmpp xmpp;
	private final File files;
	private final SecureRandom random = new SecureRandom();
	private long seq;

	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verifiedPhones = new HashSet<String>();
	private final Map<String, JSONObject> buildings = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> labelNames = new LinkedHashMap<String, String>();
	private final List<JSONObject> groups = new ArrayList<JSONObject>();

	private final List<CarCall> carCalls = new ArrayList<CarCall>();
	private final List<BrokerCall> brokerCalls = new ArrayList<BrokerCall>();
	private final List<JSONObject> carOrders = new ArrayList<JSONObject>();
	private final List<JSONObject> trips = new ArrayList<JSONObject>();
	private final List<JSONObject> brokerOrders = new ArrayList<JSONObject>();
	/** customer|broker pairs one of them has deleted */
	private final Set<String> releasedPairs = new HashSet<String>();
	/** broker|customer -> the broker's name for the customer */
	private final Map<String, String> remarkNames = new HashMap<String, String>();
	private final Set<String> fullDrivers = new HashSet<String>();
	/** driver phone -> {Lon, Lat, AreaLine, Time} of the last upload */
	private final Map<String, JSONObject> driverLocations = new HashMap<String, JSONObject>();

	private final List<JSONObject> recommends = new ArrayList<JSONObject>();
	private final List<JSONObject> deals = new ArrayList<JSONObject>();
	private final List<JSONObject> bills = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> bankAccounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> middlemanApplications = new HashMap<String, JSONObject>();
	private final List<JSONObject> pushMessages = new ArrayList<JSONObject>();
	/** KeyIDs (phone_MessageID) of the server messages read */
	private final Set<String> readMessages = new HashSet<String>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final List<JSONObject> smsTransfers = new ArrayList<JSONObject>();
	private JSONObject publishedVersion;
	/** the picture paths handed out that have no stored file: they get a placeholder */
	private final Set<String> pictures = ConcurrentHashMap.newKeySet();

	/** a customer's call to cars or to the brokers of a building */
	private static class Call {
		String callSign, customer;
		long time = System.currentTimeMillis();
		String status = "open"; // open, accepted, cancelled, expired
		String orderId;
		final Set<String> refused = new HashSet<String>();

		boolean open() {
			return status.equals("open") && System.currentTimeMillis() - time < CALL_TTL;
		}
	}

	private static final class CarCall extends Call {
		String lon, lat, city, destinationType, destinationId, destinationName, areaLine;
		final Set<String> notified = new LinkedHashSet<String>();
	}

	private static final class BrokerCall extends Call {
		String buildingId, buildingName, broker;
	}

	/** why a call can no longer be accepted, or null while it is open */
	private JSONObject notAcceptable(Call call) {
		if (call == null) {
			return fail("订单已被取消");
		}
		if (call.status.equals("accepted")) {
			return fail("订单已被抢");
		}
		if (call.status.equals("cancelled")) {
			return fail("订单已被取消");
		}
		if (!call.open()) {
			call.status = "expired";
			return fail("你动作太慢了，响应超时");
		}
		return null;
	}

	Actions(JSONObject data, Xmpp xmpp, File files) {
		this.data = data;
		this.xmpp = xmpp;
		this.files = files;
		collectPictures(data);
		pictures.add(data.getString("defaultHeadUrl"));
		for (JSONObject label : list(data, "labels")) {
			labelNames.put(label.getString("KeyID"), label.getString("LabelName"));
		}
		for (JSONObject b : list(data, "buildings")) {
			buildings.put(b.getString("BuildingID"), b);
		}
		for (JSONObject u : list(data, "users")) {
			users.put(u.getString("TelePhone"), u);
		}
		groups.addAll(list(data, "groups"));
		carOrders.addAll(list(data, "carOrders"));
		brokerOrders.addAll(list(data, "brokerOrders"));
		long now = System.currentTimeMillis();
		for (JSONObject r : list(data, "recommends")) {
			r.put("AddTime", time(now - r.getLongValue("DaysAgo") * 86400000L));
			recommends.add(r);
		}
		deals.addAll(list(data, "deals"));
		bills.addAll(list(data, "bills"));
		for (JSONObject a : list(data, "accounts")) {
			bankAccounts.put(a.getString("TelePhone"), a);
		}
		pushMessages.addAll(list(data, "pushMessages"));
	}

	/** The XMPP account of every user (name = phone, password = UserPassword) and the group rooms. */
	void createXmppAccountsAndRooms() {
		for (JSONObject u : users.values()) {
			xmpp.account(u.getString("TelePhone"), u.getString("UserPassword"));
		}
		for (JSONObject g : groups) {
			xmpp.room(g.getString("EnglishName"));
		}
	}

	boolean isHandedOutPicture(String path) {
		return pictures.contains(path);
	}

	// ---------------------------------------------------------------- replies

	static JSONObject ok(JSONObject payload, String message) {
		JSONObject inner = new JSONObject(true);
		inner.put("Result", 1);
		inner.put("ResultMsg", message == null ? "" : message);
		if (payload != null) {
			inner.putAll(payload);
		}
		return outer(inner);
	}

	static JSONObject ok(JSONObject payload) {
		return ok(payload, "");
	}

	static JSONObject fail(String message) {
		JSONObject inner = new JSONObject(true);
		inner.put("Result", 0);
		inner.put("ResultMsg", message);
		return outer(inner);
	}

	static JSONObject error(String message) {
		JSONObject reply = new JSONObject(true);
		reply.put("result", 0);
		reply.put("errMsg", message);
		return reply;
	}

	private static JSONObject outer(JSONObject inner) {
		JSONObject reply = new JSONObject(true);
		reply.put("result", 1);
		reply.put("errMsg", "");
		reply.put("data", inner);
		return reply;
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static Map<String, String> body(String... keysAndValues) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
		}
		return m;
	}

	// ---------------------------------------------------------------- dispatch

	synchronized JSONObject handle(String action, Map<String, String> d, String token, String version) {
		if (action == null || action.isEmpty()) {
			return error("缺少action");
		}
		switch (action) {
		// 账户
		case "UserLogin": return userLogin(d);
		case "UserRegister": return userRegister(d);
		case "GetRegisterCode": return getRegisterCode(d);
		case "CheckRegisterCode": return checkRegisterCode(d);
		case "FindPassword": return findPassword(d);
		case "GetUserInfo": return getUserInfo(d);
		case "SetUserLocation": return setUserLocation(d);
		case "GetSpreadUrl": return getSpreadUrl(d);
		case "GetMiddlemanInfo": return getMiddlemanInfo(d);
		case "RegisterMiddleman": return registerMiddleman(d);
		case "ModifyPassword": return modifyPassword(d);
		case "ModifyPersonalInfo": return modifyPersonalInfo(d);
		case "UploadHeadPic": return uploadHeadPic(d);
		// 楼盘
		case "GetQueryCondition": return getQueryCondition();
		case "QueryBuildingsByBuildingLabel": return queryBuildingsByBuildingLabel(d);
		case "QueryBuildings": return queryBuildings(d);
		case "QueryBuildingsByFuzzyName": return queryBuildingsByFuzzyName(d);
		case "QueryBuildingsByCoordinate": return queryBuildingsByCoordinate(d);
		case "QueryBuildingsByDistrict": return queryBuildingsByDistrict(d);
		case "GetAllCanton": return getAllCanton(d);
		case "GetCooBuildingsByCity": return getCooBuildingsByCity(d);
		// 叫车、呼叫经纪人
		case "CalloutCar": return calloutCar(d, token);
		case "JudgeCallAccepted": return judgeCallAccepted(d);
		case "CallCarTimeout": return callCarTimeout(d);
		case "CancelCall": return cancelCall(d);
		case "CalloutBroker": return calloutBroker(d, token);
		case "CancelCallBroker": return cancelCallBroker(d);
		// 司机
		case "GetAllEffectiveCall": return getAllEffectiveCall(d, token);
		case "AcceptOrder": return acceptOrder(d);
		case "CancelOrder": return cancelOrder(d);
		case "UploadDriverLocation": return uploadDriverLocation(d);
		case "SetDriverFullStatus": return setDriverFullStatus(d);
		case "GetDriversClosestUser": return getDriversClosestUser(d);
		case "SendSMSTransferUser": return sendSMSTransferUser(d);
		case "AddTripOrder": return addTripOrder(d);
		case "GetAllTripByMainOrderID": return getAllTripByMainOrderID(d);
		case "HandleTripOrder": return handleTripOrder(d);
		case "FinishOrder": return setOrderStatus(d, 2);
		case "PickUpCustom": return setOrderStatus(d, 1);
		case "AbolishOrder": return setOrderStatus(d, 3);
		case "CustomAbolishOrder": return setOrderStatus(d, 4);
		case "ServiceEvaluate": return serviceEvaluate(d);
		case "GetDriverAssessmentList": return getDriverAssessmentList(d);
		// 经纪人
		case "GetAllEffectiveBrokerCall": return getAllEffectiveBrokerCall(d, token);
		case "AcceptBrokerOrder": return acceptBrokerOrder(d);
		case "BrokerRefuseOrder": return brokerRefuseOrder(d);
		case "CustomGetAllBrokers": return relations(d.get("GeneralUserPhone"), true);
		case "BrokerGetAllCustoms": return relations(d.get("BrokerPhone"), false);
		case "GetUserVisitRecord": return getUserVisitRecord(d);
		case "RemarkUserName": return remarkUserName(d);
		case "TakeSeeBrokerOrder": return takeSeeBrokerOrder(d);
		case "ReleaseRelation": return releaseRelation(d);
		case "EvaluateBroker": return evaluateBroker(d);
		// 群组
		case "GetUserGroupsByTelePhone": return getUserGroupsByTelePhone(d);
		case "GetAllMemberInfoByGroupID": return getAllMemberInfoByGroupID(d);
		// 推荐
		case "AddRecommend": return addRecommend(d);
		case "GetRecommendList": return getRecommendList(d);
		case "DelRecommend": return delRecommend(d);
		case "QueryDealBuildingRecords": return queryDealBuildingRecords(d);
		// 账户资金
		case "GetUserAccountInfo": return getUserAccountInfo(d);
		case "BoundBankCard": return boundBankCard(d);
		case "AccountWithdraw": return accountWithdraw(d);
		case "QueryBillRecords": return queryBillRecords(d);
		// 消息、其它
		case "GetPushMessage": return getPushMessage(d, token);
		case "GetMessageDetails": return getMessageDetails(d, token);
		case "Feedback": return feedback(d);
		case "GetActivity": return getActivity();
		case "CheckVersion": return checkVersion(version);
		case "GetSysParams": return getSysParams(d);
		default:
			return error("未知的接口:" + action);
		}
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject userLogin(Map<String, String> d) {
		String name = s(d, "UserName").trim();
		JSONObject u = users.get(name);
		if (u == null) {
			for (JSONObject candidate : users.values()) {
				if (name.equals(candidate.getString("UserName"))) {
					u = candidate;
					break;
				}
			}
		}
		if (u == null) {
			return fail("该用户不存在");
		}
		if (!s(d, "UserPassword").equals(u.getString("UserPassword"))) {
			return fail("密码错误");
		}
		u.put("MachineID", s(d, "MachineID"));
		return ok(obj("UserInfo", userInfo(u), "Token", newToken(u)));
	}

	private JSONObject getRegisterCode(Map<String, String> d) {
		String phone = s(d, "TelePhone").trim();
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		verifiedPhones.remove(phone);
		Backend.log("SMS to " + phone + ": 验证码 " + code);
		return ok(null);
	}

	private JSONObject checkRegisterCode(Map<String, String> d) {
		String phone = s(d, "TelePhone").trim();
		if (users.containsKey(phone)) {
			return fail("该手机号已注册");
		}
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(s(d, "SMSCode").trim())) {
			return fail("验证码错误");
		}
		verifiedPhones.add(phone);
		return ok(null);
	}

	private JSONObject userRegister(Map<String, String> d) {
		String phone = s(d, "TelePhone").trim();
		String password = s(d, "UserPassword");
		if (users.containsKey(phone)) {
			return fail("该手机号已注册");
		}
		if (!verifiedPhones.contains(phone)) {
			return fail("请先验证手机号");
		}
		if (password.length() < 6 || password.length() > 16) {
			return fail("请输入6-16位的密码");
		}
		String name = s(d, "UserName").trim();
		JSONObject u = obj("UserID", String.valueOf(users.size() + 1), "UserType", "0", "TelePhone", phone,
				"UserPassword", password, "UserName", name, "RealName", name, "Email", s(d, "Email"),
				"City", data.getString("defaultCity"), "HeadUrl", data.getString("defaultHeadUrl"),
				"AppType", "1", "DeviceToken", "", "IsMiddleman", "0");
		users.put(phone, u);
		verifiedPhones.remove(phone);
		smsCodes.remove(phone);
		xmpp.account(phone, password);
		return ok(obj("UserInfo", userInfo(u), "Token", newToken(u)));
	}

	private JSONObject findPassword(Map<String, String> d) {
		String phone = s(d, "TelePhone").trim();
		JSONObject u = users.get(phone);
		if (u == null) {
			return fail("该用户不存在");
		}
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(s(d, "SMSCode").trim())) {
			return fail("验证码错误");
		}
		return setPassword(u, s(d, "NewPassword"));
	}

	private JSONObject modifyPassword(Map<String, String> d) {
		JSONObject u = users.get(s(d, "TelePhone"));
		if (u == null) {
			return fail("该用户不存在");
		}
		if (!s(d, "OldPassword").equals(u.getString("UserPassword"))) {
			return fail("原密码错误");
		}
		return setPassword(u, s(d, "NewPassword"));
	}

	/** The login password is also the XMPP password (UserInfo.UserPassword), so both change. */
	private JSONObject setPassword(JSONObject u, String password) {
		if (password.length() < 6 || password.length() > 16) {
			return fail("请输入6-16位的密码");
		}
		u.put("UserPassword", password);
		smsCodes.remove(u.getString("TelePhone"));
		xmpp.account(u.getString("TelePhone"), password);
		return ok(null);
	}

	private JSONObject getUserInfo(Map<String, String> d) {
		JSONObject u = users.get(s(d, "TelePhone"));
		if (u == null) {
			return fail("该用户不存在");
		}
		return ok(obj("UserInfo", userInfo(u)));
	}

	private JSONObject setUserLocation(Map<String, String> d) {
		JSONObject u = users.get(s(d, "TelePhone"));
		if (u == null) {
			return fail("该用户不存在");
		}
		u.put("City", s(d, "City"));
		return ok(null);
	}

	private JSONObject getSpreadUrl(Map<String, String> d) {
		return ok(obj("SpreadUrl", data.getString("spreadUrl") + s(d, "TelePhone")));
	}

	private JSONObject getMiddlemanInfo(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		JSONObject u = users.get(phone);
		if (u == null) {
			return fail("该用户不存在");
		}
		JSONObject app = middlemanApplications.get(phone);
		String status = "1".equals(u.getString("IsMiddleman")) ? "1" : app == null ? "3" : app.getString("AuditStatus");
		JSONObject p = obj("AuditStatus", status);
		for (String k : new String[] { "RealName", "IDCard", "FrontPicUrl", "BackPicUrl", "BusCardPicUrl", "AuditRemark" }) {
			p.put(k, app == null ? "" : str(app, k));
		}
		return ok(p);
	}

	private JSONObject registerMiddleman(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		JSONObject u = users.get(phone);
		if (u == null) {
			return fail("该用户不存在");
		}
		if ("1".equals(u.getString("IsMiddleman"))) {
			return fail("您已经是自由经纪人");
		}
		JSONObject app = obj("TelePhone", phone, "AuditStatus", "0", "AuditRemark", "");
		for (String k : new String[] { "RealName", "IDCard", "FrontPicUrl", "BackPicUrl", "BusCardPicUrl" }) {
			app.put(k, s(d, k));
		}
		middlemanApplications.put(phone, app);
		return ok(null);
	}

	private JSONObject modifyPersonalInfo(Map<String, String> d) {
		JSONObject u = users.get(s(d, "TelePhone"));
		if (u == null) {
			return fail("该用户不存在");
		}
		for (String k : new String[] { "RealName", "UserName", "Email", "City", "CarNo" }) {
			if (d.get(k) != null) {
				u.put(k, d.get(k));
			}
		}
		return ok(null);
	}

	private JSONObject uploadHeadPic(Map<String, String> d) {
		JSONObject u = users.get(s(d, "TelePhone"));
		if (u == null) {
			return fail("该用户不存在");
		}
		if (s(d, "HeadUrl").isEmpty()) {
			return fail("请上传头像");
		}
		u.put("HeadUrl", s(d, "HeadUrl"));
		return ok(null);
	}

	private JSONObject userInfo(JSONObject u) {
		List<String> keys = new ArrayList<String>(List.of("UserID", "UserType", "TelePhone", "UserPassword", "UserName",
				"RealName", "Email", "City", "HeadUrl", "MachineID"));
		switch (str(u, "UserType")) {
		case "1":
			keys.addAll(List.of("CarNo", "AreaLine", "BuildingID"));
			break;
		case "2":
			keys.addAll(List.of("BuildingID", "BuidingName"));
			break;
		default:
			keys.addAll(List.of("AppType", "DeviceToken", "IsMiddleman"));
		}
		JSONObject info = new JSONObject(true);
		for (String k : keys) {
			info.put(k, str(u, k));
		}
		return info;
	}

	private String newToken(JSONObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getString("TelePhone"));
		return token;
	}

	/** The caller: the user of the token, else the phone the request names. */
	private String caller(String token, Map<String, String> d, String key) {
		String phone = token == null ? null : tokens.get(token);
		return phone != null ? phone : s(d, key);
	}

	// ---------------------------------------------------------------- buildings

	private JSONObject getQueryCondition() {
		JSONArray cities = new JSONArray();
		JSONArray districts = new JSONArray();
		for (JSONObject city : list(data, "cities")) {
			cities.add(city.getString("City"));
			JSONArray names = new JSONArray();
			for (JSONObject district : list(city, "Districts")) {
				names.add(district.getString("DistrictName"));
			}
			districts.add(obj("Districts", names));
		}
		JSONArray prices = new JSONArray();
		for (JSONObject price : list(data, "prices")) {
			prices.add(price.getString("Name"));
		}
		JSONArray labels = new JSONArray();
		for (Map.Entry<String, String> label : labelNames.entrySet()) {
			labels.add(obj("KeyID", label.getKey(), "LabelName", label.getValue()));
		}
		return ok(obj("ServeCity", cities, "DistrictList", districts, "BuildingTypeList", data.getJSONArray("buildingTypes"),
				"PriceList", prices, "BuildingLabels", labels));
	}

	private JSONObject queryBuildingsByBuildingLabel(Map<String, String> d) {
		List<JSONObject> found = filterBuildings(inCity(s(d, "City"))
				.and(equalOrBlank("District", s(d, "District")))
				.and(equalOrBlank("PropertyStyle", s(d, "BuildingType")))
				.and(inPriceRange(s(d, "PriceCondition")))
				.and(hasLabel(s(d, "LabelID")))
				.and(commission(s(d, "EnableCommission"))));
		return ok(obj("BuildingInfos", page(found, d)));
	}

	private JSONObject queryBuildings(Map<String, String> d) {
		String text = s(d, "BuildingName").trim();
		JSONArray labels = new JSONArray();
		if (!text.isEmpty()) {
			for (Map.Entry<String, String> label : labelNames.entrySet()) {
				if (label.getValue().contains(text)) {
					labels.add(obj("KeyID", label.getKey(), "LabelName", label.getValue()));
				}
			}
		}
		List<JSONObject> found = filterBuildings(inCity(s(d, "City"))
				.and(b -> b.getString("BuildingName").contains(text))
				.and(hasLabel(s(d, "LabelID")))
				.and(commission(s(d, "EnableCommission"))));
		return ok(obj("BuildingLabels", labels, "BuildingInfos", page(found, d)));
	}

	private JSONObject queryBuildingsByFuzzyName(Map<String, String> d) {
		String text = s(d, "BuildingName").trim();
		List<JSONObject> found = filterBuildings(inCity(s(d, "City")).and(b -> b.getString("BuildingName").contains(text)));
		return ok(obj("BuildingInfos", buildingList(found)));
	}

	private JSONObject queryBuildingsByCoordinate(Map<String, String> d) {
		final double minLon, maxLon, minLat, maxLat;
		try {
			minLon = Double.parseDouble(s(d, "MinLon"));
			maxLon = Double.parseDouble(s(d, "MaxLon"));
			minLat = Double.parseDouble(s(d, "MinLat"));
			maxLat = Double.parseDouble(s(d, "MaxLat"));
		} catch (NumberFormatException e) {
			return fail("坐标错误");
		}
		List<JSONObject> found = filterBuildings(b -> {
			double lon = b.getDoubleValue("Lon");
			double lat = b.getDoubleValue("Lat");
			return lon >= Math.min(minLon, maxLon) && lon <= Math.max(minLon, maxLon)
					&& lat >= Math.min(minLat, maxLat) && lat <= Math.max(minLat, maxLat);
		});
		return ok(obj("BuildingInfos", buildingList(found)));
	}

	private JSONObject queryBuildingsByDistrict(Map<String, String> d) {
		JSONArray list = new JSONArray();
		for (JSONObject b : filterBuildings(inCity(s(d, "City")).and(equalOrBlank("District", s(d, "DistrictName"))))) {
			JSONObject o = new JSONObject(true);
			for (String k : new String[] { "BuildingID", "BuildingPicUrl", "BuildingName", "Address", "District", "AreaLine",
					"Lon", "Lat", "AvgPrice", "PrivilegeInfo" }) {
				o.put(k, str(b, k));
			}
			list.add(o);
		}
		return ok(obj("BuildingInfos", list));
	}

	private JSONObject getAllCanton(Map<String, String> d) {
		JSONObject city = city(s(d, "City"));
		return ok(obj("Cantons", city == null ? new JSONArray() : city.getJSONArray("Districts")));
	}

	private JSONObject getCooBuildingsByCity(Map<String, String> d) {
		JSONArray names = new JSONArray();
		for (JSONObject b : filterBuildings(inCity(s(d, "City")).and(commission("1")))) {
			names.add(b.getString("BuildingName"));
		}
		return ok(obj("CooBuildings", names));
	}

	private JSONObject city(String name) {
		for (JSONObject city : list(data, "cities")) {
			String c = city.getString("City");
			if (!name.isEmpty() && (c.startsWith(name) || name.startsWith(c))) {
				return city;
			}
		}
		return null;
	}

	private Predicate<JSONObject> inCity(String city) {
		return b -> city.isEmpty() || b.getString("City").startsWith(city) || city.startsWith(b.getString("City"));
	}

	private static Predicate<JSONObject> equalOrBlank(String key, String value) {
		return b -> value.isEmpty() || value.equals(b.getString(key));
	}

	private Predicate<JSONObject> inPriceRange(String priceName) {
		for (JSONObject price : list(data, "prices")) {
			if (price.getString("Name").equals(priceName)) {
				double min = price.getDoubleValue("Min");
				double max = price.getDoubleValue("Max");
				return b -> {
					try {
						double avg = Double.parseDouble(b.getString("AvgPrice"));
						return avg >= min && avg < max;
					} catch (NumberFormatException e) {
						return false;
					}
				};
			}
		}
		return b -> true;
	}

	private static Predicate<JSONObject> hasLabel(String labelId) {
		return b -> labelId.isEmpty() || b.getJSONArray("LabelIDs").contains(labelId);
	}

	private static Predicate<JSONObject> commission(String enable) {
		return b -> !"1".equals(enable) || "1".equals(b.getString("EnableCommission"));
	}

	private List<JSONObject> filterBuildings(Predicate<JSONObject> filter) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : buildings.values()) {
			if (filter.test(b)) {
				found.add(b);
			}
		}
		return found;
	}

	private JSONArray page(List<JSONObject> found, Map<String, String> d) {
		int index = Math.max(1, integer(s(d, "PageIndex"), 1));
		int size = Math.max(1, integer(s(d, "PageSize"), 10));
		int from = Math.min(found.size(), (index - 1) * size);
		return buildingList(found.subList(from, Math.min(found.size(), from + size)));
	}

	private JSONArray buildingList(List<JSONObject> found) {
		JSONArray list = new JSONArray();
		for (JSONObject b : found) {
			list.add(building(b));
		}
		return list;
	}

	/** A building as JsonParse.parsePropertyList reads it: every key present. */
	private JSONObject building(JSONObject b) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "BuildingID", "BuildingName", "BuildingPicUrl", "Lat", "Lon", "Sale", "PrivilegeInfo",
				"AvgPrice", "LowestPrice", "HighestPrice", "TotalPrice", "Address", "District", "AreaLine", "PropertyStyle",
				"BuildStyle", "DecorateStatus", "HouseholdNum", "PlotRatio", "GreeningRate", "ParkingSpace", "ProRightYears",
				"Developer", "PropertyCompany", "PropertyFee", "OpeningTime", "BuildingIntroduction", "EnableCommission" }) {
			o.put(k, str(b, k));
		}
		o.put("IsHasBroker", brokersOf(b.getString("BuildingID")).isEmpty() ? 0 : 1);
		JSONArray labels = new JSONArray();
		for (Object id : b.getJSONArray("LabelIDs")) {
			labels.add(labelNames.get(String.valueOf(id)));
		}
		o.put("BuildingLabels", labels);
		o.put("BuildingPicUrlList", b.getJSONArray("BuildingPicUrlList"));
		o.put("Thumbnails", b.getJSONArray("Thumbnails"));
		o.put("Details", b.getJSONArray("Details"));
		o.put("HouseStyles", b.getJSONArray("HouseStyles"));
		o.put("CommissionInfo", b.getJSONObject("CommissionInfo"));
		return o;
	}

	private List<JSONObject> brokersOf(String buildingId) {
		List<JSONObject> brokers = new ArrayList<JSONObject>();
		for (JSONObject u : users.values()) {
			if ("2".equals(u.getString("UserType")) && buildingId != null && buildingId.equals(u.getString("BuildingID"))) {
				brokers.add(u);
			}
		}
		return brokers;
	}

	// ---------------------------------------------------------------- calls (customer)

	private JSONObject calloutCar(Map<String, String> d, String token) {
		String phone = s(d, "TelePhone").isEmpty() ? caller(token, d, "TelePhone") : s(d, "TelePhone");
		JSONObject customer = users.get(phone);
		if (customer == null) {
			return fail("请先登录");
		}
		for (CarCall earlier : carCalls) {
			if (earlier.customer.equals(phone) && earlier.open()) {
				earlier.status = "cancelled";
			}
		}
		CarCall call = new CarCall();
		call.callSign = "C" + System.currentTimeMillis() + (++seq);
		call.customer = phone;
		call.lon = s(d, "Lon");
		call.lat = s(d, "Lat");
		call.city = s(d, "City");
		call.destinationType = s(d, "DestinationType");
		call.destinationId = s(d, "DestinationID");
		call.destinationName = s(d, "DestinationName");
		call.areaLine = s(d, "AreaLine");
		// 通知在线、未满员、在附近或同一线路的司机
		Set<String> online = xmpp.online();
		double radius = data.getDoubleValue("driverRadiusKm");
		for (JSONObject driver : users.values()) {
			String driverPhone = driver.getString("TelePhone");
			if (!"1".equals(driver.getString("UserType")) || !online.contains(driverPhone) || fullDrivers.contains(driverPhone)) {
				continue;
			}
			String line = driverAreaLine(driver);
			double distance = distanceKm(driverLon(driver), driverLat(driver), number(call.lon), number(call.lat));
			if ((!call.areaLine.isEmpty() && call.areaLine.equals(line)) || distance <= radius) {
				call.notified.add(driverPhone);
			}
		}
		carCalls.add(call);
		xmpp.push(call.notified, body("type", "4", "TelePhone", phone, "RealName", name(customer), "HeadUrl",
				str(customer, "HeadUrl"), "Lon", call.lon, "Lat", call.lat, "CallSign", call.callSign, "DestinationType",
				call.destinationType, "DestinationID", call.destinationId, "DestinationName", call.destinationName));
		Backend.log("call " + call.callSign + " sent to drivers " + call.notified);
		return ok(obj("CallSign", call.callSign));
	}

	private JSONObject judgeCallAccepted(Map<String, String> d) {
		String sign = s(d, "CallSign");
		if ("1".equals(s(d, "CallType"))) {
			BrokerCall call = brokerCall(sign);
			if (call == null || !"accepted".equals(call.status)) {
				return fail(NO_BROKER);
			}
			JSONObject broker = users.get(call.broker);
			JSONObject b = buildings.get(call.buildingId);
			return ok(obj("TelePhone", call.broker, "RealName", name(broker), "HeadUrl", str(broker, "HeadUrl"),
					"OrderID", call.orderId, "CarNo", "", "Lon", str(b, "Lon"), "Lat", str(b, "Lat"),
					"BuildingName", call.buildingName));
		}
		CarCall call = carCall(sign);
		if (call == null || !"accepted".equals(call.status)) {
			return fail(NO_DRIVER);
		}
		JSONObject order = carOrder(call.orderId);
		JSONObject driver = users.get(str(order, "DriverPhone"));
		return ok(obj("TelePhone", str(driver, "TelePhone"), "RealName", name(driver), "HeadUrl", str(driver, "HeadUrl"),
				"OrderID", call.orderId, "CarNo", str(driver, "CarNo"), "Lon", String.valueOf(driverLon(driver)),
				"Lat", String.valueOf(driverLat(driver)), "BuildingName", call.destinationName));
	}

	private JSONObject callCarTimeout(Map<String, String> d) {
		String phone = s(d, "GeneralUserPhone");
		for (CarCall call : carCalls) {
			if (call.customer.equals(phone) && call.status.equals("open")) {
				call.status = "expired";
			}
		}
		return ok(null);
	}

	private JSONObject cancelCall(Map<String, String> d) {
		CarCall call = carCall(s(d, "CallSign"));
		if (call == null) {
			return fail("呼叫不存在");
		}
		String tell = "";
		if (call.status.equals("accepted")) {
			JSONObject order = carOrder(call.orderId);
			if (order != null && order.getIntValue("Status") < 2) {
				order.put("Status", 4);
			}
			tell = str(order, "DriverPhone");
		}
		call.status = "cancelled";
		return ok(obj("TelePhone", tell));
	}

	private JSONObject calloutBroker(Map<String, String> d, String token) {
		String phone = s(d, "TelePhone").isEmpty() ? caller(token, d, "TelePhone") : s(d, "TelePhone");
		JSONObject customer = users.get(phone);
		if (customer == null) {
			return fail("请先登录");
		}
		String buildingId = s(d, "BuildingID");
		JSONObject b = buildings.get(buildingId);
		String buildingName = b == null ? s(d, "BuildingName") : b.getString("BuildingName");
		// 已有该楼盘的经纪人: 直接联系
		for (JSONObject order : latestRelations(phone, true)) {
			if (buildingId.equals(order.getString("BuildingID"))) {
				JSONObject broker = users.get(order.getString("BrokerPhone"));
				return ok(obj("CallSign", "", "BrokerPhone", str(broker, "TelePhone"), "HeadUrl", str(broker, "HeadUrl"),
						"RealName", name(broker)));
			}
		}
		List<JSONObject> brokers = brokersOf(buildingId);
		if (brokers.isEmpty()) {
			return fail("该楼盘暂无经纪人");
		}
		for (BrokerCall earlier : brokerCalls) {
			if (earlier.customer.equals(phone) && earlier.open()) {
				earlier.status = "cancelled";
			}
		}
		BrokerCall call = new BrokerCall();
		call.callSign = "B" + System.currentTimeMillis() + (++seq);
		call.customer = phone;
		call.buildingId = buildingId;
		call.buildingName = buildingName;
		brokerCalls.add(call);
		List<String> phones = new ArrayList<String>();
		for (JSONObject broker : brokers) {
			phones.add(broker.getString("TelePhone"));
		}
		xmpp.push(phones, body("type", "11", "TelePhone", phone, "RealName", name(customer), "HeadUrl",
				str(customer, "HeadUrl"), "BuildingID", buildingId, "CallSign", call.callSign));
		return ok(obj("CallSign", call.callSign, "BrokerPhone", "", "HeadUrl", "", "RealName", ""));
	}

	private JSONObject cancelCallBroker(Map<String, String> d) {
		BrokerCall call = brokerCall(s(d, "CallSign"));
		if (call == null) {
			return fail("呼叫不存在");
		}
		String tell = call.status.equals("accepted") ? call.broker : "";
		call.status = "cancelled";
		return ok(obj("TelePhone", tell));
	}

	// ---------------------------------------------------------------- drivers

	private JSONObject getAllEffectiveCall(Map<String, String> d, String token) {
		String driver = caller(token, d, "TelePhone");
		JSONArray list = new JSONArray();
		for (CarCall call : carCalls) {
			if (call.open() && call.notified.contains(driver) && !call.refused.contains(driver)) {
				list.add(0, obj("CallSign", call.callSign, "TelePhone", call.customer)); // newest first
			}
		}
		return ok(obj("EffectiveCalls", list));
	}

	private JSONObject acceptOrder(Map<String, String> d) {
		CarCall call = carCall(s(d, "CallSign"));
		JSONObject refusal = notAcceptable(call);
		if (refusal != null) {
			return refusal;
		}
		String driverPhone = s(d, "DriverPhone");
		JSONObject driver = users.get(driverPhone);
		if (driver == null || !"1".equals(driver.getString("UserType"))) {
			return fail("司机不存在");
		}
		if (number(s(d, "Lon")) != 0 && number(s(d, "Lat")) != 0) {
			driverLocations.put(driverPhone, obj("Lon", s(d, "Lon"), "Lat", s(d, "Lat"), "AreaLine", "", "Time", now()));
		}
		JSONObject order = obj("OrderID", "O" + System.currentTimeMillis() + (++seq), "CallSign", call.callSign,
				"CustomPhone", call.customer, "DriverPhone", driverPhone, "OrderDate", now(), "Status", 0,
				"EvaluateStatus", 0, "EvaluateScore", 0, "EvaluateContent", "",
				"DestinationType", call.destinationType, "DestinationID", call.destinationId,
				"DestinationName", call.destinationName);
		carOrders.add(order);
		call.status = "accepted";
		call.orderId = order.getString("OrderID");
		JSONObject p = obj("OrderID", call.orderId, "BrokerPhone", "");
		if ("1".equals(call.destinationType)) {
			JSONObject broker = introduceBroker(call.customer, buildings.get(call.destinationId));
			if (broker != null) {
				p.put("BrokerPhone", broker.getString("TelePhone"));
				p.put("RealName", name(broker));
				p.put("HeadUrl", str(broker, "HeadUrl"));
				p.put("BuildingName", str(broker, "BuidingName"));
			}
		}
		return ok(p);
	}

	private JSONObject cancelOrder(Map<String, String> d) {
		String customer = s(d, "CustomPhone");
		for (CarCall call : carCalls) {
			if (call.customer.equals(customer) && call.open()) {
				call.refused.add(s(d, "DriverPhone"));
			}
		}
		return ok(null);
	}

	private JSONObject uploadDriverLocation(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		if (!users.containsKey(phone)) {
			return fail("该用户不存在");
		}
		driverLocations.put(phone, obj("Lon", s(d, "Lon"), "Lat", s(d, "Lat"), "AreaLine", s(d, "AreaLine"), "Time", now()));
		return ok(null);
	}

	private JSONObject setDriverFullStatus(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		switch (s(d, "Status")) {
		case "1":
			fullDrivers.add(phone);
			return ok(null);
		case "2":
			fullDrivers.remove(phone);
			return ok(null);
		default:
			return fail("状态错误");
		}
	}

	private JSONObject getDriversClosestUser(Map<String, String> d) {
		final double lon = number(s(d, "Lon"));
		final double lat = number(s(d, "Lat"));
		int count = integer(s(d, "DriverNum"), 5);
		Set<String> online = xmpp.online();
		List<JSONObject> drivers = new ArrayList<JSONObject>();
		for (JSONObject u : users.values()) {
			if ("1".equals(u.getString("UserType")) && online.contains(u.getString("TelePhone"))) {
				drivers.add(u);
			}
		}
		drivers.sort(Comparator.comparingDouble(u -> distanceKm(driverLon(u), driverLat(u), lon, lat)));
		JSONArray list = new JSONArray();
		for (JSONObject u : drivers.subList(0, Math.min(count, drivers.size()))) {
			double ulon = driverLon(u);
			double ulat = driverLat(u);
			list.add(obj("TelePhone", u.getString("TelePhone"), "RealName", name(u), "AreaLine", driverAreaLine(u),
					"Lat", ulat, "Lon", ulon, "Distance", String.format("%.1f", distanceKm(ulon, ulat, lon, lat)),
					"Address", nearestDistrict(ulon, ulat)));
		}
		return ok(obj("DriverLocations", list));
	}

	private JSONObject sendSMSTransferUser(Map<String, String> d) {
		JSONObject record = new JSONObject(true);
		record.putAll(d);
		record.put("Time", now());
		smsTransfers.add(record);
		Backend.log("SMS to " + s(d, "ReceiveTelePhone") + ": " + s(d, "SendRealName") + "师傅向您转交客户"
				+ s(d, "UserRealName") + "(" + s(d, "UserTelePhone") + ")");
		return ok(null);
	}

	private JSONObject addTripOrder(Map<String, String> d) {
		JSONObject order = carOrder(s(d, "MainOrderID"));
		if (order == null) {
			return fail("订单不存在");
		}
		JSONObject b = buildings.get(s(d, "BuildingID"));
		JSONObject trip = obj("TripOrderID", "T" + System.currentTimeMillis() + (++seq), "MainOrderID",
				order.getString("OrderID"), "BuildingID", s(d, "BuildingID"), "BuildingName",
				b == null ? s(d, "BuildingName") : b.getString("BuildingName"), "OrderStatus", 0, "Removed", false);
		trips.add(trip);
		JSONObject p = obj("TripOrderID", trip.getString("TripOrderID"), "BrokerPhone", "");
		JSONObject broker = introduceBroker(order.getString("CustomPhone"), b);
		if (broker != null) {
			p.put("BrokerPhone", broker.getString("TelePhone"));
			p.put("RealName", name(broker));
			p.put("HeadUrl", str(broker, "HeadUrl"));
		}
		return ok(p);
	}

	private JSONObject getAllTripByMainOrderID(Map<String, String> d) {
		String main = s(d, "MainOrderID");
		JSONArray list = new JSONArray();
		for (JSONObject trip : trips) {
			if (main.equals(trip.getString("MainOrderID")) && !trip.getBooleanValue("Removed")) {
				list.add(obj("TripOrderID", trip.getString("TripOrderID"), "BuildingName", trip.getString("BuildingName"),
						"OrderStatus", trip.getIntValue("OrderStatus")));
			}
		}
		return ok(obj("TripOrders", list));
	}

	private JSONObject handleTripOrder(Map<String, String> d) {
		for (JSONObject trip : trips) {
			if (trip.getString("TripOrderID").equals(s(d, "TripOrderID")) && !trip.getBooleanValue("Removed")) {
				if ("1".equals(s(d, "HandleType"))) {
					trip.put("OrderStatus", 1);
				} else if ("2".equals(s(d, "HandleType"))) {
					trip.put("Removed", true);
				} else {
					return fail("处理类型错误");
				}
				return ok(null);
			}
		}
		return fail("行程不存在");
	}

	/** 1 picked up, 2 finished (can be rated), 3 cancelled by the driver, 4 cancelled by the customer. */
	private JSONObject setOrderStatus(Map<String, String> d, int status) {
		JSONObject order = carOrder(s(d, "OrderID"));
		if (order == null) {
			return fail("订单不存在");
		}
		if (order.getIntValue("Status") >= 2) {
			return fail(order.getIntValue("Status") == 2 ? "订单已结束" : "订单已取消");
		}
		order.put("Status", status);
		if (d.get("LoadPosition") != null) {
			order.put("LoadPosition", s(d, "LoadPosition"));
		}
		order.put(status == 1 ? "PickUpTime" : "EndTime", now());
		return ok(null);
	}

	private JSONObject serviceEvaluate(Map<String, String> d) {
		JSONObject order = carOrder(s(d, "OrderID"));
		if (order == null) {
			return fail("订单不存在");
		}
		return evaluate(order, d);
	}

	private JSONObject evaluate(JSONObject order, Map<String, String> d) {
		if (order.getIntValue("EvaluateStatus") != 0) {
			return fail("该订单已评价");
		}
		double score = number(s(d, "EvaluateScore"));
		if (score <= 0 || score > 5) {
			return fail("请选择评分");
		}
		order.put("EvaluateStatus", 1);
		order.put("EvaluateScore", score);
		order.put("EvaluateContent", s(d, "EvaluateContent"));
		return ok(null);
	}

	private JSONObject getDriverAssessmentList(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		JSONArray list = new JSONArray();
		List<JSONObject> orders = new ArrayList<JSONObject>(carOrders);
		Collections.reverse(orders);
		for (JSONObject order : orders) {
			if (phone.equals(order.getString("CustomPhone")) && order.getIntValue("Status") == 2) {
				JSONObject driver = users.get(order.getString("DriverPhone"));
				list.add(obj("OrderID", order.getString("OrderID"), "OrderDate", order.getString("OrderDate"),
						"DriverName", name(driver), "CarNo", str(driver, "CarNo"),
						"EvaluateScore", order.getDoubleValue("EvaluateScore"), "EvaluateStatus", order.getIntValue("EvaluateStatus"),
						"EvaluateContent", str(order, "EvaluateContent"), "HeadUrl", str(driver, "HeadUrl")));
			}
		}
		return ok(obj("Assessments", list));
	}

	private double driverLon(JSONObject driver) {
		JSONObject loc = driverLocations.get(driver.getString("TelePhone"));
		return number(loc != null ? loc.getString("Lon") : str(driver, "Lon"));
	}

	private double driverLat(JSONObject driver) {
		JSONObject loc = driverLocations.get(driver.getString("TelePhone"));
		return number(loc != null ? loc.getString("Lat") : str(driver, "Lat"));
	}

	private String driverAreaLine(JSONObject driver) {
		JSONObject loc = driverLocations.get(driver.getString("TelePhone"));
		return loc != null && !str(loc, "AreaLine").isEmpty() ? loc.getString("AreaLine") : str(driver, "AreaLine");
	}

	private String nearestDistrict(double lon, double lat) {
		String best = "";
		double bestDistance = Double.MAX_VALUE;
		for (JSONObject city : list(data, "cities")) {
			for (JSONObject district : list(city, "Districts")) {
				double distance = distanceKm(lon, lat, district.getDoubleValue("Lon"), district.getDoubleValue("Lat"));
				if (distance < bestDistance) {
					bestDistance = distance;
					best = city.getString("City") + district.getString("DistrictName");
				}
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- brokers

	private JSONObject getAllEffectiveBrokerCall(Map<String, String> d, String token) {
		String broker = token == null ? null : tokens.get(token);
		String buildingId = s(d, "BuildingID");
		JSONArray list = new JSONArray();
		for (BrokerCall call : brokerCalls) {
			if (call.open() && call.buildingId.equals(buildingId) && (broker == null || !call.refused.contains(broker))) {
				list.add(0, obj("CallSign", call.callSign, "TelePhone", call.customer)); // newest first
			}
		}
		return ok(obj("EffectiveCalls", list));
	}

	private JSONObject acceptBrokerOrder(Map<String, String> d) {
		BrokerCall call = brokerCall(s(d, "CallSign"));
		JSONObject refusal = notAcceptable(call);
		if (refusal != null) {
			return refusal;
		}
		JSONObject broker = users.get(s(d, "BrokerPhone"));
		if (broker == null || !"2".equals(broker.getString("UserType"))) {
			return fail("经纪人不存在");
		}
		JSONObject order = newBrokerOrder(call.customer, broker);
		call.status = "accepted";
		call.broker = broker.getString("TelePhone");
		call.orderId = order.getString("OrderID");
		// the trip of the customer's current car order to this building, if there is one
		String tripId = "";
		for (JSONObject carOrder : carOrders) {
			if (carOrder.getString("CustomPhone").equals(call.customer) && carOrder.getIntValue("Status") < 2) {
				for (JSONObject trip : trips) {
					if (trip.getString("MainOrderID").equals(carOrder.getString("OrderID"))
							&& trip.getString("BuildingID").equals(call.buildingId) && !trip.getBooleanValue("Removed")) {
						tripId = trip.getString("TripOrderID");
					}
				}
			}
		}
		return ok(obj("OrderID", call.orderId, "TripOrderID", tripId));
	}

	private JSONObject brokerRefuseOrder(Map<String, String> d) {
		String customer = s(d, "CustomPhone");
		for (BrokerCall call : brokerCalls) {
			if (call.customer.equals(customer) && call.open()) {
				call.refused.add(s(d, "BrokerPhone"));
			}
		}
		return ok(null);
	}

	/** The customer's brokers (or the broker's customers): the latest order of each pair not deleted. */
	private JSONObject relations(String phone, boolean asCustomer) {
		JSONArray list = new JSONArray();
		for (JSONObject order : latestRelations(phone == null ? "" : phone, asCustomer)) {
			list.add(brokerOrder(order));
		}
		return ok(obj("BrokerOrders", list));
	}

	private List<JSONObject> latestRelations(String phone, boolean asCustomer) {
		Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
		for (JSONObject order : brokerOrders) {
			String customer = order.getString("GeneralUserPhone");
			String broker = order.getString("BrokerPhone");
			if ((asCustomer ? customer : broker).equals(phone) && !releasedPairs.contains(customer + "|" + broker)) {
				latest.remove(customer + "|" + broker);
				latest.put(customer + "|" + broker, order);
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>(latest.values());
		Collections.reverse(list);
		return list;
	}

	private JSONObject getUserVisitRecord(Map<String, String> d) {
		String customer = s(d, "GeneralUserPhone");
		String buildingId = s(d, "BuildingID");
		JSONArray list = new JSONArray();
		List<JSONObject> orders = new ArrayList<JSONObject>(brokerOrders);
		Collections.reverse(orders);
		for (JSONObject order : orders) {
			if (customer.equals(order.getString("GeneralUserPhone"))
					&& (buildingId.isEmpty() || buildingId.equals(order.getString("BuildingID")))) {
				list.add(brokerOrder(order));
			}
		}
		return ok(obj("BrokerOrders", list));
	}

	private JSONObject remarkUserName(Map<String, String> d) {
		remarkNames.put(s(d, "BrokerPhone") + "|" + s(d, "GeneralUserPhone"), s(d, "RemarkName"));
		return ok(null);
	}

	private JSONObject takeSeeBrokerOrder(Map<String, String> d) {
		JSONObject order = brokerOrderById(s(d, "OrderID"));
		if (order == null) {
			return fail("订单不存在");
		}
		order.put("OrderStatus", 1);
		return ok(null);
	}

	private JSONObject releaseRelation(Map<String, String> d) {
		releasedPairs.add(s(d, "GeneralUserPhone") + "|" + s(d, "BrokerPhone"));
		return ok(null);
	}

	private JSONObject evaluateBroker(Map<String, String> d) {
		JSONObject order = brokerOrderById(s(d, "OrderID"));
		if (order == null) {
			return fail("订单不存在");
		}
		return evaluate(order, d);
	}

	/**
	 * The broker a driver's trip to a building brings the customer to: the one the customer already
	 * has there, else one of the building's (online first). The visit is recorded.
	 */
	private JSONObject introduceBroker(String customer, JSONObject building) {
		if (building == null) {
			return null;
		}
		String buildingId = building.getString("BuildingID");
		JSONObject broker = null;
		for (JSONObject order : latestRelations(customer, true)) {
			if (buildingId.equals(order.getString("BuildingID"))) {
				broker = users.get(order.getString("BrokerPhone"));
				break;
			}
		}
		if (broker == null) {
			List<JSONObject> brokers = brokersOf(buildingId);
			if (brokers.isEmpty()) {
				return null;
			}
			Set<String> online = xmpp.online();
			broker = brokers.get(0);
			for (JSONObject candidate : brokers) {
				if (online.contains(candidate.getString("TelePhone"))) {
					broker = candidate;
					break;
				}
			}
		}
		newBrokerOrder(customer, broker);
		return broker;
	}

	private JSONObject newBrokerOrder(String customer, JSONObject broker) {
		String brokerPhone = broker.getString("TelePhone");
		JSONObject order = obj("OrderID", "BO" + System.currentTimeMillis() + (++seq), "GeneralUserPhone", customer,
				"BrokerPhone", brokerPhone, "BuildingID", str(broker, "BuildingID"), "OrderStatus", 0,
				"OrderTime", now(), "EvaluateStatus", 0, "EvaluateScore", 0, "EvaluateContent", "");
		brokerOrders.add(order);
		releasedPairs.remove(customer + "|" + brokerPhone);
		return order;
	}

	private JSONObject brokerOrder(JSONObject order) {
		JSONObject customer = users.get(order.getString("GeneralUserPhone"));
		JSONObject broker = users.get(order.getString("BrokerPhone"));
		JSONObject b = buildings.get(order.getString("BuildingID"));
		String customerPhone = order.getString("GeneralUserPhone");
		return obj("BrokerHeadUrl", str(broker, "HeadUrl"), "BrokerPhone", order.getString("BrokerPhone"),
				"BrokerRealName", broker == null ? order.getString("BrokerPhone") : name(broker),
				"BuildingID", order.getString("BuildingID"), "BuildingName", b == null ? str(broker, "BuidingName") : b.getString("BuildingName"),
				"EvaluateStatus", order.getIntValue("EvaluateStatus"),
				"GeneralHeadUrl", customer == null ? data.getString("defaultHeadUrl") : str(customer, "HeadUrl"),
				"GeneralRealName", customer == null ? customerPhone : name(customer),
				"GeneralRemarkName", remarkNames.getOrDefault(order.getString("BrokerPhone") + "|" + customerPhone, ""),
				"GeneralUserPhone", customerPhone, "OrderID", order.getString("OrderID"),
				"OrderStatus", order.getIntValue("OrderStatus"), "OrderTime", order.getString("OrderTime"));
	}

	// ---------------------------------------------------------------- groups

	private JSONObject getUserGroupsByTelePhone(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		JSONArray list = new JSONArray();
		for (JSONObject g : groups) {
			if (g.getJSONArray("Members").contains(phone)) {
				list.add(obj("EnglishName", g.getString("EnglishName"), "ChineseName", g.getString("ChineseName"),
						"KeyID", g.getString("KeyID"), "ShortName", g.getString("ShortName")));
			}
		}
		return ok(obj("GroupMembers", list));
	}

	private JSONObject getAllMemberInfoByGroupID(Map<String, String> d) {
		JSONObject g = group(s(d, "GroupEnglishName"));
		if (g == null) {
			return fail("群组不存在");
		}
		Set<String> online = xmpp.online();
		JSONArray list = new JSONArray();
		for (Object member : g.getJSONArray("Members")) {
			JSONObject u = users.get(String.valueOf(member));
			if (u != null) {
				list.add(obj("HeadUrl", str(u, "HeadUrl"), "RealName", name(u), "IsOnline",
						online.contains(u.getString("TelePhone")) ? 1 : 0, "TelePhone", u.getString("TelePhone"),
						"UserType", integer(str(u, "UserType"), 0)));
			}
		}
		return ok(obj("GroupMembers", list));
	}

	private JSONObject group(String englishName) {
		for (JSONObject g : groups) {
			if (g.getString("EnglishName").equals(englishName)) {
				return g;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- recommendations

	private JSONObject addRecommend(Map<String, String> d) {
		String referrer = s(d, "ReferrerTelePhone");
		JSONObject agent = users.get(referrer);
		if (agent == null || !"1".equals(agent.getString("IsMiddleman"))) {
			return fail("您还不是自由经纪人");
		}
		String phone = s(d, "UserTelePhone").trim();
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		for (JSONObject r : recommends) {
			if (r.getString("UserTelePhone").equals(phone) && recommendValid(r)) {
				return fail(r.getString("ReferrerTelePhone").equals(referrer) ? "您已经推荐了此用户" : "该客户已被其他经纪人带看");
			}
		}
		recommends.add(obj("KeyID", String.valueOf(System.currentTimeMillis()) + (++seq), "ReferrerTelePhone", referrer,
				"UserTelePhone", phone, "RealName", s(d, "RealName"), "Remarks", s(d, "Remarks"), "City", s(d, "City"),
				"AddTime", now()));
		return ok(null);
	}

	private JSONObject getRecommendList(Map<String, String> d) {
		String referrer = s(d, "ReferrerTelePhone");
		List<JSONObject> valid = new ArrayList<JSONObject>();
		List<JSONObject> invalid = new ArrayList<JSONObject>();
		for (int i = recommends.size() - 1; i >= 0; i--) {
			JSONObject r = recommends.get(i);
			if (r.getString("ReferrerTelePhone").equals(referrer)) {
				(recommendValid(r) ? valid : invalid).add(r);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject r : valid) {
			list.add(recommend(r, 1));
		}
		for (JSONObject r : invalid) {
			list.add(recommend(r, 0));
		}
		return ok(obj("RecommendList", list));
	}

	private static JSONObject recommend(JSONObject r, int status) {
		return obj("KeyID", r.getString("KeyID"), "AddTime", r.getString("AddTime"), "RealName", r.getString("RealName"),
				"Remarks", r.getString("Remarks"), "UserTelePhone", r.getString("UserTelePhone"), "Status", status);
	}

	/** Valid while younger than recommendValidDays. */
	private boolean recommendValid(JSONObject r) {
		try {
			long added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.getString("AddTime")).getTime();
			return System.currentTimeMillis() - added < data.getLongValue("recommendValidDays") * 86400000L;
		} catch (Exception e) {
			return false;
		}
	}

	private JSONObject delRecommend(Map<String, String> d) {
		for (JSONObject r : recommends) {
			if (r.getString("KeyID").equals(s(d, "KeyID"))) {
				recommends.remove(r);
				return ok(null);
			}
		}
		return fail("记录不存在");
	}

	private JSONObject queryDealBuildingRecords(Map<String, String> d) {
		JSONArray list = new JSONArray();
		for (JSONObject deal : deals) {
			if (deal.getString("ReferrerTelePhone").equals(s(d, "ReferrerTelePhone"))
					&& deal.getString("UserTelePhone").equals(s(d, "UserTelePhone"))) {
				list.add(obj("BuildingName", deal.getString("BuildingName"), "Commission", deal.getString("Commission"),
						"DealTime", deal.getString("DealTime")));
			}
		}
		return ok(obj("DealBuildingRecords", list));
	}

	// ---------------------------------------------------------------- money

	private JSONObject getUserAccountInfo(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		JSONObject account = bankAccounts.get(phone);
		return ok(obj("Cardholder", str(account, "Cardholder"), "BoundBank", str(account, "BoundBank"),
				"BankCardNo", str(account, "BankCardNo"), "AccountBalance", String.format("%.2f", balance(phone))));
	}

	/** Commissions paid in, less the withdrawals not refused (TradeType 1/2, BillStatus 0 review, 1 done, 2 refused). */
	private double balance(String phone) {
		double balance = 0;
		for (JSONObject bill : bills) {
			if (bill.getString("TelePhone").equals(phone)) {
				double money = number(bill.getString("BillMoney"));
				if ("1".equals(bill.getString("TradeType")) && "1".equals(bill.getString("BillStatus"))) {
					balance += money;
				} else if ("2".equals(bill.getString("TradeType")) && !"2".equals(bill.getString("BillStatus"))) {
					balance -= money;
				}
			}
		}
		return balance;
	}

	private JSONObject boundBankCard(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		if (!users.containsKey(phone)) {
			return fail("该用户不存在");
		}
		if (!s(d, "BankCardNo").matches("\\d{16,19}")) {
			return fail("请输入正确的银行卡号");
		}
		bankAccounts.put(phone, obj("TelePhone", phone, "Cardholder", s(d, "Cardholder"), "BoundBank", s(d, "BoundBank"),
				"BankCardNo", s(d, "BankCardNo")));
		return ok(null);
	}

	private JSONObject accountWithdraw(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		if (bankAccounts.get(phone) == null) {
			return fail("请先绑定银行卡");
		}
		double money = number(s(d, "BillMoney"));
		if (money <= 0) {
			return fail("请输入提现金额");
		}
		if (money > balance(phone) + 1e-9) {
			return fail("余额不足");
		}
		bills.add(obj("KeyID", String.valueOf(System.currentTimeMillis()) + (++seq), "TelePhone", phone,
				"BillMoney", String.format("%.2f", money), "TradeType", "2", "BillStatus", "0", "AuditRemark", "",
				"BuildingID", "", "BuildingName", "", "AddTime", now()));
		return ok(null);
	}

	private JSONObject queryBillRecords(Map<String, String> d) {
		String phone = s(d, "TelePhone");
		JSONArray list = new JSONArray();
		for (int i = bills.size() - 1; i >= 0; i--) {
			JSONObject bill = bills.get(i);
			if (bill.getString("TelePhone").equals(phone)) {
				JSONObject o = new JSONObject(true);
				for (String k : new String[] { "KeyID", "BillMoney", "TradeType", "BillStatus", "AuditRemark", "BuildingID",
						"BuildingName", "AddTime" }) {
					o.put(k, str(bill, k));
				}
				list.add(o);
			}
		}
		return ok(obj("AccountBillRecords", list));
	}

	// ---------------------------------------------------------------- messages, misc

	private JSONObject getPushMessage(Map<String, String> d, String token) {
		String phone = s(d, "TelePhone").isEmpty() ? caller(token, d, "TelePhone") : s(d, "TelePhone");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = pushMessages.size() - 1; i >= 0; i--) {
			JSONObject m = pushMessages.get(i);
			if (str(m, "TelePhone").isEmpty() || str(m, "TelePhone").equals(phone)) {
				mine.add(m);
			}
		}
		int index = Math.max(1, integer(s(d, "PageIndex"), 1));
		int size = Math.max(1, integer(s(d, "PageSize"), 10));
		int from = Math.min(mine.size(), (index - 1) * size);
		JSONArray list = new JSONArray();
		for (JSONObject m : mine.subList(from, Math.min(mine.size(), from + size))) {
			String keyId = phone + "_" + m.getString("MessageID");
			list.add(obj("KeyID", keyId, "MessageID", m.getString("MessageID"), "Title", m.getString("Title"),
					"TelePhone", phone, "PushTime", m.getString("PushTime"), "Status", readMessages.contains(keyId) ? 1 : 0,
					"IsDelete", 0));
		}
		return ok(obj("Count", mine.size(), "MessageInfos", list));
	}

	private JSONObject getMessageDetails(Map<String, String> d, String token) {
		for (JSONObject m : pushMessages) {
			if (m.getString("MessageID").equals(s(d, "MessageID"))) {
				String keyId = s(d, "KeyID");
				if (keyId.isEmpty() && token != null && tokens.containsKey(token)) {
					keyId = tokens.get(token) + "_" + m.getString("MessageID");
				}
				readMessages.add(keyId);
				return ok(obj("Content", m.getString("Content")));
			}
		}
		return fail("消息不存在");
	}

	private JSONObject feedback(Map<String, String> d) {
		if (s(d, "Content").trim().isEmpty()) {
			return fail("请输入反馈内容");
		}
		feedbacks.add(obj("TelePhone", s(d, "TelePhone"), "RealName", s(d, "RealName"), "UserType", s(d, "UserType"),
				"Content", s(d, "Content"), "Time", now()));
		return ok(null);
	}

	private JSONObject getActivity() {
		JSONObject activity = data.getJSONObject("activity");
		if (activity == null) {
			return fail("");
		}
		return ok(obj("ShowTime", activity.getIntValue("ShowTime"), "KeyID", activity.getString("KeyID"),
				"ActivityName", activity.getString("ActivityName"), "Pics", activity.getJSONArray("Pics")));
	}

	/** No new version unless one was published (admin PublishVersion): the client's own version. */
	private JSONObject checkVersion(String clientVersion) {
		if (publishedVersion != null) {
			return ok(publishedVersion);
		}
		int version = integer(clientVersion == null ? "" : clientVersion, 0);
		return ok(obj("NewVersion", version, "MinVersion", version, "NewModifyContent", "", "DownVersionUrl", "",
				"AddTime", "", "VersionSize", "", "VersionName", ""));
	}

	private JSONObject getSysParams(Map<String, String> d) {
		String value = data.getJSONObject("sysParams").getString(s(d, "Key"));
		if (value == null) {
			return fail("参数不存在");
		}
		return ok(obj("Value", value));
	}

	// ---------------------------------------------------------------- admin (POST /StandIn/<Action>)

	/**
	 * What no app action causes:
	 * SmsCode {TelePhone} gives the last code sent;
	 * AuditMiddleman {TelePhone, AuditStatus "1"|"2", AuditRemark} decides an agent application (push 19 on "1");
	 * AddPushMessage {Title, Content, TelePhone ("" = everyone)} creates a server message (push 18);
	 * PublishVersion {NewVersion, MinVersion, VersionName, NewModifyContent, VersionSize} (push 20);
	 * AddGroupMember {GroupEnglishName, TelePhone} (the group admin adds a member; no push);
	 * RemoveGroupMember {GroupEnglishName, TelePhone} (push 21);
	 * Dispatch {TelePhone, DestinationID, DestinationName} sends a dispatcher's trip (type 14);
	 * AddDeal {ReferrerTelePhone, UserTelePhone, BuildingID, Commission} records a deal and its commission.
	 */
	synchronized JSONObject admin(String action, Map<String, String> d) {
		switch (action) {
		case "SmsCode": {
			String code = smsCodes.get(s(d, "TelePhone"));
			return code == null ? fail("没有发送过验证码") : ok(obj("SMSCode", code));
		}
		case "AuditMiddleman": {
			String phone = s(d, "TelePhone");
			JSONObject app = middlemanApplications.get(phone);
			JSONObject u = users.get(phone);
			if (app == null || u == null) {
				return fail("没有该用户的申请");
			}
			if ("1".equals(s(d, "AuditStatus"))) {
				app.put("AuditStatus", "1");
				u.put("IsMiddleman", "1");
				xmpp.push(phone, body("type", "19"));
			} else if ("2".equals(s(d, "AuditStatus"))) {
				app.put("AuditStatus", "2");
				app.put("AuditRemark", s(d, "AuditRemark"));
			} else {
				return fail("AuditStatus 为 1 或 2");
			}
			return ok(null);
		}
		case "AddPushMessage": {
			if (s(d, "Title").isEmpty()) {
				return fail("缺少Title");
			}
			String id = String.valueOf(pushMessages.size() + 1);
			pushMessages.add(obj("MessageID", id, "Title", s(d, "Title"), "Content", s(d, "Content"),
					"TelePhone", s(d, "TelePhone"), "PushTime", now()));
			List<String> to = new ArrayList<String>();
			for (JSONObject u : users.values()) {
				if (!"2".equals(u.getString("UserType"))
						&& (s(d, "TelePhone").isEmpty() || s(d, "TelePhone").equals(u.getString("TelePhone")))) {
					to.add(u.getString("TelePhone"));
				}
			}
			xmpp.push(to, body("type", "18", "Title", s(d, "Title")));
			return ok(obj("MessageID", id));
		}
		case "PublishVersion": {
			String name = s(d, "VersionName").isEmpty() ? s(d, "NewVersion") : s(d, "VersionName");
			String apk = "download/sixteenhours-" + name.replaceAll("[^A-Za-z0-9._-]", "") + ".apk";
			try {
				File file = new File(files, apk);
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), ("placeholder package " + name + " of the stand-in backend\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				return fail(e.getMessage());
			}
			publishedVersion = obj("NewVersion", integer(s(d, "NewVersion"), 0), "MinVersion", integer(s(d, "MinVersion"), 0),
					"NewModifyContent", s(d, "NewModifyContent"), "DownVersionUrl", data.getString("downloadUrl") + apk.substring("download/".length()),
					"AddTime", now(), "VersionSize", s(d, "VersionSize"), "VersionName", name);
			xmpp.push(new ArrayList<String>(users.keySet()), body("type", "20"));
			return ok(publishedVersion);
		}
		case "RemoveGroupMember": {
			JSONObject g = group(s(d, "GroupEnglishName"));
			if (g == null || !g.getJSONArray("Members").remove(s(d, "TelePhone"))) {
				return fail("不是该群成员");
			}
			xmpp.push(s(d, "TelePhone"), body("type", "21", "GroupEnglishName", g.getString("EnglishName")));
			return ok(null);
		}
		case "AddGroupMember": {
			JSONObject g = group(s(d, "GroupEnglishName"));
			if (g == null || !users.containsKey(s(d, "TelePhone"))) {
				return fail("群组或用户不存在");
			}
			if (!g.getJSONArray("Members").contains(s(d, "TelePhone"))) {
				g.getJSONArray("Members").add(s(d, "TelePhone"));
			}
			return ok(null);
		}
		case "Dispatch": {
			if (!users.containsKey(s(d, "TelePhone"))) {
				return fail("该用户不存在");
			}
			xmpp.dispatch(s(d, "TelePhone"), body("type", "14", "DestinationID", s(d, "DestinationID"),
					"DestinationName", s(d, "DestinationName")));
			return ok(null);
		}
		case "AddDeal": {
			JSONObject b = buildings.get(s(d, "BuildingID"));
			if (b == null || !users.containsKey(s(d, "ReferrerTelePhone"))) {
				return fail("楼盘或推荐人不存在");
			}
			String money = String.format("%.2f", number(s(d, "Commission")));
			deals.add(obj("ReferrerTelePhone", s(d, "ReferrerTelePhone"), "UserTelePhone", s(d, "UserTelePhone"),
					"BuildingID", b.getString("BuildingID"), "BuildingName", b.getString("BuildingName"),
					"Commission", money, "DealTime", now()));
			bills.add(obj("KeyID", String.valueOf(System.currentTimeMillis()) + (++seq), "TelePhone", s(d, "ReferrerTelePhone"),
					"BillMoney", money, "TradeType", "1", "BillStatus", "1", "AuditRemark", "",
					"BuildingID", b.getString("BuildingID"), "BuildingName", b.getString("BuildingName"), "AddTime", now()));
			return ok(null);
		}
		default:
			return error("未知的管理接口:" + action);
		}
	}

	// ---------------------------------------------------------------- helpers

	private CarCall carCall(String sign) {
		for (CarCall call : carCalls) {
			if (call.callSign.equals(sign)) {
				return call;
			}
		}
		return null;
	}

	private BrokerCall brokerCall(String sign) {
		for (BrokerCall call : brokerCalls) {
			if (call.callSign.equals(sign)) {
				return call;
			}
		}
		return null;
	}

	private JSONObject carOrder(String id) {
		for (JSONObject order : carOrders) {
			if (order.getString("OrderID").equals(id)) {
				return order;
			}
		}
		return null;
	}

	private JSONObject brokerOrderById(String id) {
		for (JSONObject order : brokerOrders) {
			if (order.getString("OrderID").equals(id)) {
				return order;
			}
		}
		return null;
	}

	private void collectPictures(Object node) {
		if (node instanceof JSONObject) {
			for (Object value : ((JSONObject) node).values()) {
				collectPictures(value);
			}
		} else if (node instanceof JSONArray) {
			for (Object value : (JSONArray) node) {
				collectPictures(value);
			}
		} else if (node instanceof String && ((String) node).startsWith("/upload/")) {
			pictures.add((String) node);
		}
	}

	private static List<JSONObject> list(JSONObject parent, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = parent.getJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				list.add(array.getJSONObject(i));
			}
		}
		return list;
	}

	private static String s(Map<String, String> d, String key) {
		String value = d.get(key);
		return value == null ? "" : value;
	}

	private static String str(JSONObject o, String key) {
		if (o == null) {
			return "";
		}
		String value = o.getString(key);
		return value == null ? "" : value;
	}

	private static String name(JSONObject u) {
		if (u == null) {
			return "";
		}
		String name = str(u, "RealName");
		return name.isEmpty() ? u.getString("TelePhone") : name;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int integer(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static String now() {
		return time(System.currentTimeMillis());
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static double distanceKm(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
