package com.netease.mpay.oversea.lvu.model;

import com.netease.mpay.oversea.http.api.ApiResponseBase;
import com.netease.mpay.oversea.lvu.LoginEntry;

import java.util.ArrayList;

/**
 * The regions the account server offers for the age/region page.
 */
public class RegionListResult extends ApiResponseBase {
    /**
     * Keeps the server's order, and is empty when the server lists none.
     */
    public final ArrayList<LoginEntry> regions = new ArrayList<>();
}
