/*
 * Tests editing the profile, seeing it again after a fresh sign-in, and logging out. The first
 * test saves a profile through EditUserInfoActivity, clears the in-memory login, then builds
 * LogoActivity so the app signs in again from the saved login and loads the profile the server
 * stored; only then does UserInfoActivity read and display it. The second test checks that the
 * logout button drops both the session and the saved login user.
 */
package com.talmelia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.base.KApplication;
import com.talmelia.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile: edit and save it, see it again after the next sign-in; log out from it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void savedProfileComesBackFromTheServer() throws Exception {
		TestUsers.register("abc123");
		final EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		// a mobile user has no QQ bound: the row says so and offers binding
		assertEquals("未绑定", ((TextView) edit.findViewById(R.id.qq_nickName)).getText().toString());
		// Binding is offered as a click listener on the QQ row.
		assertTrue(edit.findViewById(R.id.qq_bind).hasOnClickListeners());
		TestUsers.type(edit, R.id.et_name, "小红");
		TestUsers.type(edit, R.id.tv_height, "170");
		TestUsers.type(edit, R.id.tv_weight, "65");
		((RadioButton) edit.findViewById(R.id.shake_radio_one1)).setChecked(true);
		// Confirming saves the profile; the test waits for the activity to finish before going on,
		// so the server holds the new values when the sign-in below reads them back.
		edit.findViewById(R.id.k_header_layout_confirm).performClick();
		TestUsers.waitFor(() -> edit.isFinishing());

		// sign in again from the saved login, so the profile is what the server stored
		KApplication.getSharedApplication().clearApplicationState();
		// The launch flag and the two permissions are set before LogoActivity is built, because
		// that activity performs the sign-in this test waits for.
		SharedPreferencesUtil.saveLaunchState(RuntimeEnvironment.getApplication(), false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		TestUsers.show(logo);
		TestUsers.waitFor(() -> KApplication.getSharedApplication().isLogin());

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("小红", ((TextView) info.findViewById(R.id.et_name)).getText().toString());
		assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
		// Height and weight come back with their units appended, and BMI is shown as derived from
		// the saved values.
		assertEquals("170CM", ((TextView) info.findViewById(R.id.tv_height)).getText().toString());
		assertEquals("65KG", ((TextView) info.findViewById(R.id.tv_weight)).getText().toString());
		assertEquals("22.0", ((TextView) info.findViewById(R.id.tv_bmi)).getText().toString());
	}

	@Test
	public void logoutButtonForgetsTheSavedLogin() throws Exception {
		TestUsers.register("abc123");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The click acts synchronously: both checks pass without waiting.
		info.findViewById(R.id.btn_logout).performClick();
		assertFalse(KApplication.getSharedApplication().isLogin());
		assertNull(SharedPreferencesUtil.getLoginUser(RuntimeEnvironment.getApplication()));
	}
}
