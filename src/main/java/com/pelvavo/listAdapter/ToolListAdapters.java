/*
 * Binds a list of ToolsAppInfo entries to rows inflated from the toolitems layout, one row per
 * entry. getView fills the icon according to each entry's numeric type: types 0 and 2 hold a
 * Bitmap, type 1 holds a Drawable, and type 0 also starts an IconAsyncTask on the entry's icon
 * URL. For types 0 and 2, an overlay image marks tools whose package is not installed, using a
 * Chinese or English drawable depending on the locale check.
 */
package com.pelvavo.listAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardario.android.utils.XMLog;
import com.gardario.psdk.R;
import com.pelvavo.util.IconAsyncTask;
import com.pelvavo.util.ToolsAppInfo;
import com.pelvavo.util.Util;

import java.util.ArrayList;

public class ToolListAdapters extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	ArrayList<ToolsAppInfo> list;
	
	public ToolListAdapters(Context c, 
			ArrayList<ToolsAppInfo> listOfIcons) {
		list = listOfIcons;
		mInflater = LayoutInflater.from(c);
		context = c;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the list entry, so callers get an Integer index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.toolitems, null);
		}
		// A reused view is filled anew with this position's tool.
		ImageView icon = (ImageView) view.findViewById(R.id.ItemImage);
		ImageView bg = (ImageView) view.findViewById(R.id.imagebg);
		// The overlay is cleared first because convertView may still carry the not-installed badge
		// from an earlier row, which would otherwise show on an installed tool.
		bg.setBackgroundResource(0);
		// A wrong cast of image or a failed lookup is caught here, which may leave the icon as it
		// was; the name below is still set.
		try {
			if (list.get(position).type == 0) {
				XMLog.v("ToolListPosition:" + position);
				icon.setImageBitmap((Bitmap) (list.get(position).image));
				// The bitmap set just above stays visible until the async task, given this
				// ImageView, loads a replacement from the icon URL.
				new IconAsyncTask(list.get(position).getIconUrl()).execute(icon);
				if (!Util.isSoftInstalled(context,
						list.get(position).getPackageName())) {
					if (Util.isChinese()) {
						bg.setBackgroundResource(R.drawable.no_install);
					}
					else {
						bg.setBackgroundResource(R.drawable.no_install_en);
					}
				}
			}
			else if (list.get(position).type == 1) {
				icon.setImageDrawable((Drawable) list.get(position).image);
			}
			else if (list.get(position).type == 2){
				icon.setImageBitmap((Bitmap) (list.get(position).image));
				if (!Util.isSoftInstalled(context,
						list.get(position).getPackageName())) {
					if (Util.isChinese()) {
						bg.setBackgroundResource(R.drawable.no_install);
					}
					else {
						bg.setBackgroundResource(R.drawable.no_install_en);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView text = (TextView) view.findViewById(R.id.ItemText);
		text.setText(list.get(position).getName());
		return view;
	}
}
