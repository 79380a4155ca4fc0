/*
 * Tests CommunityDetailActivity opened as from the question list: the intent carries only a
 * question id, and the title, reply count and replies then load from the test server. Without a
 * signed-in user, replying is refused with a toast.
 */
package com.talmelia.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.community.bean.BbsReplyBean;
import com.talmelia.community.bean.CommunityInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A community question opened from the list: its text and replies come from the server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	@Test
	public void questionShowsWithItsReplies() throws Exception {
		// Only the id is set; the bundle goes into the intent under the keys the activity reads it
		// from.
		CommunityInfo info = new CommunityInfo();
		info.setQuestionId(1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("communityinfo", info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class);
		intent.putExtra("typertensionqafragment", bundle);
		final CommunityDetailActivity a = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.detail_title);
		// The title is polled because it arrives with the server's answer; the reply count and
		// list are checked after it.
		TestUsers.waitFor(() -> title.getText().toString().equals("血压早晚差别大正常吗？"));
		assertEquals("1个回答", ((TextView) a.findViewById(R.id.reply_total)).getText().toString());
		ListView replies = (ListView) a.findViewById(R.id.reply_listview);
		assertEquals(1, replies.getAdapter().getCount());
		// The single reply is read from the adapter, not from a drawn row.
		assertEquals("血压有昼夜波动，一般清晨偏高，建议坚持记录。", ((BbsReplyBean) replies.getAdapter().getItem(0)).getComment());

		// Replying needs a login.
		a.findViewById(R.id.reply).performClick();
		// No user is registered in this test, so the refusal shows at once without waiting.
		assertEquals("您还没有登录呢，请先登录！", ShadowToast.getTextOfLatestToast());
	}
}
