/*
 * Fetches a list of activities from the service's Activity/HasActivity endpoint and posts it to
 * the Handler as a List of ActivityModel under the caller's request code. getActivities stores the
 * code and starts the request, and onSuccess parses the reply with Gson. A nonzero state,
 * unparsable JSON or a Volley error each send an empty list instead.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.common.Constants;
import com.wellevex.model.ActivityModel;
import com.wellevex.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class V3_ActivityHasActivity extends BaseApi {

	private String METHOD_NAME = "Activity/HasActivity";
	private int requestCode;

	public V3_ActivityHasActivity(Handler handler, Application context) {
		super(handler, context);
	}

	public void getActivities(int requestCode) {
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object data) {
		super.onSuccess(data);

		parseJson(data.toString());
	}

	@Override
	public void onError(Object error) {
		// An error reply sends the same empty list as a failed parse, so the receiver handles both
		// cases alike.
		sendMessage(requestCode, new ArrayList<ActivityModel>());
	}

	private void parseJson(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int state = jsonObject.getInt("state");
			if(state != 0)
			{
				sendMessage(requestCode, new ArrayList<ActivityModel>());
			}
			else
			{
				JSONArray arrObj = jsonObject.getJSONArray("result");
				// The TypeToken keeps the element type, so Gson builds ActivityModel objects
				// rather than generic maps.
				List<ActivityModel> activityModels = new Gson().fromJson(
						arrObj.toString(),
						new TypeToken<List<ActivityModel>>() {
						}.getType());
				sendMessage(requestCode, activityModels);
			}
		} catch (Exception e) {
			sendMessage(requestCode, new ArrayList<ActivityModel>());
		}
	}

	@Override
	public void getData() {
		// Constants.ServiceURL is joined to the method name with no separator added, so it must
		// end with one.
		String url = Constants.ServiceURL + METHOD_NAME;
		VolleyWrapper.getInstance(context).get(url, this);
	}

}
