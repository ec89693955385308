package com.qihoo.appstore.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qihoo.productdatainfo.url.DeviceInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StatService;

/**
 * An install-status event for a download that came with a stat url: StatHelper hands it on with
 * the url's parameters (as UrlBuilder built them) and the stat SDK delivers it to the stat server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatHelperTest {

    @Test
    public void statEventReachesTheStatServerWithTheBuiltUrlParameters() throws Exception {
        String host = StatService.register();
        StatHelper.initStatSdk();

        String statUrl = UrlBuilder.buildStatUrl(host + "stat/app?from=list&viewid=9&sdk_v=2");
        StatHelper.reportDownloadStatusDetail("sid1", "com.example.quiz", 3, "", 255, false, statUrl);

        StatService.Received event = StatService.next(StatService.SDK_PATH, 10000);
        assertNotNull(event);
        assertEquals("__ZS_INSTALL_STATUS__", event.params.get("event"));
        assertEquals("9", event.params.get("viewid"));
        assertEquals("com.huajiao.million", event.params.get("pname"));
        assertEquals(DeviceInfo.getInfo(3), event.params.get("m"));
        assertEquals("com.example.quiz", event.params.get("package"));
        assertEquals("0", event.params.get("errno"));
    }
}
