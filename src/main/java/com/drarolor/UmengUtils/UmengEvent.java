/*
 * A stateless singleton that forwards custom events to MobclickAgent in three forms: a bare id, an
 * id with string attributes, or an id with attributes plus an integer value.
 */
package com.drarolor.UmengUtils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengEvent {
    private static UmengEvent instance;
    private UmengEvent() {

    }
    public synchronized static UmengEvent getInstance() {
        if (instance == null) {
            instance = new UmengEvent();
        }
        return instance;
    }
    public void eventId(Context context, String id){
        MobclickAgent.onEvent(context, id);
    }
    /**
     * The raw HashMap type accepts the map built by the bridge module without generic checks.
     */
    public void eventId(Context context, String id, HashMap map){
        MobclickAgent.onEvent(context, id,map);
    }
    public void eventIdValue(Context context, String eventId, Map<String, String> map,int value){
        MobclickAgent.onEventValue(context, eventId, map,value);
    }
}
