/*
 * Unit-checks the static JSON parsers of the data models and the URL and option helpers, using
 * literal server replies. Each test feeds one format method a reply string and asserts the rules
 * screens depend on. These include the data field returned as text, defaults for missing fields,
 * lists that skip non-object entries, and pay flags given as numbers or booleans. No network or UI
 * is involved; HostConstants.initUrl changes global URL constants that other tests set again in
 * their own setUp.
 */
package com.cylanex.sdk.ui.data.model;

import android.util.Pair;

import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parsers and helpers whose rules the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class ModelParserTest {

    @Test
    public void resultBodyFormatGivesDataAsText() throws Exception {
        // An object-valued data comes back as its JSON text, and a string-valued data as the plain
        // string.
        assertEquals("{\"money\":\"1.00\"}", ResultBody.format("{\"code\":200,\"data\":{\"money\":\"1.00\"}}").getData());
        assertEquals("GIFT-KEY", ResultBody.format("{\"code\":200,\"data\":\"GIFT-KEY\"}").getData());
        // missing and JSON null both become "", which callers' JSON parsing rejects with JSONException
        assertEquals("", ResultBody.format("{\"code\":1001,\"msg\":\"x\"}").getData());
        assertEquals("", ResultBody.format("{\"code\":200,\"data\":null}").getData());
    }

    @Test
    public void secondaryAccountListAndDefault() throws Exception {
        // Two accounts, only the second with is_default 1; user_pools is returned as the second
        // element of the pair.
        String json = "{\"code\":200,\"data\":{\"user_pools\":5,\"list\":["
                + "{\"id\":1,\"uid\":\"u1\",\"nickname\":\"a\",\"is_default\":0,\"status\":1},"
                + "{\"id\":2,\"uid\":\"u2\",\"nickname\":\"b\",\"is_default\":1,\"status\":0}]}}";
        Pair<List<SecondaryAccount>, Integer> data = SecondaryAccount.format(json).getData();
        assertEquals(5, (int) data.second);
        assertEquals("u2", SecondaryAccount.getDefaultAccount(data.first).getUid());
        assertEquals(2, SecondaryAccount.formatList(json).getData().size());
        // Once no entry has is_default 1, getDefaultAccount returns null rather than falling back
        // to the first entry.
        data.first.get(1).setIsDefault(0);
        assertNull(SecondaryAccount.getDefaultAccount(data.first));
        // A null list input gives an empty list, not null.
        assertTrue(SecondaryAccount.formatAccountList(null).isEmpty());
        // an empty data object still gives a list callers can call isEmpty on
        assertTrue(SecondaryAccount.format("{\"code\":200,\"data\":{}}").getData().first.isEmpty());
    }

    @Test
    public void secondaryLoginResultIsFilledForUnopenedServer() throws Exception {
        // A non-200 code still parses its data object, so the first_time value is available for
        // the message about a server that is not yet open.
        ResultBody<SecondaryAccountLoginResult> body =
                SecondaryAccountLoginResult.format("{\"code\":2,\"msg\":\"未开服\",\"data\":{\"first_time\":\"1700000000\"}}");
        assertEquals(2, body.getCode());
        assertEquals("1700000000", body.getData().getFirstTime());
    }

    @Test
    public void rechargeOrderDefaultsAndPayStatus() throws Exception {
        // The order has no app_discount or pay_list; pay_status appears once as 1 and once as
        // false, and both forms must map to booleans.
        RechargeOrder order = RechargeOrder.format("{\"code\":200,\"data\":{\"ordernumber\":\"N1\","
                + "\"pay_list_extend\":[{\"pay_code\":\"coupon\",\"pay_status\":1},{\"pay_code\":\"welfare\",\"pay_status\":false}]}}").getData();
        // A missing app_discount defaults to a value of "10", and pay_list stays null when absent.
        assertEquals("10", order.getAppDiscount().getValue());
        assertNull(order.getPayList());
        assertTrue(order.getPayListExtend().get(0).getPayStatus());
        assertFalse(order.getPayListExtend().get(1).getPayStatus());

        Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>> config = RechargeOrder.formatPayConfig(
                "{\"code\":200,\"data\":{\"pay_list\":[{\"pay_code\":\"alipay\",\"pay_status\":true,\"pay_code_name\":\"支付宝\"}]}}").getData();
        // formatPayConfig returns a non-null second list even when the reply has no entries for
        // it.
        assertTrue(config.first.get(0).getPayStatus());
        assertNotNull(config.second);
    }

    @Test
    public void rechargeCouponsKeepServerSelection() throws Exception {
        // total comes back as the first element of the pair, and each is_select of 0 or 1 becomes
        // isSelected.
        Pair<Integer, List<RechargeOrderCouponList>> data = RechargeOrderCouponList.format("{\"code\":200,\"data\":{\"total\":2,\"list\":["
                + "{\"id\":1,\"coupon_id\":11,\"amount\":\"5\",\"start_fee\":\"50\",\"is_select\":0},"
                + "{\"id\":2,\"coupon_id\":12,\"amount\":\"10\",\"start_fee\":\"100\",\"is_select\":1}]}}").getData();
        assertEquals(2, (int) data.first);
        assertFalse(data.second.get(0).isSelected());
        assertTrue(data.second.get(1).isSelected());
    }

    @Test
    public void listParsersSkipNonObjectsAndKeepEmptyLists() throws Exception {
        // The bare number 1 in the data array is skipped, leaving only the object entry.
        assertEquals(1, CouponList.format("{\"code\":200,\"data\":[1,{\"id\":3,\"name\":\"满减券\"}]}").getData().size());
        assertTrue(WalletRecord.format("{\"code\":200,\"data\":[]}").getData().isEmpty());
        // When the reply has no data, as with code 1001, getData is null rather than an empty
        // list.
        assertNull(WelfareCoinRecord.format("{\"code\":1001,\"msg\":\"过期\"}").getData());
        // A detail without order_pay_logs leaves that list null.
        assertNull(RechargeOrderDetail.format("{\"code\":200,\"data\":{\"status\":1}}").getData().getOrder_pay_logs());
    }

    @Test
    public void hostUrlsAndOptionCheck() {
        HostConstants.initUrl("127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/login", HostConstants.login);
        // A URL that already has a scheme keeps it, and a missing trailing slash is added.
        HostConstants.initUrl("https://example.invalid");
        assertEquals("https://example.invalid/getSubList", HostConstants.getSubList);

        // A blank address makes the option invalid (null), as does a null option.
        assertNull(Option.checkOptionParams(new Option(" ", "1", "g", false)));
        assertNull(Option.checkOptionParams(null));
        // The address is trimmed, so a valid option is kept even with the other two fields null.
        assertEquals("http://h", Option.checkOptionParams(new Option(" http://h ", null, null, true)).getIpAddress());
    }
}
