/*
 * Handles only ACTION_BATTERY_CHANGED broadcasts: it builds a text of battery percentage and
 * temperature and passes it with code 200 to the helper taken from the IBase singleton.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MQReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            int current = intent.getIntExtra("level", 0);// 获得当前电量
            int total = intent.getIntExtra("scale", 100);// 获得总电量

            // Integer math, e.g. level 45 and scale 200 give 45 * 100 / 200 = 22.
            int percent = current * 100 / total;

            String msg = "电量: ";
            msg += String.valueOf(percent) + "%";


            int temperature = intent.getIntExtra("temperature", 0);
            // The temperature extra is in tenths of a degree, so 253 becomes about 25.3.
            String batteryTemper = String.valueOf((double) temperature * 0.1);
            if (batteryTemper.length() > 4 ) batteryTemper = batteryTemper.substring(0, 4);  //只保留 10.0  这样类型的
            msg += "  温度: " + batteryTemper + "℃";

            IBase.getInstance().getMQHelper().sendMessage(200,msg);
        }
    }
}
