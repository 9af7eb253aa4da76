// Stand-in for afinal's AjaxParams: request parameters kept in a map (subclassed by MyAjaxParams).
package net.tsz.afinal.http;

import java.io.Serializable;
import java.util.HashMap;

public class AjaxParams implements Serializable {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
