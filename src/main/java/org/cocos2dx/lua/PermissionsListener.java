/*
 * Receives a request id's outcome; isSystem marks answers from an actual request.
 */
package org.cocos2dx.lua;

interface PermissionsListener {
    void requestPermissionsResult(Integer id, boolean isGranted,boolean isSystem);
}
