/*
 * Starts the app in Robolectric and prints the agent code, unique id, network state, one battery
 * push and the granted audio check, as a quick look at what Lua would receive. It asserts nothing.
 */
package org.cocos2dx.lua;

import android.content.Intent;

import NorvaTro.JniHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does, plays Lua for a few calls and prints what Lua received. */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends LuaTestBase {
    @Test
    public void start() {
        int battery = luaFunction(), audio = luaFunction();
        JniHelper.setAgentCode("A7");
        System.out.println("getAgentCode -> " + JniHelper.getAgentCode());
        System.out.println("getUniqueId -> " + JniHelper.getUniqueId());
        System.out.println("isConn -> " + JniHelper.isConn());
        JniHelper.battery_monitor(battery);
        // The keys "level" and "scale" are BatteryManager's EXTRA_LEVEL and EXTRA_SCALE, so 80 of
        // 100 prints [80].
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        System.out.println("battery_monitor -> " + received(battery));
        JniHelper.is_audio_open_permission(audio);
        answerPermission(true);
        System.out.println("is_audio_open_permission, granted -> " + received(audio));
    }
}
