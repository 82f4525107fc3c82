/*
 * Reuses one shared Toast for every message, so a new text replaces the toast already showing
 * instead of queueing another one behind it. The Toast is built on the first call from the
 * application's context, and later calls only swap its text before showing it again. Also turns
 * numeric server result codes into the Chinese descriptions shown to users, through a switch that
 * falls back to an empty string.
 */
package com.netease.sixteenhours.utils;

import android.app.Dialog;
import android.widget.Toast;

import com.netease.sixteenhours.application.SixteenHoursApplication;

/**
 * 控制全局唯一的Toast对象
 */
public class ToastUtils {
	
	/**
	 * Null until the first showToast call and never cleared again in this class, so every later
	 * call works on this same instance.
	 */
	private static Toast mToast = null;
	
	/**
	 * 控制全局Toast显示
	 * @param desc
	 */
	public static void showToast(String desc){
		// Creation happens only once, so the LENGTH_LONG duration chosen here stays fixed for
		// every later message. The application-wide context is used rather than a screen's, so the
		// static reference is not tied to any Activity.
		if (null == mToast) {
			mToast = Toast.makeText(SixteenHoursApplication.getInstance().getContext(), desc, Toast.LENGTH_LONG);
		} else {
			// Reusing the instance is what keeps messages from stacking: showToast("A") followed
			// quickly by showToast("B") updates the one toast to B rather than queueing two
			// toasts.
			mToast.setText(desc);
		}
		
		// Shows the same object whether it was just created or only had its text changed.
		mToast.show();
	}
	
	public static final void dialogTitleLineColor(Dialog mDialog) {
	}
	
