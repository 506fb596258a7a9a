// Stand-in for the Umeng share SDK (old API): the shared item passed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
