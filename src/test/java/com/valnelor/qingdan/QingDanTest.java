/*
 * Drives the shopping-list screens through their page bridges and checks both the shop's records
 * and the JavaScript each screen loads back into its WebView. Each test logs a user in, builds the
 * screens with Robolectric, calls bridge methods as the page would, and idles the main looper so
 * that replies from the server are handled before asserting. When a screen opens another for a
 * result, the test starts the recorded intent, drives the child, then feeds the child's result
 * code and intent back with receiveResult. Some bridge calls go through fromPage so they run off
 * the main thread, and confirm then presses OK on the dialog they raise.
 */
package com.valnelor.qingdan;

import static com.brivanex.Activity.KnowledgeTest.loaded;
import static com.brivanex.Activity.KnowledgeTest.start;
import static com.brivanex.Activity.KnowledgeTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.Shop;

public class QingDanTest extends ScreenTest {

	/**
	 * ScreenTest runs async tasks inline, so idling here handles what those tasks posted back to
	 * the main thread.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses OK on the latest dialog and lets its task come back. */
	private static void confirm() {
		// Reads whichever AlertDialog was shown most recently, so it must follow the call that
		// raised the dialog. The idle afterwards lets the task started by the button deliver its
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Returns the first book whose userId matches, or null. The map's iteration order decides the
	 * winner, so the tests that use this give each user at most one book.
	 */
	private Shop.Book bookOf(Accounts.User user) {
		for (Shop.Book book : server.shop.books.values()) {
			if (book.userId == user.id) {
				return book;
			}
		}
		return null;
	}

	@Test
	public void listMakesEditsAndDeletesABook() throws Exception {
		Accounts.User me = loggedIn("qdBooks");
		QingDanList list = Robolectric.buildActivity(QingDanList.class).setup().get();
		QingDanList.JSInterface page = bridge(list, R.id.myWebView);

		page.gotoAddNew();
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		// gotoAddNew records an intent for a result. The same intent is passed to receiveResult
		// later so that the list can match the reply to its request.
		QingDanAdd add = start(QingDanAdd.class, asked.intent);
		((QingDanAdd.JSInterface) bridge(add, R.id.myWebView)).gotoAddNewBook("待产 包", 3, 0);
		// After the idle the add screen has finished, and the server's book carries the name
		// exactly as sent, including the space, along with class id 3.
		idle();
		assertTrue(add.isFinishing());
		Shop.Book book = bookOf(me);
		assertEquals("待产 包", book.name);
		assertEquals(3, book.classId);
		// Delivering the add screen's result makes the list run a script that clicks its type 2
		// button; the whole script string is compared.
		shadowOf(list).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("javascript:$('.btnType[data-type=\"2\"]').click();", url(list, R.id.myWebView));

		// Editing opens the same add screen for the book's id, and that screen loads initEditInfo
		// for the book. The server changes this Book object in place, so its fields are read
		// again.
		page.gotoEditBook(book.id);
		asked = shadowOf(list).getNextStartedActivityForResult();
		add = start(QingDanAdd.class, asked.intent);
		assertEquals("javascript:initEditInfo(" + book.id + ");", loaded(add, R.id.myWebView));
		((QingDanAdd.JSInterface) bridge(add, R.id.myWebView)).gotoAddNewBook("我的清单", 4, 1);
		idle();
		assertEquals("我的清单", book.name);
		assertEquals(1, book.isPrivate);
		shadowOf(list).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("javascript:updateBookInfo(" + book.id + ");", url(list, R.id.myWebView));

		// The deletion runs on its own thread as a page call would. After confirm, the book is
		// gone from the server and the list removes its li element by id.
		fromPage(() -> page.deleteBook(book.id));
		confirm();
		assertFalse(server.shop.books.containsKey(book.id));
		assertEquals("javascript:$('#li" + book.id + "').remove();", url(list, R.id.myWebView));
	}

	@Test
	public void booksRefuseNoLoginABadPasswordAndOtherUsers() {
		Accounts.User other = server.accounts.add("qdOwner@example.com", "pw", "qdOwner");
		Shop.Book theirs = server.shop.addBook(other.id, "别人的", 2, 1);
		// Nothing is logged in yet. deleteBook's refusal dialog is already showing when the call
		// returns, with no looper idle needed.
		QingDanList list = Robolectric.buildActivity(QingDanList.class).setup().get();
		((QingDanList.JSInterface) bridge(list, R.id.myWebView)).deleteBook(theirs.id);
		assertEquals("请先登录", dialogMessage());
		// The add screen reports its refusal only after its task comes back, so its message
		// appears only after the idle.
		QingDanAdd add = Robolectric.buildActivity(QingDanAdd.class).setup().get();
		((QingDanAdd.JSInterface) bridge(add, R.id.myWebView)).gotoAddNewBook("新清单", 2, 0);
		idle();
		assertEquals("您的登录信息出错，请退出后重新登录", dialogMessage());

		// Once logged in, deleting another user's book gets as far as the confirm step, and the
		// refusal arrives as a toast.
		Accounts.User me = loggedIn("qdRules");
		list = Robolectric.buildActivity(QingDanList.class).setup().get();
		((QingDanList.JSInterface) bridge(list, R.id.myWebView)).deleteBook(theirs.id);
		confirm();
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		// The other-user screen is opened straight from an intent carrying BookId. Copying this
		// book also fails, and no book is created for the user.
		Intent copy = new Intent(list, QingDanContentOtherUser.class).putExtra("BookId", theirs.id);
		((QingDanContentOtherUser.JSInterface) bridge(start(QingDanContentOtherUser.class, copy), R.id.myWebView)).gotoCopy();
		confirm();
		assertEquals("复制失败", ShadowToast.getTextOfLatestToast());
		assertNull(bookOf(me));

		// With a wrong stored password, even deleting one's own book is refused with the
		// login-error dialog. Both books stay on the server.
		OperatePreference.EditStringPreference("password", "wrong");
		server.shop.addBook(me.id, "我的", 2, 0);
		list = Robolectric.buildActivity(QingDanList.class).setup().get();
		((QingDanList.JSInterface) bridge(list, R.id.myWebView)).deleteBook(bookOf(me).id);
		confirm();
		assertEquals("您的登录信息出错，请退出后重新登录", dialogMessage());
		assertNotNull(bookOf(me));
		assertTrue(server.shop.books.containsKey(theirs.id));
	}

	@Test
	public void contentTicksSyncsAndDeletesItems() {
		Accounts.User me = loggedIn("qdContent");
		Shop.Book book = server.shop.addBook(me.id, "待产包", 3, 0);
		Shop.BookItem bottle = server.shop.addItem(book, 501);
		Shop.BookItem pads = server.shop.addItem(book, 502);
		// The entry joins the user id and the number 502 that was passed to addItem for pads. The
		// sync step later turns that entry into pads.selected being 1.
		server.shop.selected.add(me.id + ":502");
		QingDanList list = Robolectric.buildActivity(QingDanList.class).setup().get();
		((QingDanList.JSInterface) bridge(list, R.id.myWebView)).gotoQingDanContent(book.id, book.name, me.id);
		QingDanContent content = start(QingDanContent.class, shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals("javascript:init(" + book.id + ");updateNO();", loaded(content, R.id.myWebView));
		QingDanContent.JSInterface page = bridge(content, R.id.myWebView);

		// setReady with 0 sets the item's selected flag to 1 on the server, and the page then
		// refreshes only its counter.
		page.setReady(bottle.id, 0);
		idle();
		assertEquals(1, bottle.selected);
		assertEquals("javascript:updateNO();", url(content, R.id.myWebView));

		// The sync button asks for confirmation. After OK, the server-side selection marks pads,
		// and the page reloads the whole book.
		content.findViewById(R.id.btnTongBuQingDan).performClick();
		confirm();
		assertEquals(1, pads.selected);
		assertEquals("javascript:init(" + book.id + ");updateNO();", url(content, R.id.myWebView));

		// Deleting an item removes it from book.items, and the page removes its li element and
		// updates the counter.
		page.DeleteByBookContentID(bottle.id);
		idle();
		assertFalse(book.items.containsKey(bottle.id));
		assertEquals("javascript:$('#li" + bottle.id + "').remove();updateNO();", url(content, R.id.myWebView));
	}

	@Test
	public void addItemAddsSelectsAndDeletesOwnItems() throws Exception {
		Accounts.User me = loggedIn("qdItems");
		Shop.Book book = server.shop.addBook(me.id, "宝宝用品", 4, 0);
		// The content screen is started directly with a BookId extra, bypassing the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QingDanContent.class).putExtra("BookId", book.id);
		QingDanContent content = start(QingDanContent.class, intent);
		((QingDanContent.JSInterface) bridge(content, R.id.myWebView)).gotoAddNewItem();
		// The picker has two WebViews. The right one loads init with the book's class id 4, the
		// user id and the book id. The left one's bridge changes the class.
		QingDanAddItem items = start(QingDanAddItem.class, shadowOf(content).getNextStartedActivityForResult().intent);
		assertEquals("javascript:init(4," + me.id + "," + book.id + ");", loaded(items, R.id.myWebviewR));
		QingDanAddItem.JSInterface left = bridge(items, R.id.myWebviewL);
		// setRight(6) switches the class to 6. New items take that class, and the right page is
		// reloaded with init(6, …) after an add.
		left.setRight(6);

		// addBookItem opens a popup. The test types into the screen's txtNewItem field and clicks
		// the popup's OK button directly.
		fromPage(() -> left.addBookItem());
		items.txtNewItem.setText("吸奶器");
		items.popupWindow.getContentView().findViewById(R.id.popup_ok).performClick();
		idle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:init(6," + me.id + "," + book.id + ")", url(items, R.id.myWebviewR));
		// The loop keeps the last item owned by this user, and this user has made only one.
		Shop.Item made = null;
		for (Shop.Item each : server.shop.items.values()) {
			if (each.userId == me.id) {
				made = each;
			}
		}
		assertEquals("吸奶器", made.name);
		assertEquals(6, made.classId);

		QingDanAddItem.JSInterface right = bridge(items, R.id.myWebviewR);
		// With 0, setSelect adds the item to the book and shows the ticked image.
		right.setSelect(made.id, 0);
		idle();
		assertNotNull(book.find(made.id));
		assertTrue(url(items, R.id.myWebviewR).endsWith("attr('src','gou_bt.png');"));
		// With 1, setSelect removes the item from the book and shows the unticked image.
		right.setSelect(made.id, 1);
		idle();
		assertNull(book.find(made.id));
		assertTrue(url(items, R.id.myWebviewR).endsWith("attr('src','gou_no_bt.png');"));

		// The id is copied into a local variable so that the lambda captures a final value.
		int madeId = made.id;
		fromPage(() -> right.deleteBookItem(madeId));
		confirm();
		assertFalse(server.shop.items.containsKey(made.id));
		assertEquals("javascript:$('#content" + made.id + "').remove();", url(items, R.id.myWebviewR));
	}

	@Test
	public void otherUsersBookIsLikedOnceAndCopied() throws Exception {
		Accounts.User other = server.accounts.add("qdAuthor@example.com", "pw", "qdAuthor");
		Shop.Book theirs = server.shop.addBook(other.id, "双胞胎清单", 2, 0);
		server.shop.addItem(theirs, 601);
		Accounts.User me = loggedIn("qdOther");
		QingDanList list = Robolectric.buildActivity(QingDanList.class).setup().get();
		((QingDanList.JSInterface) bridge(list, R.id.myWebView)).gotoQingDanContent(theirs.id, theirs.name, other.id);
		// Another user's book opens with a plain start, not for a result. The intent is kept so
		// the screen can be started a second time.
		Intent intent = shadowOf(list).getNextStartedActivity();
		QingDanContentOtherUser screen = start(QingDanContentOtherUser.class, intent);
		// On opening, the like icon is zan_bt1.png while the user has not liked the book yet.
		// After a like it becomes zan_bt.png.
		assertEquals("javascript:$('#btnZan img').attr('src','zan_bt1.png');", loaded(screen, R.id.myWebView));
		QingDanContentOtherUser.JSInterface page = bridge(screen, R.id.myWebView);

		page.gotoZan();
		idle();
		assertTrue(theirs.likes.contains(me.id));
		assertEquals("javascript:$('#btnZan img').attr('src','zan_bt.png');", url(screen, R.id.myWebView));
		// A second like is refused with a toast and does not add another user id to likes.
		page.gotoZan();
		idle();
		assertEquals("你已经点过赞", ShadowToast.getTextOfLatestToast());
		assertEquals(1, theirs.likes.size());
		// A fresh screen for the same book reads the like from the server and opens already
		// showing the liked icon.
		assertEquals("javascript:$('#btnZan img').attr('src','zan_bt.png');",
				loaded(start(QingDanContentOtherUser.class, intent), R.id.myWebView));

		// Copying creates a book for this user with the same name and the item's content id 601.
		// The source book still holds its single item.
		fromPage(() -> page.gotoCopy());
		confirm();
		assertEquals("复制成功", dialogMessage());
		Shop.Book copy = bookOf(me);
		assertEquals("双胞胎清单", copy.name);
		assertEquals(601, copy.items.values().iterator().next().contentId);
		assertEquals(1, theirs.items.size());
	}

	@Test
	public void aPasswordAndNamesWithSignsReachTheServerAsTyped() {
		Accounts.User me = loggedIn("qdSigns");
		// The password is changed on both the server record and the stored preference, so that the
		// user's credentials still match.
		me.password = "p&w +1";
		OperatePreference.EditStringPreference("password", me.password);
		QingDanAdd add = Robolectric.buildActivity(QingDanAdd.class).setup().get();
		((QingDanAdd.JSInterface) bridge(add, R.id.myWebView)).gotoAddNewBook("奶瓶&奶嘴 1+1", 3, 0);
		idle();
		Shop.Book book = bookOf(me);
		assertEquals("奶瓶&奶嘴 1+1", book.name);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QingDanAddItem.class).putExtra("BookId", book.id);
		QingDanAddItem items = start(QingDanAddItem.class, intent);
		QingDanAddItem.JSInterface left = bridge(items, R.id.myWebviewL);
		left.setRight(6);
		// Here addBookItem is called on the test thread, not through fromPage, and the popup opens
		// all the same.
		left.addBookItem();
		items.txtNewItem.setText("湿巾&纸巾 +1");
		items.popupWindow.getContentView().findViewById(R.id.popup_ok).performClick();
		idle();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The assertions require '&', '+' and spaces to arrive as typed. In a form-encoded body an
		// unescaped '&' would begin a new field and '+' would decode as a space.
		assertEquals("湿巾&纸巾 +1", server.shop.items.values().stream().filter(i -> i.userId == me.id).findFirst().get().name);
	}
}
