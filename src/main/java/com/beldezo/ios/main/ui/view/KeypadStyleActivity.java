/*
 * Lets the user pick the PIN keypad style. A row's position maps straight to a PinStyle ordinal,
 * both when checking the stored style and when saving a pick.
 */
package com.beldezo.ios.main.ui.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.phonex.ios12.locker.R;

/**
 * Lists the PIN keypad styles with the stored one checked. Picking a style stores it in the
 * security config and closes the screen.
 */
public class KeypadStyleActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keypad_style);

        // R.array.keypad_style_names is in PinStyle order, so a row's position is the ordinal.
        ListView listView = (ListView) findViewById(R.id.keypad_style_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The single-choice row layout shows the checkmark that setItemChecked controls.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.keypad_style_names)));

        // Pattern configs carry no pin style; then no row is checked.
        PinStyle current = AppPreferences.getSecurityConfig(this).getPinStyleType();
        if (current != null) {
            listView.setItemChecked(current.ordinal(), true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This relies on the names array being exactly as long as PinStyle.values() and in the
        // same order.
        PinStyle style = PinStyle.values()[position];
        // The config is read fresh, only its PIN style is changed, and it is written back.
        SecurityConfig config = AppPreferences.getSecurityConfig(this);
        config.setPinStyleType(style);
        AppPreferences.setSecurityConfig(this, config);
        finish();
    }
}
