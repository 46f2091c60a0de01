/*
 * Lists a school's department phone numbers fetched from the server and opens the dialer on the
 * one tapped. The adapter wraps the contacts list itself, so the network callback adds to that
 * list and then notifies the adapter. Until the server answers, or if the request fails, the list
 * stays empty.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系学校：学校各部门的电话，点一下拨号
 */
public class ContactSchoolActivity extends Activity {

	/**
	 * Filled by ViewUtils.inject in onCreate; these fields are null before that call.
	 */
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.lv_contact)
	private ListView lv_contact;

	/**
	 * Shared by the adapter and the click handler, so a row position maps straight to an entry.
	 */
	private final List<Contact> contacts = new ArrayList<Contact>();

	static class Contact {
		String name;
		String tel;

		/**
		 * Gives the row text: the name and number separated by two spaces.
		 */
		@Override
		public String toString() {
			return name + "  " + tel;
		}
	}

	/**
	 * Mirrors the response: errorCode "0" marks success and data holds the contacts.
	 */
	static class ContactBean {
		String errorCode;
		List<Contact> data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact_school);
		// Must follow setContentView so the annotated views can be found.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("联系学校");
		final ArrayAdapter<Contact> adapter = new ArrayAdapter<Contact>(this, android.R.layout.simple_list_item_1, contacts);
		lv_contact.setAdapter(adapter);
		lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ACTION_DIAL only fills the number into the dialer; the user still places the
				// call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contacts.get(position).tel)));
			}
		});
		RequestParams params = new RequestParams();
		// SCHOOL_ID goes as a query parameter even though the request is a POST.
		params.addQueryStringParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, BaseApi.CONTACT_SCHOOLL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ContactBean bean = GsonUtil.jsonToBean(responseInfo.result, ContactBean.class);
				// Any other code leaves the list empty, and a failed request is ignored the same
				// way.
				if ("0".equals(bean.errorCode)) {
					contacts.addAll(bean.data);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		finish();
	}
}
