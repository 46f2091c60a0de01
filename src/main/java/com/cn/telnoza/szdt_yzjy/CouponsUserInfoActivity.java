/*
 * Shows every coupon the user holds by swapping in its own url and title.
 */
package com.cn.telnoza.szdt_yzjy;

import com.cn.telnoza.szdt_v2.util.BaseApi;

/**
 * 我领到的全部代金券
 */
public class CouponsUserInfoActivity extends CouponsHistoryActivity {
	public CouponsUserInfoActivity() {
		url = BaseApi.COUPONS_DESTALS;
		title = "我的代金券";
	}
}
