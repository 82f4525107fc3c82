/*
 * Test helpers that create server-side state for the "Me" tests by sending the same app actions
 * another party in a job would send. send turns key/value pairs into a request to the app host and
 * returns the reply's "data" object; admin posts raw JSON to operator actions on a second host.
 * newCustomer, finishedRide, brokerRelation and newAgent chain these calls in the order the server
 * needs, and each passes earlier replies (SMS code, CallSign, OrderID) into later calls. Any
 * failed call becomes an AssertionError named after the action.
 */
package com.netease.sixteenhours.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.json.JsonJoint;

import java.util.HashMap;
import java.util.Map;

/** Sets up fresh state for the "Me" job tests by the requests the other side of a job sends. */
final class MeFixture {

	private MeFixture() {
	}

	/** Sends one app action and returns the reply's data object. */
	static JSONObject send(String action, String... keyValues) {
		// keyValues alternate key, value, key, value, so ("TelePhone", "15…", "SMSCode", "1234")
		// gives two entries; the loop steps by two and expects an even count.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		try {
			// The action and map go through JsonJoint into one POST body; only the reply's "data"
			// object is returned, so callers read fields such as CallSign or OrderID directly from
			// it.
			return JSON.parseObject(HttpClientUtils.sendPost(HttpUtils.WEB_HOST, JsonJoint.httpReqDataJoint(action, map)))
					.getJSONObject("data");
		} catch (Exception e) {
			// Network and parse errors are rethrown as AssertionError carrying the action name, so
			// a fixture failure fails the test and shows which request broke.
			throw new AssertionError(action, e);
		}
	}

	/** Calls one of the stand-in's operator actions (what no app screen causes). */
	static JSONObject admin(String action, String json) {
		try {
			// Unlike send, the body is caller-built JSON and the action is appended to the path of
			// a different host, so these calls bypass JsonJoint.
			return JSON.parseObject(HttpClientUtils.sendPost("http://service.app.example:9527/StandIn/" + action, json))
					.getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(action, e);
		}
	}

	/** Registers a new customer with password 123456 and returns the phone number. */
	static String newCustomer(String name) {
		// An 11-digit number unique per run: a nanoTime of 12345678901234 gives 12345678901234 %
		// 1000000000 = 678901234, so the phone is "15678901234"; %09d zero-pads small remainders
		// such as 42 to "000000042".
		String phone = "15" + String.format("%09d", System.nanoTime() % 1000000000L);
		// The code must be requested before the operator SmsCode action can return it, and it must
		// be checked before UserRegister is sent.
		send("GetRegisterCode", "TelePhone", phone);
		String code = admin("SmsCode", "{\"TelePhone\":\"" + phone + "\"}").getString("SMSCode");
		send("CheckRegisterCode", "TelePhone", phone, "SMSCode", code);
		send("UserRegister", "TelePhone", phone, "UserPassword", "123456", "UserName", name);
		return phone;
	}

	/** A finished ride of the customer with driver 13900000001. */
	static void finishedRide(String customer) {
		// Calling a car yields the CallSign that the driver's AcceptOrder needs, and that in turn
		// yields the OrderID that FinishOrder needs; the three steps must run in this order.
		String sign = send("CalloutCar", "TelePhone", customer, "Lon", "104.06", "Lat", "30.67").getString("CallSign");
		String order = send("AcceptOrder", "CallSign", sign, "DriverPhone", "13900000001").getString("OrderID");
		send("FinishOrder", "OrderID", order);
	}

	/** Links the customer with the broker 13700000001 of building 1. */
	static void brokerRelation(String customer) {
		// The CallSign from the customer's broker call is what the broker's accept is keyed on.
		String sign = send("CalloutBroker", "TelePhone", customer, "BuildingID", "1").getString("CallSign");
		send("AcceptBrokerOrder", "CallSign", sign, "BrokerPhone", "13700000001");
	}

	/** A new customer whose agent application was approved, with a commission of the money paid in ("" = none). */
	static String newAgent(String name, String commission) {
		String phone = newCustomer(name);
		// The agent application is filed under the new customer's phone and then approved through
		// the operator action.
		send("RegisterMiddleman", "TelePhone", phone, "RealName", name, "IDCard", "510100199001011234");
		admin("AuditMiddleman", "{\"TelePhone\":\"" + phone + "\",\"AuditStatus\":\"1\"}");
		// An empty commission string skips the deal, so the agent exists with nothing paid in.
		if (!commission.isEmpty()) {
			admin("AddDeal", "{\"ReferrerTelePhone\":\"" + phone + "\",\"UserTelePhone\":\"13600000009\",\"BuildingID\":\"1\",\"Commission\":\""
					+ commission + "\"}");
		}
		return phone;
	}
}
