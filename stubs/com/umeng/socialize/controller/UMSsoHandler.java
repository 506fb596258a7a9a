// Stand-in for the Umeng share SDK (old API): finishes a platform's single sign-on from onActivityResult.
package com.umeng.socialize.controller;

import android.content.Intent;

public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
