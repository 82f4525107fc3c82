/*
 * Converts the server's JSON response strings into the app's entity objects and lists, plus two
 * checks of a response's success flags. Most parsers read an envelope whose "data" object holds
 * one named array, then map each element either field by field with org.json or by bean binding
 * with fastjson. The parsers do not look at the success flags themselves; isSuccess and
 * isSuccessNoToast apply the rule that the outer "result" and the inner data "Result" must both
 * equal 1. A few parsers touch shared state: parseBrokerOrder reads the logged-in user type and
 * local unread-message counts, and parseCityDistrict replaces the list held by the CityDistrict
 * singleton. parseCity ignores its argument and reads a bundled asset.
 */
package com.netease.sixteenhours.json;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.AccountBillRecordEntity;
import com.netease.sixteenhours.entity.BrokerOrder;
import com.netease.sixteenhours.entity.BuildingLabels;
import com.netease.sixteenhours.entity.ChatPropertyList;
import com.netease.sixteenhours.entity.CityDistrict;
import com.netease.sixteenhours.entity.CityEntity;
import com.netease.sixteenhours.entity.CustomerRecordList;
import com.netease.sixteenhours.entity.DestinationList;
import com.netease.sixteenhours.entity.GroupMemberList;
import com.netease.sixteenhours.entity.HourseOrderEntity;
import com.netease.sixteenhours.entity.HouseStyleInfo;
import com.netease.sixteenhours.entity.MessageFromServerListEntity;
import com.netease.sixteenhours.entity.MyCarList;
import com.netease.sixteenhours.entity.MyCustomDealRecord;
import com.netease.sixteenhours.entity.NearbyCar;
import com.netease.sixteenhours.entity.PropertyList;
import com.netease.sixteenhours.entity.RecommendCustomInfoEntity;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.sort.CharacterParser;
import com.netease.sixteenhours.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * JSON数据解析器
 * 
 */
public class JsonParse
{

    // 解析订单列表
    public HourseOrderEntity parseOrderList(String con) throws Exception
    {
        // Builds the house-order filter entity from five keys under "data"; each is read with
        // getString, so if any one is missing a JSONException escapes to the caller and nothing is
        // returned.
        HourseOrderEntity mHourseOrderEntity = new HourseOrderEntity();
        List<List<String>> list = new ArrayList<List<String>>();
        JSONObject jsonObject = new JSONObject(con);
        // The "data" value is read as text and parsed again as its own object, so the five lists
        // below come from that inner object.
        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

        String DistrictList = jsonObject1.getString("DistrictList"); // 执行城市列表
        String ServeCity = jsonObject1.getString("ServeCity"); // 服务城市列表
        String BuildingTypeList = jsonObject1.getString("BuildingTypeList"); // 楼盘户型列表
        String PriceList = jsonObject1.getString("PriceList"); // 楼盘均价列表
        String buildingLabels = jsonObject1.getString("BuildingLabels"); // 楼盘分类

        // Each DistrictList entry gives one inner list from its "Districts" array, so index i of
        // the result matches entry i of DistrictList; for example, two entries holding 3 and 5
        // districts give a list of two lists sized 3 and 5.
        JSONArray jsonArray = new JSONArray(DistrictList);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject item = jsonArray.getJSONObject(i);
            String Districts = item.getString("Districts");
            // fastjson's JSON.parse turns array text into its JSONArray, which implements List, so
            // the raw cast works; the element types are not checked.
            List<String> mList = (List) JSON.parse(Districts);
            list.add(mList);
        }

        mHourseOrderEntity.setHourseOrderEntities(list);
        List<String> mList = (List) JSON.parse(ServeCity);
        mHourseOrderEntity.setCityList(mList);

        List<String> mList1 = (List) JSON.parse(BuildingTypeList);
        mHourseOrderEntity.setBuildingTypeList(mList1);

        List<String> mList2 = (List) JSON.parse(PriceList);
        mHourseOrderEntity.setPriceList(mList2);

