/*
 * Lets the user type a class search term and opens SearchResultActivity with it. Recent terms are
 * kept in shared preferences as one comma-separated string under SEARCH_HISTORY. initData reads
 * that string, cuts it to its first four entries and fills up to four history TextViews, hiding
 * the unused ones. search prepends the new term to the in-memory history before saving, so the
 * newest term comes first. delHistory removes the stored key and hides the history views.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 搜索班级
 */
public class SearchClassActivity extends Activity {

	@ViewInject(R.id.search_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_search)
	private TextView toSearch;
	@ViewInject(R.id.search_history)
	private TextView tv_history;
	@ViewInject(R.id.search_del)
	private ImageView iv_del;
	@ViewInject(R.id.search_et)
	private EditText et_search;
	/**
	 * Comma-separated terms, newest first, as read in initData; it is null when nothing is stored,
	 * and search uses it as the tail of the next saved string.
	 */
	private String history;// 搜索历史
	private String[] splits;
	@ViewInject(R.id.search_history1)
	private TextView tv_history1;
	@ViewInject(R.id.search_history2)
	private TextView tv_history2;
	@ViewInject(R.id.search_history3)
	private TextView tv_history3;
	@ViewInject(R.id.search_history4)
	private TextView tv_history4;

	/**
	 * Key under which the history string is read, saved and removed.
	 */
	public static final String SEARCH_HISTORY = "search_history";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_class);
		// Fills the view fields and binds onClick through its @OnClick annotation; it must run
		// before initData, which uses those views.
		ViewUtils.inject(this);
		initData();
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		// 获取存储在本地的历史搜索
		history = SharedPreferencesUtil.getStringData(getApplicationContext(),
				SEARCH_HISTORY, null);
		if (history != null) {
			//以","分割，将历史搜索添加在tv上
			splits = history.split(",");

			// 截取最新输入的四条记录
			if (splits.length > 4) {
				// Keeps only the first four entries, and since history is also what search
				// prepends to, the stored string stays short: a saved "e,d,c,b,a" becomes
				// "e,d,c,b" here, and searching "f" then saves "f,e,d,c,b".
				history=splits[0]+","+splits[1]+","+splits[2]+","+splits[3];
				splits = history.split(",");
				// Re-splitting drops trailing empty entries ("a,b,c," splits into three), so the
				// count is checked before all four views are filled.
				if(splits.length==4){
					tv_history1.setText(splits[0]);
					tv_history2.setText(splits[1]);
					tv_history3.setText(splits[2]);
					tv_history4.setText(splits[3]);
				}
			}

			// Split yields no entries only when the string holds nothing but commas, and then the
			// whole history area is hidden; with one to three entries the unused slots are hidden.
			if (splits.length == 0) {
				tv_history.setVisibility(View.GONE);
				tv_history1.setVisibility(View.GONE);
				tv_history2.setVisibility(View.GONE);
				tv_history3.setVisibility(View.GONE);
				tv_history4.setVisibility(View.GONE);
				iv_del.setVisibility(View.GONE);
			} else if (splits.length == 1) {
				tv_history1.setText(splits[0]);
				tv_history2.setVisibility(View.GONE);
				tv_history3.setVisibility(View.GONE);
				tv_history4.setVisibility(View.GONE);
			} else if (splits.length == 2) {
				tv_history1.setText(splits[0]);
				tv_history2.setText(splits[1]);
				tv_history3.setVisibility(View.GONE);
				tv_history4.setVisibility(View.GONE);
			} else if (splits.length == 3) {
				tv_history1.setText(splits[0]);
				tv_history2.setText(splits[1]);
				tv_history3.setText(splits[2]);
				tv_history4.setVisibility(View.GONE);
			} else if (splits.length == 4) {
				tv_history1.setText(splits[0]);
				tv_history2.setText(splits[1]);
				tv_history3.setText(splits[2]);
				tv_history4.setText(splits[3]);
			}
		} else {
			// With no stored history, the header and the delete icon are hidden.
			tv_history.setVisibility(View.GONE);
			iv_del.setVisibility(View.GONE);
		}
	}

	/**
	 * Bound by ViewUtils.inject to these three ids; any other id falls through the switch with no
	 * action.
	 */
	@OnClick({ R.id.search_back, R.id.tv_search, R.id.search_del })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.tv_search:
			search();
			break;
		case R.id.search_del:
			delHistory();
			break;
		}
	}

	/**
	 * 搜索班级
	 * 
	 */
	private void search() {
		// 判断输入框的内容不能否为空
		if ("".equals(et_search.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "搜索内容不能为空哦", Toast.LENGTH_SHORT).show();
		} else {
			
			// The input is trimmed, so a box holding only whitespace counts as empty and shows the
			// toast instead.
			String searchContent=et_search.getText().toString().trim();
			if(history!=null){
				// The new term is prepended without removing duplicates, so searching the same
				// term twice stores it twice.
				searchContent=searchContent+","+history;
			}
			Intent intent = new Intent(SearchClassActivity.this,
					SearchResultActivity.class);
			Bundle bundle = new Bundle();
			// Only the trimmed input goes to SearchResultActivity; the combined history string is
			// saved but not sent.
			intent.putExtra("searchContent",
					et_search.getText().toString().trim());
			intent.putExtras(bundle);
			startActivity(intent);
			//将搜索的结果存入本地
			SharedPreferencesUtil.saveStringData(getApplicationContext(),
					SEARCH_HISTORY, searchContent);
		}
	}

	/**
	 * 删除历史消息记录
	 * 
	 */
	private void delHistory() {
		// Hides every history view at once, and removing the key makes initData take its null
		// branch on the next launch.
		tv_history.setVisibility(View.GONE);
		tv_history1.setVisibility(View.GONE);
		tv_history2.setVisibility(View.GONE);
		tv_history3.setVisibility(View.GONE);
		tv_history4.setVisibility(View.GONE);
		iv_del.setVisibility(View.GONE);
		SharedPreferencesUtil.removeStringData(getApplicationContext(),
				SEARCH_HISTORY);
		Toast.makeText(getApplicationContext(), "清除历史记录成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		// Clears the search box each time the activity returns to the foreground, such as after
		// coming back from the results.
		super.onResume();
		//每当返回时，清空搜索框中的内容
		et_search.setText("");
	}
}
