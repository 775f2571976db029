/*
 * Requests app update information with a plain GET to a fixed address. getData sends the request
 * with this instance as the listener, and onSuccess passes the reply text to parseJson. onError is
 * overridden with an empty body, so this class forwards no error to the handler.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.utils.VolleyWrapper;

import org.json.JSONObject;

public class VersionApi extends BaseApi {

    /**
     * An absolute address used as is, not built from Constants like the other endpoints here.
     */
    private String url= "http://update.example/index.php/Home/App/appUpdate";

    public VersionApi(Handler handler, Application context) {
        super(handler, context);
    }

    @Override
    public void onSuccess(Object data) {
        parseJson(data.toString());
    }

    @Override
    public void onError(Object error) {

    }

    @Override
    public void getData() {
        VolleyWrapper.getInstance(context).get(url,this);
    }

    private void parseJson(String json){
        try{
            JSONObject object = new JSONObject(json);
        }catch (Exception e){

        }


    }
}
