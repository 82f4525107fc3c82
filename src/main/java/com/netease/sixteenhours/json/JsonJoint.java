/*
 * Builds the JSON strings the client sends to the server. The two order-grab builders combine the
 * caller's location or call sign with the logged-in driver's or broker's profile from LoginAccount
 * and a fixed type code. httpReqDataJoint wraps any action and parameter map in the common
 * envelope: token, action, version code, client type, an MD5 sign, and the parameters under data.
 */
package com.netease.sixteenhours.json;

import com.alibaba.fastjson.JSONObject;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.security.MD5;
import com.netease.sixteenhours.utils.Utils;

import java.util.Map;
import java.util.Set;

/**
 * <p>
 * <b>拼接JSON格式</b>
 * </p>
 */

public class JsonJoint {

    /**
     * 抢单时上传的内容
     * 
     * @param reqParamMap
     * @param OrderID
     * @return
     */
    public static String receiveOrdersJoint(Map<String, String> reqParamMap, String OrderID) {
        JSONObject jsonmap = new JSONObject();
        // String.valueOf turns a missing key into the text "null" rather than a JSON null;
        // CallSign below is put as the raw map value.
        jsonmap.put("Lon", String.valueOf(reqParamMap.get("Lon")));
        jsonmap.put("Lat", String.valueOf(reqParamMap.get("Lat")));
        jsonmap.put("TelePhone", String.valueOf(LoginAccount.getInstance().getTelePhone()));
        jsonmap.put("RealName", LoginAccount.getInstance().getRealName());
        // Requires a driver account, because the result of getDriveUser() is dereferenced
        // directly.
        jsonmap.put("CarNo", LoginAccount.getInstance().getDriveUser().getCarNo());
        jsonmap.put("OrderID", OrderID);
        jsonmap.put("HeadUrl", LoginAccount.getInstance().getNoWholeHeadUrl());
        jsonmap.put("CallSign", reqParamMap.get("CallSign"));
        jsonmap.put("type", "5");
        return jsonmap.toJSONString();
    }

    /**
     * 中间人抢单时上传的内容
     * 
     * @param reqParamMap
     * @param OrderID
     * @return
     */
    public static String receiveBrokerOrderJoint(Map<String, String> reqParamMap,
            String OrderID, String TripOrderID) {
        JSONObject jsonmap = new JSONObject();
        // Reads broker profile fields, so the account must hold a broker user.
        jsonmap.put("BuildingID", LoginAccount.getInstance().getBrokerUser().getBuildingID());
        jsonmap.put("BuildingName", LoginAccount.getInstance().getBrokerUser()
                .getBuidingName());
        jsonmap.put("TelePhone", String.valueOf(LoginAccount.getInstance().getTelePhone()));
        jsonmap.put("RealName", LoginAccount.getInstance().getRealName());
        jsonmap.put("TripOrderID", TripOrderID);
        jsonmap.put("OrderID", OrderID);
        jsonmap.put("HeadUrl", LoginAccount.getInstance().getNoWholeHeadUrl());
        jsonmap.put("CallSign", reqParamMap.get("CallSign"));
        jsonmap.put("type", "12");
        return jsonmap.toJSONString();
    }

    /**
     * 通用的拼接JSON格式
     * 
     * @param action
     *            action
     * @param reqParamMap
     *            上传参数
     * @return 拼接后的结果
     */
    public static String httpReqDataJoint(String action, Map<String, String> reqParamMap) {
        String reqData = null;
        try {

            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("token", LoginAccount.getInstance().getToken());
            jsonObject.put("action", action);
            jsonObject.put("version", String.valueOf(Utils.getVersionCode()));
            jsonObject.put("clienttype", "1");

            org.json.JSONObject paramJsonObject = new org.json.JSONObject();
            // A null map yields an empty data object, and the sign is still computed over it.
            if (reqParamMap != null) {
                Set<String> keySet = reqParamMap.keySet();
                for (String key : keySet) {
                    paramJsonObject.put(key, reqParamMap.get(key));
                }
            }

            // sign is the MD5 of the action, the serialized parameter object and the MD5 of a
            // fixed salt, concatenated in that order. The server can verify it only if the data it
            // receives serializes to the same text, so the parameters must not change after this
            // point.
            jsonObject.put("sign", MD5.MD5Encode(action + paramJsonObject.toString()
                    + MD5.MD5Encode("SIGN_SALT_PLACEHOLDER")));

            jsonObject.put("data", paramJsonObject);

            reqData = jsonObject.toString();

        } catch (Exception e) {

        }

        // Any exception leaves reqData null, so callers get null rather than an error.
        return reqData;
    }

}
