/*
 * Gates runtime permission requests on Android M and later, asking the activity only when some
 * requested permission is not yet granted, and parking the listener under its request code until
 * the answer comes back. When nothing needs asking, the listener is called at once with granted
 * true and system false. onRequestPermissionsResult must be called with the result the activity
 * receives; it finds the parked listener and reports with system true.
 */
package org.cocos2dx.lua;

import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;

public class Permissions {
    public AppActivity context;
    private HashMap<Integer, PermissionsListener> permissions_map;

    public Permissions(AppActivity app){
        context=app;
        permissions_map=new HashMap<>();
    }
    /**
     * Runtime grants exist from API 23 (M); below that, manifest grants suffice, so listeners are
     * answered immediately.
     */
    public boolean needRequestPermissions(){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
    public void addPermissionsListener(Integer permissionsId,String[] permissions,PermissionsListener listener){
        if (needRequestPermissions()) {
            boolean isNeed = false;
            for (int i = 0; i < permissions.length; i++) {
                if (context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    isNeed = true;
                    break;
                }
            }
            // One ungranted entry is enough to request the whole array again.
            if (isNeed) {
                // Re-registering an id replaces the earlier listener, so only the latest caller
                // hears the result.
                if (permissions_map.containsKey(permissionsId)) {
                    permissions_map.remove(permissionsId);
                }
                permissions_map.put(permissionsId, listener);
                context.requestPermissions(permissions, permissionsId);
            } else {
                listener.requestPermissionsResult(permissionsId, true, false);
            }
        }else{
            listener.requestPermissionsResult(permissionsId, true, false);
        }
    }
    public void removePermissionsListener(Integer permissionsId){
        if (permissions_map.containsKey(permissionsId)) {
            permissions_map.remove(permissionsId);
        }
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // An empty grant array reaches no listener.
        if(grantResults.length==0)
            return;
        for (Integer key:permissions_map.keySet()){
            if(key==requestCode){
                // isGranted only when every permission is granted, and the listener stays registered
                // afterwards.
                boolean isGranted = true;
                for (int grantResult : grantResults) {
                    isGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                permissions_map.get(key).requestPermissionsResult(key,isGranted,true);
                break;
            }
        }
    }
}
