package com.wellevex.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.R;
import com.wellevex.search.tFloor;

/**
 * One floor of a park's offline micro-map, a page of Search_ShowMapActivity. It shows the bitmap
 * it is given, or else decodes the floor's own image.
 */
public class Search_MapFragment extends Fragment {

	private tFloor floor;
	private Bitmap bitmap;

	/**
	 * The floor and bitmap are kept in fields, not in the arguments: a map image can be larger
	 * than a saved state may hold.
	 */
	public static Search_MapFragment newInstance(tFloor floor, Bitmap bitmap) {
		Search_MapFragment fragment = new Search_MapFragment();
		fragment.floor = floor;
		fragment.bitmap = bitmap;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_map, container, false);
		ImageView ivFloor = (ImageView) view.findViewById(R.id.map_ivFloor);
		TextView tvFloorName = (TextView) view.findViewById(R.id.map_tvFloorName);

		if (floor != null) {
			tvFloorName.setText(floor.FloorName);
			if (bitmap == null && floor.Image != null && floor.Image.length > 0) {
				bitmap = BitmapFactory.decodeByteArray(floor.Image, 0, floor.Image.length);
			}
		}
		if (bitmap != null) {
			ivFloor.setImageBitmap(bitmap);
		}
		return view;
	}
}
