/*
 * Keeps one shared account object holding the logged-in user's profile, token, role and
 * role-specific record. setLoginInfo writes a key/value map into the "loginInfo" SharedPreferences
 * file. It then calls getLoginInfo, which reads every stored entry back into the fields and builds
 * a DriveUser, GeneralUser or BrokerUser according to UserType. When that file is empty,
 * getLoginInfo installs a blank GeneralUser and marks the app logged out. clearLoginInfo wipes the
 * file, resets role, real name and phone, and clears the login flag on the application object.
 */
package com.netease.sixteenhours.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.entity.GroupLine;
import com.netease.sixteenhours.preference.PreferenceUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 维护登录帐户信息
 */
public class LoginAccount {
	
	 // 当前登录用户的个人信息
	private String userID = "1122"; // 用户唯一id
	private String realName; // 真实姓名
	private String UserName; // 用户昵称
	private String HeadUrl = "";//用户头像地址（完整）
	/**
	 * Relative avatar path as stored; getLoginInfo builds HeadUrl by putting a fixed server prefix
	 * in front of this same value.
	 */
	private String noWholeHeadUrl = "";//用户头像地址（不完整的相对路径）
	private String telePhone = "";       //用户电话号码
	private String userPassword = "";     //用户密码
	private String email;		//电子邮箱
	private String city = "";    //用户城市
	
	
	private String token; // 用户登录令牌
	/**
	 * getLoginInfo builds a matching role record only for the values 0, 1 and 2.
	 */
	private int UserType; // 0 :普通用户， 1：专车司机， 2：中介
	/**
	 * getLoginInfo replaces only the record that matches UserType, so the other two records keep
	 * whatever they held before.
	 */
	private GeneralUser generalUser; // 普通用户
	private BrokerUser brokerUser;  //中介
	private DriveUser driveUser; // 专车司机
	private static LoginAccount loginAccount;

	
	
	/**
	 * Emptied by clearLoginInfo and searched by removeGroupLine.
	 */
	private List<GroupLine> mLines; //我管理的专车群组

	/**
	 * Creates the instance on the first call; every later call returns that same object, so all
	 * screens share its fields.
	 */
	public static LoginAccount getInstance(){
		if (loginAccount==null) {
			loginAccount= new LoginAccount();
		}
		return loginAccount;
	}
	
	
	/**
	 * 获取用户真实姓名
	 * @return
	 */
	public String getRealName() {
		return realName;
	}
	/**
	 * 设置用户真实姓名
	 * @param realName
	 */
	public void setRealName(String realName) {
		this.realName = realName;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	/**
	 * @return  普通用户 
	 */
	public GeneralUser getGeneralUser() {
		return generalUser;
	}
	
	/**
	 * @return  用户头像的地址 ，不完整的  /page/head.jpg 等
	 */
	public String getNoWholeHeadUrl() {
		return noWholeHeadUrl;
	}
	
	/**
	 * 设置用户头像的地址 ，不完整的  /page/head.jpg 等
	 */
	public void setNoWholeHeadUrl(String noWholeHeadUrl) {
		this.noWholeHeadUrl = noWholeHeadUrl;
	}
	/**
	 *设置 普通用户  
	 */
	public void setGeneralUser(GeneralUser generalUser) {
		this.generalUser = generalUser;
	}
	/**
	 * @return 专车用户
	 */
	public DriveUser getDriveUser() {
		return driveUser;
	}
	/**
	 * 设置专车用户的信息
	 * @param driveUser
	 */
	public void setDriveUser(DriveUser driveUser) {
		this.driveUser = driveUser;
	}
	
	/**
	 * @return 中介用户
	 */
	public BrokerUser getBrokerUser() {
		return brokerUser;
	}
	/**
	 * 设置中介用户信息
	 * @param brokerUser
	 */
	public void setBrokerUser(BrokerUser brokerUser) {
		this.brokerUser = brokerUser;
	}
	/**
	 * 用户的id
	 * @return
	 */
	public String getUserID() {
		return userID;
	}
	
	/**
	 * 设置用户的id
	 * @param userID
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	/**
	 * 用户登陆的手机号码
	 * @return
	 */
	public String getTelePhone() {
		return telePhone;
	}
	/**
	 * 设置用户登陆的手机号码
	 * @param telePhone
	 */
	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}
	
