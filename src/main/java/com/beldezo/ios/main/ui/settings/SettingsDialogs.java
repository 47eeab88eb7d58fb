/*
 * Builds MaterialDialogs whose choices are written straight into preferences through
 * SettingsManager. Each choice calls SettingsManager.getInstance(), so SettingsManager.init must
 * already have run, or the callback throws IllegalArgumentException. autoDismiss closes each
 * dialog once a choice or button is handled.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.phonex.ios12.locker.R;

public class SettingsDialogs {

    /**
     * use24HourFormat picks the preselected item: true selects index 0, false selects index 1.
     * Index 0 stores true through set24HourFormat, which writes the 24-hour-format
     * preference. Any other index stores false.
     */
    public static void showTimeFormatDialog(Context context, boolean use24HourFormat) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.time_format)
                .autoDismiss(true)
                .items(R.array.time_format_array)
                .itemsCallbackSingleChoice(use24HourFormat ? 0 : 1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence s) {
                        // Case 1 falls through into default, so any index other than 0, including
                        // a list longer than two entries, stores 12-hour format.
                        switch (i){
                            case 0:
                                SettingsManager.getInstance().set24HourFormat(true);
                                break;
                            case 1:
                            default:
                                SettingsManager.getInstance().set24HourFormat(false);
                                break;
                        }
                        // Returning true accepts the selection.
                        return true;
                    }
                });

        builder.show();
    }

    public static void showUnlockTextDialog(Context context) {
        // The text is read from the edit text when OK is pressed, not in the input callback.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.change_unlock_text)
                .autoDismiss(true)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.change_unlock_text_hint, R.string.empty, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    }
                })
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // An empty or blank-free empty entry leaves the stored text unchanged; for
                        // example, pressing OK with nothing typed keeps the previous message.
                        if (!TextUtils.isEmpty(dialog.getInputEditText().getText().toString())) {
                            SettingsManager.getInstance().setCustomText(dialog.getInputEditText().getText().toString());
                        }
                    }
                })
                .negativeText(R.string.clear)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The button labelled clear does not store an empty string; it restores
                        // the localized swipe-to-unlock text.
                        SettingsManager.getInstance().setSwipeToUnlockText();
                    }
                });

        builder.show();
    }


}
