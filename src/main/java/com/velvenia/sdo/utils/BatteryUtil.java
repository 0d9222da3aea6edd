/*
 * Listens for battery broadcasts through one shared static receiver. RegisterReceiver builds a
 * filter for the battery-changed, battery-low and battery-okay actions and registers the receiver
 * on the given context. UnregisterReceiver removes that same instance, so the two calls must be
 * paired on the same context. A battery-changed broadcast only prints its health, plug, status,
 * voltage, level, scale, technology and temperature to standard output. Low and okay broadcasts
 * are the only ones forwarded, to Unity3DCallback.notifyBatteryChanged.
 */
package com.velvenia.sdo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtil 
{
    /**
     * One instance serves every register and unregister call; unregistering works only because the
     * very same object is passed both times.
     */
    private static BatteryChangedReceiver receiver = new BatteryChangedReceiver();
    
    public static void RegisterReceiver(Context cxt)
    {
        IntentFilter filter = getFilter();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver is handed the current battery state
        // right after registering. The intent that registerReceiver returns is discarded.
        cxt.registerReceiver(receiver, filter);
    }
    
    public static void UnregisterReceiver(Context cxt)
    {
        // Android throws IllegalArgumentException if this receiver is not currently registered on
        // the context.
        cxt.unregisterReceiver(receiver);
    }
    
    public static class BatteryChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context cxt, Intent intent)
        {
            String action = intent.getAction();
            if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED))
            {
                System.out.println("BatteryChangedReceiver BATTERY_CHANGED_ACTION---");
                // Every extra read here defaults to -1, so a -1 in the printed line means the
                // broadcast did not carry that extra.
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                
                // 电池健康状态
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                // A -1 or any value not listed falls to default and prints nothing.
                switch(health)
                {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        System.out.println("BATTERY_HEALTH_UNKNOWN");
                        break;
                        
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        System.out.println("BATTERY_HEALTH_GOOD");
                        break;
                        
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        System.out.println("BATTERY_HEALTH_OVERHEAT");
                        break;
                        
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        System.out.println("BATTERY_HEALTH_DEAD ");
                        break;
                        
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        System.out.println("BATTERY_HEALTH_OVER_VOLTAGE");
                        break;
                        
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        System.out.println("BATTERY_HEALTH_UNSPECIFIED_FAILURE");
                        break;
                        
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        System.out.println("BATTERY_HEALTH_COLD");
                        break;
                        
                    default:
                        break;
                }
                
                // 电池当前的电量,使用level和scale共同来计算当前的电量百分比
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // 电量最大值
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                
                int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // 0 means running on battery, and like wireless charging it prints nothing.
                switch(plug)
                {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        System.out.println("BATTERY_PLUGGED_AC");
                        break;

                    case BatteryManager.BATTERY_PLUGGED_USB:
                        System.out.println("BATTERY_PLUGGED_USB ");
                        break;
                    
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        break;

                    default:
                        break;
                }
                
                // 电池充电状态
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A missing status (-1) or any unlisted value prints nothing.
                switch(status)
                {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        System.out.println("BATTERY_STATUS_UNKNOWN ");
                        break;

                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        System.out.println("BATTERY_STATUS_CHARGING ");
                        break;
                    
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        System.out.println("BATTERY_STATUS_DISCHARGING  ");
                        break;

                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        System.out.println("BATTERY_STATUS_NOT_CHARGING ");
                        break;

                    case BatteryManager.BATTERY_STATUS_FULL:
                        System.out.println("BATTERY_STATUS_FULL ");
                        break;

                    default:
                        break;
                }
                
                // 电池技术规范
                String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                
                // 电池当前温度
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                
                // Level and scale are printed raw and no percentage is computed. For example,
                // level 45 with scale 100 stands for 45 percent, and temperature is in tenths of a
                // degree Celsius, so 315 is 31.5 °C.
                System.out.println("voltage = " + voltage + " " + "technology"
                        + " = " + technology + " " + "temperature = "
                        + temperature + " level = " + level + " scale = " + scale);
            }
            else if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_LOW))
            {
                System.out.println("BatteryChangedReceiver ACTION_BATTERY_LOW---");
                // Unity is told only about the low and okay transitions: 0 on entering the
                // low-battery state, 1 on leaving it.
                Unity3DCallback.notifyBatteryChanged(0);
            }
            else if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY))
            {
                System.out.println("BatteryChangedReceiver ACTION_BATTERY_OKAY---");
                Unity3DCallback.notifyBatteryChanged(1);
            }
        }
    }
    
    private static IntentFilter getFilter()
    {
        IntentFilter filter = new IntentFilter();
        // Without this action only the low and okay transitions would arrive, and the detailed
        // printout above would never run.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // 低于最低电量时会执行
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        // 当从电池电量过低的状态回复过来是会执行
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        
        return filter;
    }
}
