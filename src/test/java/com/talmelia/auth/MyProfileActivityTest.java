package com.talmelia.auth;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "Me" page shows who is signed in. */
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
		assertEquals("小明", ((TextView) profile.findViewById(R.id.k_profile_text_nickName)).getText().toString());
	}
}