	/**
	 * 申明这个方法是为了取得用户的登陆密码
	 * @return
	 */
	public String getUserPassword() {
		return userPassword;
	}
	
	/**
	 * 设置密码
	 * @param userPassword
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	
	/**
	 * 用户的昵称
	 * @return
	 */
	public String getUserName() {
		return UserName;
	}
	
	/**
	 * 设置用户的昵称
	 * @param userName
	 */
	public void setUserName(String userName) {
		UserName = userName;
	}
	
	/**
	 * 用户头像
	 * @return
	 */
	public String getHeadUrl() {
		return HeadUrl;
	}
	
	/**
	 * 设置用户的头像
	 * @param headUrl
	 */
	public void setHeadUrl(String headUrl) {
		HeadUrl = headUrl;
	}
	
	/**
	 * 用户的token
	 * @return
	 */
	public String getToken() {
		return token;
	}
	
	/**
	 * 设置token
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * 用户的身份类型
	 * @return
	 */
	public int getUserType() {
		return UserType;
	}
	
	/**
	 * 设置 用户的身份类型
	 * @param userType
	 */
	public void setUserType(int userType) {
		UserType = userType;
	}

	
	public String getCity() {
		return city;
	}


	public void setCity(String city) {
		this.city = city;
	}


	/**
	 *清空登录用户的信息
	 */
	public void clearLoginInfo(){
		// The login flag is dropped before any stored data is removed.
		SixteenHoursApplication.getInstance().setLoginState(false);//设置用户登录状态
		
		// The GeneralUser object outlives logout, so its middleman flag must be reset here or the
		// next session would still see it.
		if(generalUser != null){ //如果是 中介的情况，退出界面  中介这个选项需要清空调
			generalUser.setMiddleman(false);
		}
		if(mLines != null) { //如果有负责的 专车，清空
			mLines.clear();
		}
		PreferenceUtils.clearOtherPreferences(SixteenHoursApplication.getInstance().getContext());
		
		// Only role, real name and phone are reset in memory; token, user ID and the other fields
		// keep their values.
		setUserType(UserRole.ROLE_MASS); //角色 为普通用户
		setRealName(""); //清空真实姓名
		setTelePhone("");

		SharedPreferences sp = SixteenHoursApplication.getInstance().getContext().getSharedPreferences(LoginAccount.LOGIN_SP_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removing every key makes the next getLoginInfo call see an empty map and take the
		// not-logged-in branch.
		editor.clear();  //清空所有的字段
		editor.commit();
	
	}
	
	/**
	 * Name of the SharedPreferences file that setLoginInfo, getLoginInfo and clearLoginInfo all
	 * use.
	 */
	public static  final   String  LOGIN_SP_INFO = "loginInfo";
	/**
	 * 设置用户登陆的信息
	 * @param mapParams
	 */
	public void setLoginInfo(Map<String, String> mapParams){
		SharedPreferences sp = SixteenHoursApplication.getInstance().getContext().getSharedPreferences(LoginAccount.LOGIN_SP_INFO,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		// Keys are added or overwritten, while keys already in the file but absent from mapParams
		// are kept; a null value is stored as the text "null".
		Set<String> keySet = mapParams.keySet();
		Iterator<String> ite =  keySet.iterator();
		while(ite.hasNext()){
			String key = ite.next();
			String value = String.valueOf(mapParams.get(key));
			editor.putString(key, value);
		}
		// commit writes synchronously, so the read-back below sees the new values.
		editor.commit();
		// The read-back turns the stored strings into fields and role records, so the in-memory
		// state always mirrors the file.
		getLoginInfo(SixteenHoursApplication.getInstance().getContext()); // 回读
		
	}
	
	/**
	 * 读取保存的用户登陆信息
	 * @param context
	 */
	public void getLoginInfo(Context context){
		SharedPreferences sp = SixteenHoursApplication.getInstance().getContext().getSharedPreferences(LoginAccount.LOGIN_SP_INFO,
				Context.MODE_PRIVATE);
		// The cast holds because setLoginInfo only ever stores strings.
		Map<String, String> map = (Map<String, String>) sp.getAll();
		// Any stored entry counts as a previous login.
		if(map.size() > 0){
			SixteenHoursApplication.getInstance().setLoginState(true);//设置用户登录状态
			// UserType must be stored as decimal text; for example, "1" selects the driver branch
			// below.
			int userType = Integer.valueOf(map.get("UserType"));
			setUserType(userType);
			setToken(map.get("Token"));
			setUserID(map.get("UserID"));
			setUserName(map.get("UserName"));
			setRealName(map.get("RealName"));
			setUserPassword(map.get("UserPassword"));
			setNoWholeHeadUrl(map.get("HeadUrl"));
			// For a stored path "/page/head.jpg", the full address is the server prefix with that
			// path appended.
			setHeadUrl("http://service.example:9527"+map.get("HeadUrl")) ;  //获取完整的 用户头像的地址信息
			setTelePhone(map.get("TelePhone"));
			setCity(map.get("City"));
			setEmail(map.get("Email"));

			if(userType == 1){ // 专车用户
				DriveUser mDriveUser = new DriveUser();
				mDriveUser.setCarNo(map.get("CarNo"));
				mDriveUser.setAreaLine(map.get("AreaLine"));
				mDriveUser.setBuildingID(map.get("BuildingID"));
				setDriveUser(mDriveUser);
			}else if(userType == 0){ // 普通用户
				GeneralUser mGeneralUser = new GeneralUser();
				mGeneralUser.setAppType(map.get("AppType"));
				mGeneralUser.setCity(map.get("City"));
				mGeneralUser.setDeviceToken(map.get("DeviceToken"));
				mGeneralUser.setEmail(map.get("Email"));
				mGeneralUser.setHeadUrl(map.get("HeadUrl"));
				mGeneralUser.setRealName(map.get("RealName"));
				mGeneralUser.setTelePhone(map.get("TelePhone"));
				mGeneralUser.setUserID(map.get("UserID"));
				mGeneralUser.setUserName(map.get("UserName"));
				mGeneralUser.setUserPassword(map.get("UserPassword"));
				mGeneralUser.setToken(map.get("Token"));
				mGeneralUser.setUserType(userType);
				// An IsMiddleman value of "1" sets true, "0" sets false, and a missing key sets
				// false; any other value leaves the new GeneralUser's default.
				if(map.containsKey("IsMiddleman")){
					String middleman=map.get("IsMiddleman");
					if(middleman.equals("0")){
						mGeneralUser.setMiddleman(false);
					}else if(middleman.equals("1")){
						mGeneralUser.setMiddleman(true);
					}
				}else{
					mGeneralUser.setMiddleman(false);
				}
				setGeneralUser(mGeneralUser);
				
			}else if(userType == 2){//中介
				BrokerUser brokerUser = new BrokerUser();
				brokerUser.setBuidingName(map.get("BuidingName"));
				brokerUser.setBuildingID(map.get("BuildingID"));
				setBrokerUser(brokerUser);
			}
		}else{
			//未登陆过
			//设置普通用户为默认
			GeneralUser  mGeneralUser = new GeneralUser();
			// Gives a logged-out user a non-null GeneralUser, so getGeneralUser still returns an
			// object.
			setGeneralUser(mGeneralUser);
			SixteenHoursApplication.getInstance().setLoginState(false);//设置用户登录状态
		}
	}

	public List<GroupLine> getmLines() {
		return mLines;
	}

	public void setmLines(List<GroupLine> mLines) {
		this.mLines = mLines;
	}
	
	/*删除 对应的 专车群组 并且返回  groupLine*/
	public GroupLine removeGroupLine(String groupJid) {
		GroupLine mGroupLine = null;
		// Linear search by group jid; when the list is null or nothing matches, the method returns
		// null.
		if(mLines != null ) {
			for(int i=0;i<mLines.size();i++) {
				mGroupLine =  mLines.get(i);
				if(mGroupLine.getGroupLineJid().equals(groupJid)) {
					// Returning right after the removal avoids stepping through indices that the
					// removal has shifted.
					mLines.remove(i);
					return mGroupLine;
				}
			}
		}
		
		return null;
	}

}
