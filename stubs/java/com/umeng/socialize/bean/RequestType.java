// Stand-in for the umeng social SDK's service request type.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
