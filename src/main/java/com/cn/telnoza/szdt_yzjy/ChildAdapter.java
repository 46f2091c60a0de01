/*
 * Backs a grid of images given as URL or path strings and keeps the positions the user has
 * selected. The constructor attaches the click listener to the grid, so each tap toggles that
 * position and redraws the grid. getView loads each image and sets its checkbox from the
 * selection.
 */
package com.cn.telnoza.szdt_yzjy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的九宫格：点一下选中，再点取消
 */
public class ChildAdapter extends MyBaseAdapter<String> {

	/**
	 * Holds grid positions, not items; getSelectItems returns this same live list.
	 */
	private List<Integer> selectItems = new ArrayList<Integer>();
	private BitmapUtils bitmapUtils;

	public ChildAdapter(Context context, List<String> list, GridView gridView) {
		super(context, list);
		bitmapUtils = new BitmapUtils(context);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// remove with a boxed Integer removes the value, not the index. If nothing was
				// removed, the position was not selected, so it is added.
				if (!selectItems.remove(Integer.valueOf(position))) {
					selectItems.add(position);
				}
				notifyDataSetChanged();
			}
		});
	}

	public List<Integer> getSelectItems() {
		return selectItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled view is given; the image and checkbox are set on
			// every call, so a recycled row shows its own state.
			convertView = View.inflate(context, R.layout.show_image_item, null);
		}
		bitmapUtils.display(convertView.findViewById(R.id.child_image), list.get(position));
		((CheckBox) convertView.findViewById(R.id.child_checkbox)).setChecked(selectItems.contains(position));
		return convertView;
	}
}
