/*
 * Stand-in for the Audience Network SDK's ad response: the tracking URLs of each event.
 */
package com.facebook.ads.internal.m;

import java.util.List;
import java.util.Map;

public class a_2 {
    private final Map<e, List<String>> urls;

    public a_2(Map<e, List<String>> urls) {
        this.urls = urls;
    }

    public List<String> a(e event) {
        return urls.get(event);
    }
}
