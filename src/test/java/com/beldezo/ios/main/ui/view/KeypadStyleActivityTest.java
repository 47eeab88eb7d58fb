/*
 * Robolectric test checking that the keypad style chosen in KeypadStyleActivity reaches
 * PinActivity. The choice is stored in the security config, and PinActivity draws its keys from
 * that config. Styles are picked in turn, so the second pick must replace the first.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldezo.ios.main.ui.settings.PinActivity;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.phonex.ios12.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeypadStyleActivityTest {

    /**
     * The list is clicked at the style's ordinal, so list order has to match PinStyle's order. A
     * new PinActivity then reports the drawable resource that its first key's background was
     * created from.
     */
    private static int keyBackground(PinStyle pick) {
        KeypadStyleActivity picker = Robolectric.buildActivity(KeypadStyleActivity.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.keypad_style_list);
        list.performItemClick(null, pick.ordinal(), 0);
        assertTrue(picker.isFinishing());

        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) pin.findViewById(R.id.pin_view_keypad)).getChildAt(0);
        return shadowOf(firstRow.getChildAt(0).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pickedStyleShowsOnPinActivity() {
        Context app = RuntimeEnvironment.getApplication();
        // Material is picked first and iOS second, which shows that a later choice overwrites the
        // earlier one.
        assertEquals(R.drawable.pin_key_material, keyBackground(PinStyle.MATERIAL_STYLE));
        assertEquals(PinStyle.MATERIAL_STYLE, AppPreferences.getSecurityConfig(app).getPinStyleType());
        assertEquals(R.drawable.pin_key_ios, keyBackground(PinStyle.IOS_STYLE));
    }
}