	/**
	 * 根据错误码，返回错误信息
	 * @param errorCode
	 * @return
	 */
	public static String show(int errorCode){
		// Stays as the empty string for any code without a case, so callers get "" rather than
		// null for unknown codes.
		String errorDesc = "";
		
		// Each case only assigns a constant and breaks, so case order does not matter and a code
		// can never pick up another code's text.
		switch (errorCode) {
		
			//基本错误码
			case 0:{
				// Codes 0 to 2 are the base results; 2 maps to the success text, so passing a
				// success code still yields a non-empty description.
				errorDesc = "不支持的请求方式";
			}
			break;
			case 1:{
				errorDesc = "失败";
			}
			break;
			case 2:{
				errorDesc = "成功";
			}
			break;
			case 3:{
				// Codes 3 to 30 cover file upload, login, registration, verification codes and
				// passwords.
				errorDesc = "上传文件时服务器未获取到文件";
			}
			break;
			case 4:{
				errorDesc = "文件名为空";
			}
			break;
			case 5:{
				errorDesc = "商品ID为空";
			}
			break;
			case 6:{
				errorDesc = "商品不存在";
			}
			break;
			case 7:{
				errorDesc = "用户名为空";
			}
			break;
			case 8:{
				errorDesc = "用户密码为空";
			}
			break;
			case 9:{
				errorDesc = "密码错误";
			}
			break;
			case 10:{
				errorDesc = "用户(会员)不存在";
			}
			break;
			case 11:{
				errorDesc = "用户名不符合规则";
			}
			break;
			case 12:{
				errorDesc = "验证码为空";
			}
			break;
			case 13:{
				errorDesc = "密码不符合规则";
			}
			break;
			case 14:{
				errorDesc = "确认密码为空";
			}
			break;
			case 15:{
				errorDesc = "确认密码不符合规则";
			}
			break;
			case 16:{
				errorDesc = "无效的电话号码";
			}
			break;
			case 17:{
				errorDesc = "验证码失效";
			}
			break;
			case 18:{
				errorDesc = "验证码错误";
			}
			break;
			case 19:{
				errorDesc = "两次密码不一致";
			}
			break;
			case 20:{
				errorDesc = "用户昵称不符合规则";
			}
			break;
			case 21:{
				errorDesc = "会员已经存在";
			}
			break;
			case 22:{
				errorDesc = "手机号码长度错误";
			}
			break;
			case 23:{
				errorDesc = "电话号码为空";
			}
			break;
			case 24:{
				errorDesc = "获取验证码的验证方式错误";
			}
			break;
			case 25:{
				errorDesc = "会员ID为空";
			}
			break;
			case 26:{
				errorDesc = "小区ID为空";
			}
			break;
			case 27:{
				errorDesc = "电话号码已经被注册";
			}
			break;
			case 28:{
				errorDesc = "旧密码为空";
			}
			break;
			case 29:{
				errorDesc = "旧密码错误";
			}
			break;
			case 30:{
				errorDesc = "参数无效";
			}
			break;
			case 31:{
				// Codes 31 to 59 cover order placement, delivery address, payment, cancellation
				// and reviews.
				errorDesc = "订单收货人为空";
			}
			break;
			case 32:{
				errorDesc = "订单收货人电话号码为空";
			}
			break;
			case 33:{
				errorDesc = "订单收货地址为空";
			}
			break;
			case 34:{
				errorDesc = "店铺ID为空";
			}
			break;
			case 35:{
				errorDesc = "店铺不存在";
			}
			break;
			case 36:{
				errorDesc = "未选择支付方式或者不支持的支付方式";
			}
			break;
			case 37:{
				errorDesc = "省份为空";
			}
			break;
			case 38:{
				errorDesc = "城市为空";
			}
			break;
			case 39:{
				errorDesc = "区域为空";
			}
			break;
			case 40:{
				errorDesc = "订单商品信息无效";
			}
			break;
			case 41:{
				errorDesc = "数量无效";
			}
			break;
			case 42:{
				errorDesc = "订单ID为空";
			}
			break;
			case 43:{
				errorDesc = "订单不存在";
			}
			break;
			case 44:{
				errorDesc = "订单已经取消";
			}
			break;
			case 45:{
				errorDesc = "订单已经完成，不能取消";
			}
			break;
			case 46:{
				errorDesc = "商品不存在指定的店铺中";
			}
			break;
			case 47:{
				errorDesc = "商品已经被会员收藏";
			}
			break;
			case 48:{
				errorDesc = "订单评价内容为空";
			}
			break;
			case 49:{
				errorDesc = "评级信息为空";
			}
			break;
			case 50:{
				errorDesc = "评价内容不符合规则";
			}
			break;
			case 51:{
				errorDesc = "订单为完成，不能评价";
			}
			break;
			case 52:{
				errorDesc = "订单已经评价，不需要再评价";
			}
			break;
			case 53:{
				errorDesc = "ID为空";
			}
			break;
			case 54:{
				errorDesc = "购买记录不存在";
			}
			break;
			case 55:{
				errorDesc = "订单已经完成";
			}
			break;
			case 56:{
				errorDesc = "订单未到达收货确认阶段，无法确认";
			}
			break;
			case 57:{
				errorDesc = "订单提交成功，但支付失败";
			}
			break;
			case 58:{
				errorDesc = "订单已支付";
			}
			break;
			case 59:{
				errorDesc = "订单不需要APP支付（货到付款）";
			}
			break;
			case 60:{
				// Codes 60 to 62 are member-card checks, with 109, 110 and 113 adding top-up cases
				// further down.
				errorDesc = "会员卡不存在";
			}
			break;
			case 61:{
				errorDesc = "会员卡已冻结";
			}
			break;
			case 62:{
				errorDesc = "会员卡余额不足";
			}
			break;
			case 63:{
				errorDesc = "记录不存在";
			}
			break;
			case 64:{
				errorDesc = "联系地址无效";
			}
			break;
			case 65:{
				errorDesc = "联系人姓名无效";
			}
			break;
			case 66:{
				errorDesc = "街道地址无效";
			}
			break;
			case 67:{
				errorDesc = "记录已存在";
			}
			break;
			case 68:{
				errorDesc = "在指定的时间内请求频繁";
			}
			break;
			case 69:{
				errorDesc = "商品剩余数量不足";
			}
			break;
			case 70:{
				errorDesc = "该商品已经评价";
			}
			break;
			case 71:{
				// Codes 71 to 77 concern employees; 75 returns the same text as 12.
				errorDesc = "雇员名字为空";
			}
			break;
			case 72:{
				errorDesc = "雇员密码为空";
			}
			break;
			case 73:{
				errorDesc = "雇员店铺id为空";
			}
			break;
			case 74:{
				errorDesc = "雇员不存在";
			}
			break;
			case 75:{
				errorDesc = "验证码为空";
			}
			break;
			case 76:{
				errorDesc = "雇员id为空";
			}
			break;
			case 77:{
				errorDesc = "商品条码为空";
			}
			break;
			
			
			// There is no case for 78, so that code reaches the default branch and returns the
			// empty string.
			case 79:{
				errorDesc = "设备Token为空";
			}
			break;
			case 80:{
				errorDesc = "设备操作系统名称及版本号为空";
			}
			break;
			case 81:{
				errorDesc = "支付密码错误";
			}
			break;
			case 82:{
				errorDesc = "文件格式错误";
			}
			break;
			case 83:{
				errorDesc = "设备类型为空";
			}
			break;
			case 84:{
				errorDesc = "未找到设备的APP";
			}
			break;
			case 85:{
				// Codes 85 to 108 cover owners, community notices, repairs, complaints and the
				// community, building, unit and room lookups.
				errorDesc = "缴费类型为空";
			}
			break;
			case 86:{
				errorDesc = "业主id为空";
			}
			break;
			case 87:{
				errorDesc = "故障描述信息为空";
			}
			break;
			case 88:{
				errorDesc = "业主不存在";
			}
			break;
			case 89:{
				errorDesc = "通知不存在";
			}
			break;
			case 90:{
				errorDesc = "没有保修记录";
			}
			break;
			case 91:{
				errorDesc = "账单类型为空";
			}
			break;
			case 92:{
				errorDesc = "标题为空";
			}
			break;
			case 93:{
				errorDesc = "投诉id为空";
			}
			break;
			case 94:{
				errorDesc = "没有指定的投诉记录";
			}
			break;
			case 95:{
				errorDesc = "业主已经存在";
			}
			break;
			case 96:{
				errorDesc = "电话号码不符合规则";
			}
			break;
			case 97:{
				errorDesc = "小区名称为空";
			}
			break;
			case 98:{
				errorDesc = "楼栋名称为空";
			}
			break;
			case 99:{
				errorDesc = "单元名称为空";
			}
			break;
			case 100:{
				errorDesc = "房间号为空";
			}
			break;
			case 101:{
				errorDesc = "业主姓名为空";
			}
			break;
			case 102:{
				errorDesc = "该用户已加入该房间";
			}
			break;
			case 103:{
				errorDesc = "小区不存在";
			}
			break;
			case 104:{
				errorDesc = "楼栋不存在";
			}
			break;
			case 105:{
				errorDesc = "单元不存在";
			}
			break;
			case 106:{
				errorDesc = "房间不存在";
			}
			break;
			case 107:{
				errorDesc = "已经是业主";
			}
			break;
			case 108:{
				errorDesc = "注册房间成员失败";
			}
			break;
			case 109:{
				errorDesc = "无效的充值金额";
			}
			break;
			case 110:{
				errorDesc = "会员卡已经存在";
			}
			break;
			case 111:{
				errorDesc = "无效的页码";
			}
			break;
			case 112:{
				errorDesc = "订单已被配送";
			}
			break;
			case 113:{
				errorDesc = "充值ID为空";
			}
			break;
			case 114:{
				errorDesc = "订单推送的ID为空";
			}
			break;
			
			// There is no case for 115, so it also returns the empty string.
			case 116:{
				errorDesc = "查找订单关键字不能为空，请输入会员名或电话";
			}
			break;
			case 117:{
				errorDesc = "新密码不能为空";
			}
			break;
			case 118:{
				errorDesc = "新旧密码相同";
			}
			break;
		// Also catches negative codes and anything above 118, all of which leave errorDesc empty.
		default:
			break;
		}
		// Never null: either one of the constant texts or the empty string set before the switch.
		return errorDesc;
		
	}
}
