package com.qihoo.usershare.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.usershare.AccountTestSupport;
import com.qihoo.usershare.AppResourceIds.ViewIds;
import com.qihoo.usershare.user.adapter.PhoneNumberAdapter;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.util.UserInfoManager;
import com.rallavel.lib.asocial.util.EncodeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nickname and phone region against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startServer();
    }

    @Test
    public void setNickname() throws Exception {
        AccountTestSupport.signUp("+86" + AccountTestSupport.newPhone(), EncodeUtil.encode("secret123"));
        final SetNickNameActivity activity = Robolectric.buildActivity(SetNickNameActivity.class).setup().get();
        type(activity, ViewIds.edit_signture, "小明");
        activity.findViewById(ViewIds.tv_complete).performClick();
        AccountTestSupport.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("小明", UserInfoManager.getNickname());
    }

    @Test
    public void pickCountryCode() throws Exception {
        final PhoneNumberListActivity activity = Robolectric.buildActivity(PhoneNumberListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(ViewIds.phonenumberlistsview_listview);
        final PhoneNumberAdapter adapter = (PhoneNumberAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The stand-in's countries (Japan among them) are merged with the built-in ones.
        AccountTestSupport.waitFor(() -> adapter.getCount() > 7);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = (TextView) adapter.getView(i, null, list).findViewById(ViewIds.phonenumber_listview_item_text_s);
            if ("日本".contentEquals(name.getText())) {
                name.performClick();
                break;
            }
        }

        assertTrue(activity.isFinishing());
        PhoneNumberBean picked = shadowOf(activity).getResultIntent().getParcelableExtra("bean");
        assertEquals("+81", picked.codes);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
