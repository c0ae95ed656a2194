/*
 * Empty subclass; all its behavior comes from the inherited Umeng share-callback activity.
 */
package com.caldevio.kada.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
