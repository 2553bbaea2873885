// Stand-in for JsPermission (com.jia.jspermission, not served here): only the members the app calls, written from its callers.
package com.jia.jspermission.listener;

public interface JsPermissionListener {

    void onPermit(int requestCode, String... permission);

    void onCancel(int requestCode, String... permission);
}
