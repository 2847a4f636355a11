/*
 * Checks how RestHelpers builds a request url: the resource follows the API root, and auth_token
 * (once the current user has one), lang and os are joined after any query the resource already
 * has, with "?" or "&" as fits.
 */
package com.wellenix;

import static org.junit.Assert.assertEquals;

import com.wellenix.http.RestHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the shop app's calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    @Test
    public void urlsJoinTheirOwnQueryWithTheTokenLanguageAndOs() {
        RestHelpers rest = AppController.getInstance().getRestHelpers();
        String root = "http://127.0.0.1:8089/api/v1/";

        rest.setFinalUrl("sale_events");
        assertEquals(root + "sale_events?lang=bg&os=android", rest.getFinalUrl());

        // Set only after the first check, since from here on the current user's token is added to
        // every url that is built.
        AppController.getInstance().getCurrentUser().setUserAuthToken("abc");
        rest.setFinalUrl("user_get_orders_history?page=2");
        assertEquals(root + "user_get_orders_history?page=2&auth_token=abc&lang=bg&os=android", rest.getFinalUrl());
    }
}