        List<BuildingLabels> mBuildingLabels = JSON.parseArray(buildingLabels, BuildingLabels.class);

        // When fastjson yields null for the label text, the setter is skipped and the entity keeps
        // whatever default it already has.
        if (mBuildingLabels != null)
        {
            mHourseOrderEntity.setBuildingLabels(mBuildingLabels);
        }

        return mHourseOrderEntity;
    }

    // 解析经纪人订单
    public List<BrokerOrder> parseBrokerOrder(String con) throws Exception
    {
        // Maps each broker order and adds a sort letter and an unread-message count that depend on
        // the logged-in user's type.
        List<BrokerOrder> list = new ArrayList<BrokerOrder>();
        // The local database is opened once per call and queried once per order for unread counts.
        DBManage dbManage = new DBManage(SixteenHoursApplication.getInstance().getContext());
        // A missing "data" object makes optJSONObject return null and the chained call throw; a
        // missing "BrokerOrders" gives an empty string, which the JSONArray constructor rejects
        // with an exception.
        String BrokerOrders = (new JSONObject(con)).optJSONObject("data").optString("BrokerOrders");
        CharacterParser characterParser = CharacterParser.getInstance();

        JSONArray jsonArray = new JSONArray(BrokerOrders);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject item = jsonArray.getJSONObject(i);
            BrokerOrder brokerOrder = new BrokerOrder();
            brokerOrder.setBrokerHeadUrl(item.getString("BrokerHeadUrl"));
            brokerOrder.setBrokerPhone(item.getString("BrokerPhone"));
            brokerOrder.setBrokerRealName(item.getString("BrokerRealName"));
            brokerOrder.setBuildingID(item.getString("BuildingID"));
            brokerOrder.setBuildingName(item.getString("BuildingName"));
            brokerOrder.setEvaluateStatus(item.getInt("EvaluateStatus"));
            brokerOrder.setGeneralHeadUrl(item.getString("GeneralHeadUrl"));

            // RealName RemarkName
            String GeneralRealName = item.getString("GeneralRealName");
            String GeneralRemarkName = item.getString("GeneralRemarkName");
            brokerOrder.setGeneralRealName(GeneralRealName);
            brokerOrder.setGeneralRemarkName(GeneralRemarkName);

            brokerOrder.setGeneralUserPhone(item.getString("GeneralUserPhone"));
            brokerOrder.setOrderID(item.getString("OrderID"));
            brokerOrder.setOrderStatus(item.getInt("OrderStatus"));
            brokerOrder.setOrderTime(item.getString("OrderTime"));

            // The name used for sorting is chosen in steps: the customer's real name, replaced by
            // the remark name when that is not empty, and for user type 0 replaced again by the
            // broker's real name. Example: real name "Li", remark "Boss Li", type 2 gives "Boss
            // Li"; the same order for type 0 gives the broker's name.
            String pinyinName = GeneralRealName;

            if (!GeneralRemarkName.equals(""))
            {
                pinyinName = GeneralRemarkName;
            }
            // Type 0 counts unread messages against the broker's phone and type 2 against the
            // customer's phone; for any other type no count is set on the order.
            if (LoginAccount.getInstance().getUserType() == 0)
            {
                pinyinName = brokerOrder.getBrokerRealName();
                // 显示经济人未读消息
                brokerOrder.setUnreadMessageNum(dbManage.queryUnreadMsg(brokerOrder.getBrokerPhone()));
            }
            else if (LoginAccount.getInstance().getUserType() == 2)
            {
                // 显示客户未读消息
                brokerOrder.setUnreadMessageNum(dbManage.queryUnreadMsg(brokerOrder.getGeneralUserPhone()));
            }

            String pinyin = characterParser.getSelling(pinyinName);

            System.out.println(">>>" + pinyin);
            // Only the first letter of the pinyin is kept, uppercased, so names are grouped under
            // a single letter.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // A first character outside A–Z, such as a digit, puts the entry under "#"; a pinyin
            // starting with "w" goes under "W".
            if (sortString.matches("[A-Z]"))
            {
                brokerOrder.setSortLetters(sortString.toUpperCase());
            }
            else
            {
                brokerOrder.setSortLetters("#");
            }

            list.add(brokerOrder);
        }

        return list;
    }

    // 解析城市数据，并对城市名称进行拼音排放
    public List<CityEntity> parseCity(String con) throws Exception
    {
        // The "con" argument is never read; the city data always comes from the bundled "city"
        // asset.
        String assetsData = FileManage.getAssetsData("city");
        CharacterParser characterParser = CharacterParser.getInstance();
        List<CityEntity> list = new ArrayList<CityEntity>();
        JSONObject jsonObject = new JSONObject(assetsData);
        String data = jsonObject.getString("data");
        JSONObject jsonObject1 = new JSONObject(data);
        // The asset nests its data as data → _data (an array of provinces) → each province's _data
        // (an array of cities), and the loops below flatten all cities into one list in file
        // order.
        data = jsonObject1.getString("_data");

        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject provinceItem = jsonArray.getJSONObject(i);
            String province = provinceItem.getString("_data");
            JSONArray cityJsonArray = new JSONArray(province);

            for (int j = 0; j < cityJsonArray.length(); j++)
            {
                CityEntity cityEntity = new CityEntity();
                JSONObject cityItem = cityJsonArray.getJSONObject(j);
                String region_name = cityItem.getString("region_name");
                String parent_id = cityItem.getString("parent_id");
                // The stored city id is the entry's parent_id value, not an id of its own.
                cityEntity.setCityId(parent_id);
                cityEntity.setCityName(region_name);

                // The sort letter is worked out the same way as in parseBrokerOrder: the first
                // pinyin letter in A–Z, otherwise "#". This method does not reorder the list.
                String pinyin = characterParser.getSelling(region_name);
                String sortString = pinyin.substring(0, 1).toUpperCase();

                if (sortString.matches("[A-Z]"))
                {
                    cityEntity.setSortLetters(sortString.toUpperCase());
                }
                else
                {
                    cityEntity.setSortLetters("#");
                }

                list.add(cityEntity);
            }
        }

        return list;
    }

    // 保存城市执行区域
    public String parseCityDistrict(String con) throws Exception
    {
        // Any failure throws instead of returning a value, so a returned "success" means the
        // CityDistrict singleton now holds this response's districts in place of any earlier list.
        String Cantons = (new JSONObject(con)).optJSONObject("data").optString("Cantons");
        List<CityDistrict> list = JSON.parseArray(Cantons, CityDistrict.class);
        CityDistrict.getInstance().setList(list);

        return "success";
    }

    /*
     * 解析经济人推荐客户 List<RecommendCustomInfoEntity>
     */

    public List<RecommendCustomInfoEntity> parseRecommendCustom(String con) throws Exception
    {
        // The flag makes sure only one note row is inserted, ahead of the first element whose
        // Status is 0. Statuses [1, 1, 0, 0] give output [1, 1, note, 0, 0], and if the first
        // element already has Status 0 the note comes first.
        int flag = 0;
        List<RecommendCustomInfoEntity> list = new ArrayList<RecommendCustomInfoEntity>();
        String RecommendList = (new JSONObject(con)).optJSONObject("data").optString("RecommendList");

        JSONArray jsonArray = new JSONArray(RecommendList);
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject item = jsonArray.getJSONObject(i);
            RecommendCustomInfoEntity customInfo = new RecommendCustomInfoEntity();

            // 在第一个无效客户前插入一条提示项
            if (item.getInt("Status") == 0 && flag == 0)
            {
                // The note row is a placeholder with empty fields, Status 0, and the notice text
                // stored in the phone field, so whatever displays the list sees it through that
                // field.
                RecommendCustomInfoEntity customInfo1 = new RecommendCustomInfoEntity();
                customInfo1.setKeyID("");
                customInfo1.setAddTime("");
                customInfo1.setRealName("");
                customInfo1.setRemarks("");
                customInfo1.setUserTelePhone("注 : \"无效\"是指该客户已超过有效期或已被其他经纪人带看");
                customInfo1.setStatus(0);
                list.add(customInfo1);
                flag = 1;
            }

            customInfo.setKeyID(item.getString("KeyID"));
            customInfo.setAddTime(item.getString("AddTime"));
            customInfo.setRealName(item.getString("RealName"));
            customInfo.setRemarks(item.getString("Remarks"));
            customInfo.setUserTelePhone(item.getString("UserTelePhone"));
            customInfo.setStatus(item.getInt("Status"));

            list.add(customInfo);
        }
        return list;
    }

    // 解析服务端消息，以集合形式返回加入list返回
    public List<MessageFromServerListEntity> parseServerMessageList(String con) throws Exception
    {
        // fastjson binds each element to the bean by property name; JSON keys with no matching
        // property are ignored.
        String MessageInfolist = (new JSONObject(con)).optJSONObject("data").optString("MessageInfos");
        List<MessageFromServerListEntity> list = JSON.parseArray(MessageInfolist, MessageFromServerListEntity.class);
        return list;
    }

    /**
     * Same two-level rule as isSuccess but with no toasts: true only when the outer "result" is 1
     * and the inner data "Result" is 1. A missing "result" reads as 0 through optInt, and
     * malformed text or a missing inner key lands in the catch; both give false.
     */
    public static boolean isSuccessNoToast(String con)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(con);
            int res = jsonObject.optInt("result");
            if (res != 1)
            {
                return false;
            }
            // 判断data是否成功
            jsonObject = new JSONObject(jsonObject.getString("data"));
            // The inner "data" is parsed from its string form, and getInt throws when "Result" is
            // absent, which the catch turns into false.
            if (jsonObject.getInt("Result") != 1)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when both levels report 1, and tells the user why when they do not; it
     * always returns false after showing any toast.
     */
    public static boolean isSuccess(String con)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(con);
            int res = jsonObject.optInt("result");
            // 只要有一层判断失败，就返回失败
            if (res == 1)
            {
                jsonObject = new JSONObject(jsonObject.getString("data"));
                if (jsonObject.getInt("Result") != 1)
                {
                    // When the inner Result is not 1, ResultMsg is shown unless it is empty, is
                    // one of the two exact "nothing found" messages, or contains one of the two
                    // recommendation phrases; those cases fail silently. A missing ResultMsg
                    // throws, and the catch below then shows the exception's message.
                    String back = jsonObject.getString("ResultMsg");
                    if (!back.equals("未找到任何一个司机！") && !back.equals("未找到任何一个经纪人！") && !back.equals(""))
                    {
                        if (!back.contains("您已经推荐了此用户") && !back.contains("该客户已被其他经纪人带"))
                        {
                            ToastUtils.showToast(back);
                        }
                    }
                    return false;
                }
            }
            else
            {
                // When the outer result is not 1 (including when it is missing and optInt gives
                // 0), errMsg is shown if present and non-empty.
                String error = jsonObject.optString("errMsg");
                if (!error.equals(""))
                {
                    ToastUtils.showToast(error);
                }
                return false;
            }
        }
        catch (Exception e)
        {
            // Malformed text or a missing key ends up here, so the user sees the parser's
            // exception message and the call returns false.
            ToastUtils.showToast(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * True only when the text parses as a JSON object; a top-level array such as "[1]" fails the
     * JSONObject constructor and gives false.
     */
    public static boolean isJson(String con)
    {

        boolean back = true;
        try
        {
            new JSONObject(con);
        }
        catch (Exception e)
        {
            back = false;
        }
        return back;
    }

    // 楼盘列表
    public List<PropertyList> parsePropertyList(String con) throws Exception
    {
        // The result mixes two kinds of row: one label row for each entry of data.BuildingLabels
        // first, then one row for each building. Two labels and three buildings give five rows,
        // with the labels at indexes 0 and 1.
        List<PropertyList> list = new ArrayList<PropertyList>();
        JSONObject jsonObject = new JSONObject(con);
        String buildingInfos = jsonObject.optJSONObject("data").optString("BuildingInfos");
        JSONArray jsonArray = new JSONArray(buildingInfos);

        // "data" is parsed a second time from its string form only to read the top-level label
        // array.
        JSONObject mJsonObject = new JSONObject(jsonObject.optString("data"));

        // 获取楼盘分类
        if (!mJsonObject.isNull("BuildingLabels"))
        {
            String buildingLabels = mJsonObject.optString("BuildingLabels");
            JSONArray mJsonArray = new JSONArray(buildingLabels);
            for (int j = 0; j < mJsonArray.length(); j++)
            {

                JSONObject item = mJsonArray.getJSONObject(j);
                PropertyList propertyList = new PropertyList();
                // 分类标签项
                propertyList.setHourseType("2");
                BuildingLabels mBuildingLabels = new BuildingLabels();
                mBuildingLabels.setKeyID(item.getString("KeyID"));
                mBuildingLabels.setLabelName(item.getString("LabelName"));
                propertyList.setmBuildingLabels(mBuildingLabels);
                list.add(propertyList);
            }
        }

        for (int i = 0; i < jsonArray.length(); i++)
        {
            PropertyList propertyList = new PropertyList();
            // Every building field is read with getString or getInt, so one building missing any
            // key throws and the whole list is lost, not just that entry.
            JSONObject item = jsonArray.getJSONObject(i);

            // 设置楼盘Id
            propertyList.setPropertyId(item.getString("BuildingID"));
            // 设置楼盘名字
            propertyList.setPropertyName(item.getString("BuildingName"));
            // 设置楼盘图片
            String BuildingPicUrl = item.getString("BuildingPicUrl");
            propertyList.setPropertyImage(BuildingPicUrl);
            // 设置楼盘纬度
            propertyList.setPropertyLat(item.getString("Lat"));
            propertyList.setSale(item.getString("Sale"));
            // 设置楼盘经度
            propertyList.setPropertyLon(item.getString("Lon"));
            // 设置楼盘优惠
            propertyList.setPropertyPreferential(item.getString("PrivilegeInfo"));
            // 设置楼盘价格
            propertyList.setPropertyPrice(item.getString("AvgPrice"));
            // 设置楼盘地址
            propertyList.setPropertyAddr(item.getString("Address"));
            // 设置楼盘城区
            propertyList.setPropertyDistrict(item.getString("District"));
            // 设置楼盘板块
            propertyList.setPropertyAreaLine(item.getString("AreaLine"));
            // 设置是否有经纪人
            propertyList.setPropertyHasBroker(item.getInt("IsHasBroker"));
            // 设置最低价格
            propertyList.setPropertyLowPrice(item.getString("LowestPrice"));
            // 设置最高价格
            propertyList.setPropertyHighPrice(item.getString("HighestPrice"));
            // 设置总价
            propertyList.setPropertyToatlPrice(item.getString("TotalPrice"));
            // 楼盘信息：物业类型
            propertyList.setPropertyStyle(item.getString("PropertyStyle"));
            // 建筑类型
            propertyList.setBuildStyle(item.getString("BuildStyle"));
            // 装修情况
            propertyList.setDecorateStatus(item.getString("DecorateStatus"));
            // 户数
            propertyList.setHouseholdNum(item.getString("HouseholdNum"));
            // 容积率
            propertyList.setPlotRatio(item.getString("PlotRatio"));
            // 绿化率
            propertyList.setGreeningRate(item.getString("GreeningRate"));
            // 车位
            propertyList.setParkingSpace(item.getString("ParkingSpace"));
            // 产权
            propertyList.setProRightYears(item.getString("ProRightYears"));
            // 开发商
            propertyList.setDeveloper(item.getString("Developer"));
            // 物业公司
            propertyList.setPropertyCompany(item.getString("PropertyCompany"));
            // 物业费
            propertyList.setPropertyFee(item.getString("PropertyFee"));
            // 开盘时间
            propertyList.setOpeningTime(item.getString("OpeningTime"));
            // 楼盘介绍
            propertyList.setBuildingIntroduction(item.getString("BuildingIntroduction"));
            // 楼盘缩略图片集合
            propertyList.setBuildingPicUrlList((List<String>) JSON.parse(item.getString("BuildingPicUrlList")));

            // 楼盘户型
            List<HouseStyleInfo> mHouseStyleInfos = JSON.parseArray(item.getString("HouseStyles"), HouseStyleInfo.class);
            // 户型集合
            propertyList.setHouseStyleInfo(mHouseStyleInfos);

            // 委托佣金信息
            String EnableCommission = item.getString("EnableCommission");
            propertyList.setEnableCommission(EnableCommission);

            String mCommissionInfo = item.getString("CommissionInfo");
            // CommissionInfo is a JSON object stored as text inside the building; it is parsed
            // separately and all six commission keys below must be present.
            JSONObject jsonObject1 = new JSONObject(mCommissionInfo);
            // 佣金比例
            propertyList.setComCommission(jsonObject1.getString("ComCommission"));
            // 房源委托数量
            propertyList.setComHouseResource(jsonObject1.getString("ComHouseResource"));
            // 经济人代看有效期
            propertyList.setComValidPeriod(jsonObject1.getString("ComValidPeriod"));
            // 备注
            propertyList.setComBuildingNote(jsonObject1.getString("ComBuildingNote"));
            // 佣金结算规则
            propertyList.setComBalance(jsonObject1.getString("ComBalance"));
            // 楼盘代看规则
            propertyList.setComTakeSeeRule(jsonObject1.getString("ComTakeSeeRule"));

            // 楼盘标签
            propertyList.setBuildingLabels((List<String>) JSON.parse(item.getString("BuildingLabels")));
            // Thumbnails and Details are parsed the same way as the picture list: fastjson's
            // JSON.parse array cast to a List with no check of the element types.
            propertyList.setThumbnails((List<String>) JSON.parse(item.getString("Thumbnails")));

            propertyList.setDetailImageList((List<String>) JSON.parse(item.getString("Details")));

            list.add(propertyList);
        }

        return list;
    }

    // 楼盘列表
    public List<ChatPropertyList> parseAreaPropertyList(String con) throws Exception
    {
        // Lighter mapping of the same BuildingInfos array, keeping only the fields a chat card
        // needs.
        List<ChatPropertyList> list = new ArrayList<ChatPropertyList>();
        String buildingInfos = (new JSONObject(con)).optJSONObject("data").optString("BuildingInfos");
        JSONArray jsonArray = new JSONArray(buildingInfos);

        for (int i = 0; i < jsonArray.length(); i++)
        {
            ChatPropertyList propertyList = new ChatPropertyList();
            JSONObject item = jsonArray.getJSONObject(i);

            // 设置楼盘Id
            if (!item.isNull("BuildingID"))
            {
                propertyList.setChatPropertyId(item.getString("BuildingID"));
            }
            // 设置楼盘图片
            propertyList.setChatPropertyImage(item.getString("BuildingPicUrl"));
            // 设置楼盘名字
            propertyList.setChatPropertyName(item.getString("BuildingName"));
            // 设置楼盘地址
            propertyList.setChatPropertyAddr(item.getString("Address"));
            // 设置楼盘城区
            propertyList.setChatPropertyDistrict(item.getString("District"));
            // 设置楼盘板块
            propertyList.setChatPropertyAreaLine(item.getString("AreaLine"));

            // 设置楼盘经度
            propertyList.setChatPropertyLon(item.getString("Lon"));
            // 设置楼盘纬度
            propertyList.setChatPropertyLat(item.getString("Lat"));
            // 设置楼盘价格
            propertyList.setChatPropertyAvgPrice(item.getString("AvgPrice"));
            // 设置楼盘优惠
            propertyList.setChatPropertyPrivilegeInfo(item.getString("PrivilegeInfo"));

            list.add(propertyList);
        }

        return list;
    }

    // 客户记录列表（经纪人带看客户）
    public List<CustomerRecordList> parseCustomerRecordList(String con) throws Exception
    {
        List<CustomerRecordList> list = new ArrayList<CustomerRecordList>();
        // Reads the same "BrokerOrders" array as parseBrokerOrder but copies only the fields: no
        // database lookup, no unread count and no sort letter.
        String recordList = (new JSONObject(con)).optJSONObject("data").optString("BrokerOrders");
        JSONArray jsonArray = new JSONArray(recordList);

        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject item = jsonArray.getJSONObject(i);
            CustomerRecordList customerRecordList = new CustomerRecordList();
            customerRecordList.setBrokerHeadUrl(item.getString("BrokerHeadUrl"));
            customerRecordList.setBrokerPhone(item.getString("BrokerPhone"));
            customerRecordList.setBrokerRealName(item.getString("BrokerRealName"));
            customerRecordList.setBuildingID(item.getString("BuildingID"));
            customerRecordList.setBuildingName(item.getString("BuildingName"));
            customerRecordList.setEvaluateStatus(item.getInt("EvaluateStatus"));
            customerRecordList.setGeneralHeadUrl(item.getString("GeneralHeadUrl"));
            // RealName RemarkName
            String GeneralRealName = item.getString("GeneralRealName");
            String GeneralRemarkName = item.getString("GeneralRemarkName");
            customerRecordList.setGeneralRealName(GeneralRealName);
            customerRecordList.setGeneralRemarkName(GeneralRemarkName);

            customerRecordList.setGeneralUserPhone(item.getString("GeneralUserPhone"));
            customerRecordList.setOrderID(item.getString("OrderID"));
            customerRecordList.setOrderStatus(item.getInt("OrderStatus"));
            customerRecordList.setOrderTime(item.getString("OrderTime"));

            list.add(customerRecordList);
        }

        return list;
    }

    // 去向列表
    public List<DestinationList> parseTripList(String con) throws Exception
    {
        List<DestinationList> list = new ArrayList<DestinationList>();
        // Each trip order becomes a destination whose name comes from the building name and whose
        // status is the integer OrderStatus.
        String buildingInfos = (new JSONObject(con)).optJSONObject("data").optString("TripOrders");
        JSONArray jsonArray = new JSONArray(buildingInfos);

        for (int i = 0; i < jsonArray.length(); i++)
        {
            DestinationList destinationList = new DestinationList();
            JSONObject item = jsonArray.getJSONObject(i);
            // 行程Id
            destinationList.setDestinationId(item.getString("TripOrderID"));
            // 目的地名字
            destinationList.setDestinationName(item.getString("BuildingName"));
            // 订单任务状态
            destinationList.setDestinationStatus(item.getInt("OrderStatus"));

            list.add(destinationList);
        }

        return list;
    }

    // 评论列表
    public List<MyCarList> parseMyCarList(String con) throws Exception
    {
        List<MyCarList> list = new ArrayList<MyCarList>();
        // Reads the "Assessments" array; getDouble on the score accepts a JSON number or a numeric
        // string, and any other value throws.
        String buildingInfos = (new JSONObject(con)).optJSONObject("data").optString("Assessments");
        JSONArray jsonArray = new JSONArray(buildingInfos);

        for (int i = 0; i < jsonArray.length(); i++)
        {
            MyCarList myCarList = new MyCarList();
            JSONObject item = jsonArray.getJSONObject(i);
            // 设置订单Id
            myCarList.setMycar_orderid(item.getString("OrderID"));
            // 设置订单时间
            myCarList.setMycar_date(item.getString("OrderDate"));
            // 设置司机姓名
            myCarList.setMycar_name(item.getString("DriverName"));
            // 设置车牌号
            myCarList.setMycar_plate(item.getString("CarNo"));
            // 设置评论分数
            myCarList.setMycar_score(item.getDouble("EvaluateScore"));
            // 设置评论状态
            myCarList.setMycar_status(item.getInt("EvaluateStatus"));
            // 评论内容
            myCarList.setMycar_content(item.getString("EvaluateContent"));
            // 司机头像图片地址
            myCarList.setMycar_headimg(item.getString("HeadUrl"));

            list.add(myCarList);
        }

        return list;
    }

    // 账单记录列表
    public List<AccountBillRecordEntity> parseAccountBillRecord(String con) throws Exception
    {
        // Pure bean binding: the list's element type and field names come entirely from
        // AccountBillRecordEntity.
        String MessageInfolist = (new JSONObject(con)).optJSONObject("data").optString("AccountBillRecords");
        List<AccountBillRecordEntity> list = JSON.parseArray(MessageInfolist, AccountBillRecordEntity.class);
        return list;
    }

    // 经济人---我的客户 --成交楼盘
    public List<MyCustomDealRecord> parseCustomDealRecord(String con) throws Exception
    {
        // Same envelope and binding pattern, applied to the DealBuildingRecords array.
        String MessageInfolist = (new JSONObject(con)).optJSONObject("data").optString("DealBuildingRecords");
        List<MyCustomDealRecord> list = JSON.parseArray(MessageInfolist, MyCustomDealRecord.class);
        return list;
    }

    // 获取周围的车辆
    public List<NearbyCar> parseNearCars(String con) throws Exception
    {
        // Same pattern for DriverLocations; each element must have keys matching NearbyCar's
        // properties to fill them.
        String MessageInfolist = (new JSONObject(con)).optJSONObject("data").optString("DriverLocations");
        List<NearbyCar> list = JSON.parseArray(MessageInfolist, NearbyCar.class);
        return list;
    }

    // 群组成员管理
    public List<GroupMemberList> parseGroupMemberList(String con) throws Exception
    {
        List<GroupMemberList> list = new ArrayList<GroupMemberList>();
        // IsOnline and UserType are read as integers, so a non-numeric value in either throws and
        // stops the whole parse.
        String buildingInfos = (new JSONObject(con)).optJSONObject("data").optString("GroupMembers");
        JSONArray jsonArray = new JSONArray(buildingInfos);

        for (int i = 0; i < jsonArray.length(); i++)
        {
            GroupMemberList memberList = new GroupMemberList();
            JSONObject item = jsonArray.getJSONObject(i);
            // 成员头像图片地址
            memberList.setMemberImage(item.getString("HeadUrl"));
            // 成员姓名
            memberList.setMemberName(item.getString("RealName"));
            // 成员是否在线
            memberList.setMemberOnline(item.getInt("IsOnline"));
            // 成员手机号
            memberList.setMemberPhone(item.getString("TelePhone"));
            // 成员类型
            memberList.setMemberType(item.getInt("UserType"));

            list.add(memberList);
        }

        return list;
    }

    // 通用列表解析：data中每个数组的每一项转为Map<String, String>，按出现顺序加入同一个list
    public List<Map<String, String>> parseList(String con) throws Exception
    {
        // Unlike the other parsers, this one needs no named key. Every array value under "data" is
        // flattened into one list, and other values are skipped. Example: data {"A":[{x},{y}],
        // "B":"text", "C":[{z}]} gives three maps. The order of A and C follows the JSONObject's
        // keys() iteration.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        JSONObject data = (new JSONObject(con)).optJSONObject("data");
        Iterator<String> keys = data.keys();
        while (keys.hasNext())
        {
            JSONArray jsonArray = data.optJSONArray(keys.next());
            if (jsonArray == null)
            {
                continue;
            }
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // Each array element must be an object; a bare value such as a number makes
                // getJSONObject throw.
                JSONObject item = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> itemKeys = item.keys();
                while (itemKeys.hasNext())
                {
                    String key = itemKeys.next();
                    // Each entry of the element is copied into the map as the text getString
                    // returns for that key.
                    map.put(key, item.getString(key));
                }
                list.add(map);
            }
        }
        return list;
    }
}
