/*
 * Tests MyProfileActivity: that it shows the registered user's nickname, and that its upgrade
 * button compares the app's version with the one the server publishes, giving a toast when they
 * match and a dialog when the server's is newer.
 */
package com.talmelia.auth;

import static com.talmelia.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The "Me" page shows who is signed in, and checks for a newer version on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void showsTheSignedInUsersNickname() throws Exception {
		TestUsers.register("abc123");
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		// The nickname is the one the registration helper's user ends up with on the server.
		assertEquals("小明", ((TextView) profile.findViewById(R.id.k_profile_text_nickName)).getText().toString());
	}

	@Test
	public void onlyANewerVersionIsOffered() throws Exception {
		// No user is registered here: the version check runs signed out.
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		// the server holds the app's own versionCode 1
		profile.findViewById(R.id.k_profile_upgrade).performClick();
		waitFor(() -> "目前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Publishing 2 makes the server's version newer than the app's 1, so the same button now
		// opens the update dialog instead of the toast.
		TestUsers.server().publishVersion(2);
		profile.findViewById(R.id.k_profile_upgrade).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && "发现新版本,建议立即更新使用.".equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}
}
