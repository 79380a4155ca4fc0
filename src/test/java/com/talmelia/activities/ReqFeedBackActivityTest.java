/*
 * Tests the submit button of ReqFeedBackActivity against the test server: a registered user's
 * feedback ends in the success toast, while a guest, or a signed-in user with empty content, is
 * refused with a toast that shows at once.
 */
package com.talmelia.activities;

import static org.junit.Assert.assertEquals;

import com.talmelia.R;
import com.talmelia.TestUsers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback: a signed-in user sends it; a guest is asked to sign in first. */
@RunWith(RobolectricTestRunner.class)
public class ReqFeedBackActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/**
	 * Builds a fresh activity for each submission and resets ShadowToast just before the click, so
	 * the latest toast can only come from this submission.
	 */
	private static ReqFeedBackActivity write(String title, String content) {
		ReqFeedBackActivity a = Robolectric.buildActivity(ReqFeedBackActivity.class).setup().get();
		TestUsers.type(a, R.id.kk_refeed_title, title);
		TestUsers.type(a, R.id.kk_refeed_content, content);
		ShadowToast.reset();
		a.findViewById(R.id.kk_refeed_button).performClick();
		return a;
	}

	@Test
	public void signedInUserSendsFeedback() throws Exception {
		TestUsers.register("abc123");
		write("测量", "希望增加夜间模式");
		final String ok = "提交反馈成功！感谢您的宝贵意见!";
		// Waited for, because the success toast follows the server's reply.
		TestUsers.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void guestIsAskedToSignInAndEmptyContentIsRefused() throws Exception {
		write("测量", "希望增加夜间模式");
		// Asserted without waiting: both refusals are shown synchronously on the click.
		assertEquals("请登录以后再提交反馈!", ShadowToast.getTextOfLatestToast());

		TestUsers.register("abc123");
		write("测量", "");
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
	}
}
