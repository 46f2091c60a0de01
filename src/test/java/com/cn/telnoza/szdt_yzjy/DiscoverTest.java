/*
 * Checks that the school contact screen loads its two contacts from the server and that tapping
 * one opens the dialler on that contact's number.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DiscoverTest extends ServerTest {

    @Test
    public void schoolContactsAreListedAndDialled() {
        ContactSchoolActivity activity = Robolectric.buildActivity(ContactSchoolActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_contact);
        until(() -> list.getCount() == 2);
        // Position 1 is the second contact, whose number becomes the tel: URI of the ACTION_DIAL
        // intent.
        list.performItemClick(null, 1, 1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075500000002", dial.getDataString());
    }
}
