/*
 * Shows one row per downloaded map, with its park name and a version label. Rows are inflated once
 * and reused through a ViewHolder kept in the view tag. Each bind attaches a click listener that
 * starts Search_ShowMapActivity with the row's park code.
 */
package com.wellevex.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.model.MapVersionInfo;
import com.wellevex.ui.activity.search.Search_ShowMapActivity;

import java.util.List;

/**
 * Downloaded park micro-maps. A row opens the map screen of its park, where it can be viewed or
 * deleted.
 */
public class MapInfoAdapter extends BaseAdapter {

	/**
	 * Kept so the click listener can start the map screen from this context.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<MapVersionInfo> mapInfos;

	public MapInfoAdapter(Context context, List<MapVersionInfo> mapInfos) {
		this.context = context;
		this.mapInfos = mapInfos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mapInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mapInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row layout's own parameters
			// without adding the view, which the ListView does itself.
			convertView = inflater.inflate(R.layout.item_map_info, parent, false);
			holder = new ViewHolder();
			holder.tvParkName = (TextView) convertView.findViewById(R.id.map_tvParkName);
			holder.tvVersion = (TextView) convertView.findViewById(R.id.map_tvVersion);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener reads the entry bound at this position.
		final MapVersionInfo info = mapInfos.get(position);
		holder.tvParkName.setText(info.getParkname());
		holder.tvVersion.setText(String.format("版本：%s", info.getVersion()));
		// Set again on every bind, so a recycled row opens the park it now shows, not the one it
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Search_ShowMapActivity.class);
				// Only the park code goes along; the map screen has to find the map from it.
				intent.putExtra("parkcode", info.getParkcode());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvParkName;
		TextView tvVersion;
	}
}
