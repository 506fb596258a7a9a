// Stand-in for the Umeng share SDK (old API): anything UMSocialService.setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
