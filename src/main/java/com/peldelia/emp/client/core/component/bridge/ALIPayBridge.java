/*
 * Gives the bridge an Alipay call: pay checks the order string, passes it to AliPayEntryActivity
 * as an Intent extra, and returns a JSON result string at once.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.OnlinePayment.zxalipay.AliPayEntryActivity;
import com.peldelia.emp.client.core.result.ResultUtil;

/**
 * 支付宝支付：打开支付结果页（AliPayEntryActivity），支付结果以 zxPayResultBack 广播返回
 */
public class ALIPayBridge extends BaseBridge {

	public ALIPayBridge(BaseActivity context) {
		super(context);
	}

	/** {"orderInfo": 订单串} */
	public String pay(JSONObject params) {
		String orderInfo = params.getString("orderInfo");
		// A null or empty orderInfo fails before any activity starts.
		if (orderInfo == null || orderInfo.length() == 0) {
			return ResultUtil.getFailureResult("订单信息为空").toString();
		}
		Intent intent = new Intent(context, AliPayEntryActivity.class);
		intent.putExtra("orderInfo", orderInfo);
		context.startActivity(intent);
		// Success means only that the screen was launched, not that payment finished.
		return ResultUtil.getSuccessResult().toString();
	}
}
