/*
 * A settings screen that opens a passcode panel from PasswordController and toggles stored flags
 * in AppConfigStore. The controller is built in onCreate before any click can reach it. The
 * change-passcode click puts the controller's rootView into passcodeContainer and records it in
 * passcodeView. Unlocking or pressing Back clears passcodeView, empties the container and resets
 * the controller, so the next click adds the view again.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.app.Base2Activity
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.view.SettingItem
import com.syneno.utils.PasswordController

class SecretVaultSettingActivity : Base2Activity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private var backButton: ImageView? = null
	private var changePasscodeItem: SettingItem? = null
	private var hideVaultSwitch: SettingItem? = null
	private var guideImage: ImageView? = null
	private var passcodeView: View? = null
	private var passcodeContainer: LinearLayout? = null
	private var vaultController: PasswordController? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_secret_vault_setting)
		// The unlock callback closes the panel the same way onBackPressed does.
		vaultController = PasswordController(getMainHandler(),
				object : PasswordController.PasswordListener {
					override fun onUnlocked() {
						super.onUnlocked()
						passcodeView = null
						vaultController?.reset()
						passcodeContainer?.removeAllViews()
					}
				})
		initViews()
	}

	private fun initViews() {
		backButton = findViewById(R.id.setting_back)
		changePasscodeItem = findViewById(R.id.setting_change_passcode)
		hideVaultSwitch = findViewById(R.id.setting_switch_hide_secret_vault)
		passcodeContainer = findViewById(R.id.id_setting_secret_vault_pwd_container)
		guideImage = findViewById(R.id.setting_iv_guide)
		val color = resources.getColor(R.color.default_btn_color_filter)
		backButton?.setColorFilter(color)
		backButton?.setOnClickListener(this)
		changePasscodeItem?.setOnClickListener(this)
		hideVaultSwitch?.setOnClickListener(this)
		// The switch starts from the stored value, so the first toggle saves its inverse.
		hideVaultSwitch?.check = AppConfigStore.isVbgdEnabled()
		guideImage?.setOnClickListener(this)
	}

	override fun onClick(v: View?) {
		val id = v?.id
		when (id) {
			R.id.setting_back -> finish()
			R.id.setting_change_passcode -> {
				vaultController?.setupViews()
				// This guard keeps the root view from being added twice, which Android rejects
				// while the view still has a parent.
				if (passcodeView == null) {
					passcodeView = vaultController?.rootView
					passcodeContainer?.addView(passcodeView)
				}
				vaultController?.updateState(2)
				vaultController?.resetMode = 0
			}
			R.id.setting_switch_hide_secret_vault -> {
				// When this flag is set it is cleared, and 300 ms later the gallery opens and this
				// screen finishes; the toggle below still runs at once.
				if (AppConfigStore.isLoatDwsdfsEnabled()) {
					AppConfigStore.setLoatDwsdfsEnabled(false)
					getMainHandler().postDelayed({
						GalleryActivity.start(this, "main", true)
						finish()
					}, 300)
				}
				hideVaultSwitch?.run {
					check = !check
					AppConfigStore.setVbgdEnabled(check)
				}
				// This flag is set on every toggle, whichever way the switch went.
				AppConfigStore.setQwesdasEnabled(true)
			}
			R.id.setting_iv_guide -> {
				GalleryActivity.start(this, "main", true)
				finish()
			}
		}
	}

	override fun onBackPressed() {
		// Back first closes an open passcode panel and leaves the screen only when none is shown.
		if (passcodeView != null) {
			passcodeView = null
			passcodeContainer?.removeAllViews()
			vaultController?.reset()
		} else {
			super.onBackPressed()
		}
	}

	override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
	}

	companion object {
		fun launch(context: Context) {
			context.startActivity(Intent(context, SecretVaultSettingActivity::class.java))
		}
	}
}
