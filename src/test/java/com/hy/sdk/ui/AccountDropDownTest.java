/*
 * Logs in once to save an account, reopens the login dialog, and works the saved-account drop-down
 * through AccountDialog's popup, list and input fields. It checks that the popup opens again after
 * a dismiss, that picking an entry overwrites text the user typed, and that deleting through the
 * row's confirm dialog empties the saved list.
 */
package com.hy.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.hy.sdk.HYUser;
import com.hy.sdk.HyLoginTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** H2: the saved-account drop-down lists the saved accounts; a picked one fills the fields; its delete icon removes one, also after a reopen. */
public class AccountDropDownTest extends AppTest {

    @Test
    public void savedAccountIsOfferedAndDeletedAfterTheDropDownWasReopened() throws Exception {
        GameHost host = HyLoginTest.login("player1", "secret1");
        host.run("click 关闭");
        host.run("login");
        // The reopened login dialog already holds the saved account and password.
        assertTrue(out(), out().contains("dialog: 账号登录 [关闭] player1 secret1"));

        AccountDialog dialog = AccountDialog.getInstance();
        host.run("click hy_arrow");
        assertTrue(dialog.accountPopup.isShowing());
        // The popup is dismissed and opened again, so the checks below run on a reopened popup.
        dialog.accountPopup.dismiss();
        host.run("click hy_arrow");
        // The list is the first child of the popup's container and has one row per saved account.
        ListView list = (ListView) dialog.accountPopup.container.getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("player1", list.getAdapter().getItem(0));
        host.run("type 账号 someone");
        host.run("type 密码 x");
        // Picking row 0 replaces whatever was typed in both fields.
        list.performItemClick(null, 0, 0);
        assertEquals("player1 secret1", dialog.accountInput.getText() + " " + dialog.passwordInput.getText());

        ViewGroup view = (ViewGroup) list.getAdapter().getView(0, null, list);
        // The row's third child is its delete icon, which asks for confirmation before it removes
        // the account.
        view.getChildAt(2).performClick();
        assertEquals("删除已保存的账号 player1?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.run("click 确定");
        // Confirming removes the only saved account.
        assertEquals(0, HYUser.getInstance().getAllUserItem().size());
    }
}
