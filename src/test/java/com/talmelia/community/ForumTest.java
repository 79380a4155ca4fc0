/*
 * Drives the forum end to end in Robolectric against the test server that TestUsers starts once
 * for the class and stops after it. openForum walks from the main screen's service tab to the
 * forum list and waits until its newest list has rows. openQuestion builds the detail screen
 * directly from a CommunityInfo that carries only a question id, and reply reads a reply bean out
 * of the detail's adapter. Each screen change is checked through the intent recorded after a
 * click, then built as a new activity from that same intent, because Robolectric records started
 * activities instead of launching them.
 */
package com.talmelia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmelia.R;
import com.talmelia.TestUsers;
import com.talmelia.activities.BBSActivity;
import com.talmelia.community.bean.BbsReplyBean;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.fragment.HostFragmentActivity;
import com.talmelia.utils.refresh.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The forum reached from the service tab: a question is posted, replied to, and a reply reported. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/**
	 * Class-level setup: the server is started once before the first test and stopped after the
	 * last, not around each test.
	 */
	@BeforeClass
	public static void startServer() {
		TestUsers.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestUsers.stopServer();
	}

	/** The forum as the service tab's forum tile opens it, its newest list loaded. */
	private static BBSActivity openForum() throws Exception {
		HostFragmentActivity host = TestUsers.openMain().get();
		((RadioButton) host.findViewById(R.id.rb_health)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		host.findViewById(R.id.iv_health_bbs).performClick();
		// The click only records the intent; its component name shows which screen was asked for,
		// and the forum is then built from that same intent so it receives whatever extras the
		// tile put there.
		Intent next = TestUsers.nextStarted(host);
		assertEquals(BBSActivity.class.getName(), next.getComponent().getClassName());
		BBSActivity forum = Robolectric.buildActivity(BBSActivity.class, next).setup().get();
		final ListView list = newest(forum);
		// The condition needs at least one row as well as an adapter, because callers read
		// position 0 right after this returns.
		TestUsers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return forum;
	}

	private static ListView newest(BBSActivity forum) {
		// The forum's list is a pull-to-refresh wrapper; the adapter and rows live on the inner
		// ListView it returns.
		return ((PullToRefreshListView) forum.findViewById(R.id.hypertension_listview)).getRefreshableView();
	}

	/**
	 * Opens a question's detail without going through the forum list. The detail expects a
	 * serializable CommunityInfo under the key communityinfo, inside a Bundle stored under
	 * typertensionqafragment. The controller is returned rather than the activity so that callers
	 * can drive lifecycle calls. The wait ends once the reply adapter exists, even if it holds no
	 * rows.
	 */
	private static ActivityController<CommunityDetailActivity> openQuestion(int questionId) throws Exception {
		CommunityInfo info = new CommunityInfo();
		info.setQuestionId(questionId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("communityinfo", info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class);
		intent.putExtra("typertensionqafragment", bundle);
		ActivityController<CommunityDetailActivity> c = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup();
		final ListView replies = (ListView) c.get().findViewById(R.id.reply_listview);
		TestUsers.waitFor(() -> replies.getAdapter() != null);
		return c;
	}

	/**
	 * Reads the reply bean at the given position straight from the detail's reply adapter, without
	 * rendering a row.
	 */
	private static BbsReplyBean reply(CommunityDetailActivity a, int position) {
		return (BbsReplyBean) ((ListView) a.findViewById(R.id.reply_listview)).getAdapter().getItem(position);
	}

	@Test
	public void postedQuestionAndReplyAreListed() throws Exception {
		// Registers a user first, since the post, the reply and the check on the user's own reply
		// below all depend on a current user.
		TestUsers.register("abc123");
		BBSActivity forum = openForum();
		// On the forum, the header's confirm icon is the entry to a new question.
		forum.findViewById(R.id.k_header_iv_confirm).performClick();
		Intent next = TestUsers.nextStarted(forum);
		assertEquals(PostOneMsgActivity.class.getName(), next.getComponent().getClassName());

		PostOneMsgActivity post = Robolectric.buildActivity(PostOneMsgActivity.class, next).setup().get();
		TestUsers.type(post, R.id.et_post_title, "降压药什么时候吃好？");
		TestUsers.type(post, R.id.et_post_content, "早上吃还是晚上吃？");
		post.findViewById(R.id.k_header_btn_confirm).performClick();
		// The success toast is the only sign that the server accepted the post; the form is
		// expected to finish only after the toast appears.
		TestUsers.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.isFinishing());

		// A new visit lists the question first; opening it shows the detail, without replies yet.
		forum = openForum();
		ListView list = newest(forum);
		assertEquals("降压药什么时候吃好？", ((CommunityInfo) list.getAdapter().getItem(0)).getQuestionTitle());
		// performItemClick with a null view and position 0 fires the list's item listener the way
		// a tap on the first row would.
		list.performItemClick(null, 0, 0);
		next = TestUsers.nextStarted(forum);
		assertEquals(CommunityDetailActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<CommunityDetailActivity> detail = Robolectric.buildActivity(CommunityDetailActivity.class, next).setup();
		final CommunityDetailActivity d = detail.get();
		// The title is filled in only after the detail loads, so it is waited for; the content is
		// read without waiting, so it must be set in the same pass as the title.
		TestUsers.waitFor(() -> "降压药什么时候吃好？".equals(((TextView) d.findViewById(R.id.detail_title)).getText().toString()));
		assertEquals("早上吃还是晚上吃？", ((TextView) d.findViewById(R.id.detail_content)).getText().toString());

		d.findViewById(R.id.reply).performClick();
		next = TestUsers.nextStarted(d);
		assertEquals(ReplyOneMsgActivity.class.getName(), next.getComponent().getClassName());
		ReplyOneMsgActivity r = Robolectric.buildActivity(ReplyOneMsgActivity.class, next).setup().get();
		// The reply form repeats the question's title before anything is typed.
		assertEquals("降压药什么时候吃好？", ((TextView) r.findViewById(R.id.tv_reply_question_title)).getText().toString());
		TestUsers.type(r, R.id.et_reply_content, "遵医嘱，一般早上。");
		r.findViewById(R.id.k_header_btn_confirm).performClick();
		TestUsers.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(r.isFinishing());

		// Back on the detail, the reply is listed; the user can't report their own reply.
		detail.pause().resume();
		TestUsers.waitFor(() -> "1个回答".equals(((TextView) d.findViewById(R.id.reply_total)).getText().toString()));
		assertEquals("遵医嘱，一般早上。", reply(d, 0).getComment());
		ListView replies = (ListView) d.findViewById(R.id.reply_listview);
		// getView with a null convert view inflates a new row, so the report link's visibility is
		// the one the adapter chose for this reply.
		View row = replies.getAdapter().getView(0, null, replies);
		assertEquals(View.GONE, row.findViewById(R.id.tv_reply_report).getVisibility());
	}

	@Test
	public void emptyQuestionOrReplyIsRefused() {
		// The refusal toast is asserted right after the click without waiting, so the empty-title
		// check has to run on the main thread before any request is sent.
		PostOneMsgActivity post = Robolectric.buildActivity(PostOneMsgActivity.class).setup().get();
		TestUsers.type(post, R.id.et_post_content, "没有标题");
		post.findViewById(R.id.k_header_btn_confirm).performClick();
		assertEquals("请输入问题标题", ShadowToast.getTextOfLatestToast());

		// Only a question id is passed; content made of two spaces is refused as well, so the
		// reply content must be trimmed before its emptiness check.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyOneMsgActivity.class);
		intent.putExtra("questionId", 1);
		ReplyOneMsgActivity r = Robolectric.buildActivity(ReplyOneMsgActivity.class, intent).setup().get();
		TestUsers.type(r, R.id.et_reply_content, "  ");
		r.findViewById(R.id.k_header_btn_confirm).performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		// Neither form may close on refused input.
		assertTrue(!post.isFinishing() && !r.isFinishing());
	}

	@Test
	public void anotherUsersReplyCanBeReported() throws Exception {
		TestUsers.register("abc123");
		// Question 1's first reply is expected to belong to another user and to have no reports
		// yet, which is why its report link is visible.
		ActivityController<CommunityDetailActivity> detail = openQuestion(1);
		CommunityDetailActivity d = detail.get();
		assertEquals(0, reply(d, 0).getReportCount());
		ListView replies = (ListView) d.findViewById(R.id.reply_listview);
		View report = replies.getAdapter().getView(0, null, replies).findViewById(R.id.tv_reply_report);
		assertEquals(View.VISIBLE, report.getVisibility());
		report.performClick();
		TestUsers.waitFor(() -> "举报成功，等待系统审核".equals(ShadowToast.getTextOfLatestToast()));

		// The server counted the report: a new visit shows it on the reply.
		CommunityDetailActivity again = openQuestion(1).get();
		assertEquals(1, reply(again, 0).getReportCount());
	}
}
