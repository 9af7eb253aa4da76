// Stand-in for the umeng social SDK's share result entity, handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
