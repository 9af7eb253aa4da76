// Stand-in for the umeng social SDK's base of shared media.
package com.umeng.socialize.media;

public class UMediaObject {
}
