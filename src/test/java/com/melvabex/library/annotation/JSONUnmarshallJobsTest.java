package com.melvabex.library.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.melvabex.library.annotation.interfaces.JSONBooleanField;
import com.melvabex.library.annotation.interfaces.JSONIntegerField;
import com.melvabex.library.annotation.interfaces.JSONLongField;
import com.melvabex.library.annotation.interfaces.JSONObjectArrayField;
import com.melvabex.library.annotation.interfaces.JSONObjectField;
import com.melvabex.library.annotation.interfaces.JSONStringField;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUnmarshallJobsTest {

    /** The envelope of the server's commodity list (com.brivivan.pz.bean.CommoditysInfoBean). */
    public static class Commodities {
        @JSONIntegerField(key = "rc", value = -1) int rc;
        @JSONStringField(key = "msg", value = "") String msg;
        @JSONObjectField(key = "data", type = Data.class) Data data;
    }

    public static class Data {
        @JSONObjectField(key = "showMsg", type = ShowMsg.class) ShowMsg showMsg;
        @JSONObjectArrayField(key = "commodityInfos", type = Commodity.class) List<Commodity> commodityInfos;

        public Data(JSONObject json) {
            JSONUnmarshall.unmarshall(json, this);
        }
    }

    public static class ShowMsg {
        @JSONBooleanField(key = "isShow") boolean isShow;
        @JSONStringField(key = "msg", value = "") String msg;

        public ShowMsg(JSONObject json) {
            JSONUnmarshall.unmarshall(json, this);
        }
    }

    public static class Commodity {
        @JSONStringField(key = "commodityId", value = "") String commodityId;
        @JSONIntegerField(key = "price", value = 0) int price;
        @JSONBooleanField(key = "owned") boolean owned;
        @JSONIntegerField(key = "useType", value = 1) int useType;
        @JSONLongField(key = "expireTime", value = -1L) long expireTime;

        public Commodity(JSONObject json) {
            JSONUnmarshall.unmarshall(json, this);
        }
    }

    @Test
    public void fillsABeanFromTheServerJson() throws Exception {
        JSONObject json = new JSONObject("{\"rc\":0,\"msg\":\"ok\",\"data\":{\"showMsg\":{\"isShow\":true,\"msg\":\"hi\"},"
                + "\"commodityInfos\":[{\"commodityId\":\"c1\",\"price\":600,\"owned\":true,\"useType\":2,\"expireTime\":1700000000000},"
                + "{\"commodityId\":\"c2\",\"price\":1200}]}}");
        Commodities bean = new Commodities();

        JSONUnmarshall.unmarshall(json, bean);

        assertEquals(0, bean.rc);
        assertEquals("ok", bean.msg);
        assertTrue(bean.data.showMsg.isShow);
        assertEquals("hi", bean.data.showMsg.msg);
        assertEquals(2, bean.data.commodityInfos.size());
        Commodity first = bean.data.commodityInfos.get(0);
        assertEquals("c1", first.commodityId);
        assertEquals(600, first.price);
        assertEquals(1700000000000L, first.expireTime);
        Commodity second = bean.data.commodityInfos.get(1);
        assertEquals(1200, second.price);
        assertFalse(second.owned);
        assertEquals(1, second.useType);
        assertEquals(-1L, second.expireTime);
    }

    public static class NoJsonConstructor {
    }

    public static class WithBadField {
        @JSONObjectField(key = "data", type = NoJsonConstructor.class) NoJsonConstructor data;
        @JSONIntegerField(key = "rc", value = -1) int rc;
        @JSONObjectArrayField(key = "items", type = Commodity.class) List<Commodity> items;
        String plain = "kept";
    }

    @Test
    public void aFieldThatCannotBeFilledIsSkippedAndTheRestAreFilled() throws Exception {
        WithBadField bean = new WithBadField();

        JSONUnmarshall.unmarshall(new JSONObject("{\"data\":{},\"rc\":3,\"plain\":\"changed\"}"), bean);

        assertNull(bean.data);
        assertEquals(3, bean.rc);
        assertTrue(bean.items.isEmpty());
        assertEquals("kept", bean.plain);
    }
}
