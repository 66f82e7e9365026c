package com.brivanex.Activity;

import static com.valnelor.topic.TopicAddNewTest.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivanex.ScreenTest;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Accounts;

public class CommentTest extends ScreenTest {

	@Test
	public void articleCommentsGetLoginAndOpenCommenter() {
		Accounts.User user = loggedIn("reader1");
		// As ZhiShiContent.gotoComment opens it for an article.
		Intent intent = new Intent().putExtra("MoKuaiId", 1).putExtra("ThemeId", 321);
		Comment comments = Robolectric.buildActivity(Comment.class, intent).setup().get();
		assertEquals("javascript:init(" + user.id + ",'pw-reader1',321,1);", pageFinished(comments, R.id.myWebView));
		((Comment.JSInterface) bridge(comments, R.id.myWebView)).gotoOtherUserCenter(1500, "writer", 9);
		Intent person = shadowOf(comments).getNextStartedActivity();
		assertEquals(OtherUserCenter.class.getName(), person.getComponent().getClassName());
		assertEquals(1, person.getIntExtra("bankuaiId", 0));
		assertEquals(321, person.getIntExtra("themeId", 0));
		assertEquals(9, person.getIntExtra("commentId", 0));
	}
}
