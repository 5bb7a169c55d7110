/* Stand-in for the cocos2d-x engine's activity: there is no GL view and no GL thread here, so
 * runOnGLThread runs the task at once. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
