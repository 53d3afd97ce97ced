/*
 * Wraps one code seat's ad list so it maps to JSON of the form {"list":[...]}. The list can be
 * null.
 */
package com.cloud.hisavana.sdk.data.bean.response;

import java.util.List;

/** A code seat's ads, as the ad server sends them and the store keeps them. */
public class DiskAdBean {
    private List<AdsDTO> list;

    public DiskAdBean(List<AdsDTO> list) {
        this.list = list;
    }

    public List<AdsDTO> getList() {
        return list;
    }
}
