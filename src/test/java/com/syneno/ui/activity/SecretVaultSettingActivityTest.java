/*
 * Changes the vault passcode from the settings screen and toggles the hide switch, checking that
 * both land in AppConfigStore.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.ViewGroup;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.ui.view.SettingItem;
import com.syneno.utils.PasswordControllerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecretVaultSettingActivityTest {

    @Test
    public void changesThePasscodeAndStoresTheHideSwitch() throws Exception {
        // Seeds the current passcode so the first typed entry matches it.
        AppConfigStore.INSTANCE.setStoredText("1234");
        SettingsActivity settings = SettingsActivityTest.openSettings();
        settings.findViewById(R.id.setting_secret_vault).performClick();
        SecretVaultSettingActivity vault = (SecretVaultSettingActivity) SettingsActivityTest.next(settings);

        vault.findViewById(R.id.setting_change_passcode).performClick();
        ViewGroup editor = vault.findViewById(R.id.id_setting_secret_vault_pwd_container);
        // Types the old passcode and then the new one twice. After the first "5678", one entry
        // field remains for confirmation. After the matching second entry, the store holds "5678"
        // and the editor is empty.
        PasswordControllerTest.type(editor, "1234");
        PasswordControllerTest.type(editor, "5678");
        assertEquals(1, editor.getChildCount());
        PasswordControllerTest.type(editor, "5678");
        assertEquals("5678", AppConfigStore.INSTANCE.getStoredText());
        assertEquals(0, editor.getChildCount());

        SettingItem hide = vault.findViewById(R.id.setting_switch_hide_secret_vault);
        // Reads the stored value before the click, so the test works from either starting state.
        boolean hidden = AppConfigStore.INSTANCE.isVbgdEnabled();
        assertEquals(hidden, hide.getCheck());
        hide.performClick();
        // One click flips both the stored value and the switch.
        assertNotEquals(hidden, AppConfigStore.INSTANCE.isVbgdEnabled());
        assertEquals(!hidden, hide.getCheck());
    }
}
