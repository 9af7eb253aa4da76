/*
 * Robolectric tests for MyAccountActivity, run against an account that setUp creates fresh for
 * each test through RestService.getUserLogin, using a picture URL on the harness server. Tests
 * open the screen, act through clicks or results from started activities, and settle. They then
 * compare the screen with what server() reads back through getMyAccount and with App's logged-in
 * user. answer and the avatar test return results with ShadowActivity.receiveResult, passing
 * UserHeadUpdateActivity's camera and crop steps on to the account screen. Platform bindings get
 * their accounts from StandInAccounts, which setUp clears first.
 */
package com.privalio.mian.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.privalio.mian.Harness;
import com.privalio.mian.R;
import com.privalio.mian.entity.User;
import com.privalio.mian.https.RestService;
import com.privalio.mian.ui.base.App;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.StandInAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account for a fresh user signed in with QQ (male, server picture 37x23 as avatar). */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
    /**
     * Created fresh in setUp for every test; its uid keys every server() read.
     */
    private User user;
    private MyAccountActivity account;

    @Before
    public void setUp() throws Exception {
        // The path names a 37x23 picture, and showsProfileFromServer expects the avatar bitmap to
        // have exactly those sizes.
        String pic = Harness.server().url() + "pic/37x23-ff0000.png";
        StandInAccounts.clear();
        user = new RestService().getUserLogin("qq-" + System.nanoTime(), "2", "tok", "账号主", pic, "1").getResult();
        App.getInstance().login(user);
    }

    private void open() {
        // Gives the window focus after setup and then settles, so the fields loaded from the
        // server are on screen before tests assert them.
        account = Robolectric.buildActivity(MyAccountActivity.class).setup().windowFocusChanged(true).get();
        Harness.settle();
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    private User server() throws Exception {
        // Reads the account back by uid, so assertions check what was saved rather than what the
        // screen shows.
        return new RestService().getMyAccount(user.getUid()).getResult();
    }

    private void click(int id) {
        account.findViewById(id).performClick();
        Harness.settle();
    }

    /** Clicks id, checks it opened cls for requestCode, and answers it with resultCode and data. */
    private void answer(int id, Class<?> cls, int requestCode, int resultCode, Intent data) {
        // Checks both the target class and the request code before answering, so a wrong launch
        // fails here and not later in the result handler.
        account.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(account).receiveResult(started.intent, resultCode, data);
        Harness.settle();
    }

    private static int drawableRes(ImageView v) {
        // Uses the shadow to read the resource id the drawable was created from; tests use it to
        // tell the cancel and add selectors apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsProfileFromServer() throws Exception {
        open();
        assertEquals("账号主", text(R.id.text_nickname));
        assertEquals("男", text(R.id.text_gender));
        assertEquals("取消", text(R.id.text_qq));
        assertEquals(R.drawable.selector_btn_cancel, drawableRes((ImageView) account.findViewById(R.id.img_qq)));
        assertEquals("绑定", text(R.id.text_sina));
        assertEquals("绑定", text(R.id.text_wechat));
        ImageView head = (ImageView) account.findViewById(R.id.img_head);
        // The avatar bitmap appears some time after open, so this polls up to 100 times, 50 ms
        // apart (about 5 seconds), until a bitmap 37 wide is shown.
        for (int i = 0; i < 100 && !(head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 37); i++) {
            Thread.sleep(50);
            Harness.settle();
        }
        Drawable avatar = head.getDrawable();
        assertEquals(37, ((BitmapDrawable) avatar).getBitmap().getWidth());
        assertEquals(23, ((BitmapDrawable) avatar).getBitmap().getHeight());
    }

    @Test
    public void enterSavesTheNicknameAndRefusesABlankOne() throws Exception {
        open();
        TextView nick = (TextView) account.findViewById(R.id.text_nickname);
        nick.requestFocus();
        // The spaces around the name are removed before saving, so the server and App both hold
        // the name without them.
        nick.setText(" 新昵称 ");
        // The soft keyboard's action key, as an input method performs it.
        EditorInfo info = new EditorInfo();
        // Gets an input connection with the EditorInfo the view fills in, then performs the action
        // bits of its imeOptions.
        nick.onCreateInputConnection(info).performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        Harness.settle();
        assertEquals("新昵称", server().getUsername());
        assertEquals("新昵称", App.getInstance().getLoginUser().getUsername());

        nick.setText("  ");
        // A blank name sent with the Enter key is refused with a toast, and the server keeps the
        // earlier name.
        nick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Harness.settle();
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals("新昵称", server().getUsername());
    }

    @Test
    public void genderRowSavesTheChoice() throws Exception {
        open();
        // UserGenderUpdateActivity's female button answers RESULT_OK with "gender" 0.
        answer(R.id.layout_gender, UserGenderUpdateActivity.class, 2, Activity.RESULT_OK, new Intent().putExtra("gender", 0));
        // A gender of 0 is saved as sex 0 both on the server and in App's user, and the row's text
        // changes to match.
        assertEquals("女", text(R.id.text_gender));
        assertEquals(0, server().getSex());
        assertEquals(0, App.getInstance().getLoginUser().getSex());
    }

    @Test
    public void avatarTakesAPhotoCropsItAndUploadsIt() throws Exception {
        open();
        String before = server().getAvatar();
        account.findViewById(R.id.img_head).performClick();
        ShadowActivity.IntentForResult toHead = shadowOf(account).getNextStartedActivityForResult();
        // Request code 1 goes to UserHeadUpdateActivity, which is built here from the same intent
        // so its extras carry over.
        assertEquals(1, toHead.requestCode);
        UserHeadUpdateActivity head = Robolectric.buildActivity(UserHeadUpdateActivity.class, toHead.intent).setup().get();
        head.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(head).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names where the photo should go; since no camera app runs, the test
        // writes a 5x4 PNG there itself.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB), "png", new File(photo.getPath()));
        shadowOf(head).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera result leads straight to a crop request on the same file Uri.
        ShadowActivity.IntentForResult crop = shadowOf(head).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        // The crop answers with a 30x30 bitmap in the data extra. The head screen's own result is
        // then passed on to account, as if that screen had finished.
        shadowOf(head).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        shadowOf(account).receiveResult(toHead.intent, shadowOf(head).getResultCode(), shadowOf(head).getResultIntent());
        Harness.settle();
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        String after = server().getAvatar();
        assertFalse(after.equals(before));
        // The new avatar URL must serve exactly the bytes of the file the head screen wrote for
        // the crop.
        File cropped = new File(shadowOf(head).getResultIntent().getStringExtra("pictureURL"));
        try (InputStream in = new URL(after).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void platformRowUnbindsWhenBoundAndBindsAfterwards() throws Exception {
        open();
        ImageView qq = (ImageView) account.findViewById(R.id.img_qq);
        // The QQ row starts out bound, so the first tap unbinds it: the add selector shows and the
        // server's bind string becomes empty.
        click(R.id.img_qq);
        assertEquals("绑定", text(R.id.text_qq));
        assertEquals(R.drawable.selector_btn_add, drawableRes(qq));
        assertEquals("", server().getBind());

        String uid = "qq-" + System.nanoTime();
        // An account is registered with token tok before the second tap, so binding has a profile
        // to use.
        StandInAccounts.put(SHARE_MEDIA.QQ, uid, "tok", LoginTest.profile(SHARE_MEDIA.QQ, uid, "再绑", "男"));
        click(R.id.img_qq);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Fails if any log message contains tok- followed by the uid.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("tok-" + uid));
        }
        assertEquals("取消", text(R.id.text_qq));
        assertEquals(R.drawable.selector_btn_cancel, drawableRes(qq));
        assertEquals("2", server().getBind());

        StandInAccounts.put(SHARE_MEDIA.SINA, "wb-" + uid, "tok", LoginTest.profile(SHARE_MEDIA.SINA, "wb-" + uid, "微博", "男"));
        // Binding a second platform extends the server's bind string. Reopening the screen shows
        // both rows bound, as read back from the server.
        click(R.id.img_sina);
        assertEquals("1|2", server().getBind());
        open();
        assertEquals("取消", text(R.id.text_sina));
        assertEquals("取消", text(R.id.text_qq));
    }

    @Test
    public void logoutAsksFirstThenMenuShowsLogin() throws Exception {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        Harness.settle();
        TextView menuName = (TextView) main.findViewById(R.id.tv_username);
        assertEquals("账号主", menuName.getText().toString());
        // The menu of SlidingActivity shows the logged-in name, and its avatar opens
        // MyAccountActivity.
        main.findViewById(R.id.img_avatar).performClick();
        assertEquals(MyAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        open();
        click(R.id.btn_exit);
        // The exit button only asks first: the dialog is showing and the user stays logged in
        // until its positive button is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertTrue(App.getInstance().isLogin());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        // After confirming, the menu of the still-live SlidingActivity shows the login label, App
        // reports logged out, and the account screen is finishing.
        assertEquals("登录", menuName.getText().toString());
        assertFalse(App.getInstance().isLogin());
        assertTrue(account.isFinishing());
    }

    @Test
    public void headScreenReturnsTheCroppedPictureFile() {
        UserHeadUpdateActivity head = Robolectric.buildActivity(UserHeadUpdateActivity.class).setup().get();
        // Calls onActivityResult directly with PHOTOZOOM as the request code and a media content
        // Uri; this leads to the standard crop action.
        head.onActivityResult(UserGenderUpdateActivity.PHOTOZOOM, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(head).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(head).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        // The head screen finishes with result code 1 and a pictureURL extra naming a non-empty
        // file.
        assertEquals(1, shadowOf(head).getResultCode());
        File picture = new File(shadowOf(head).getResultIntent().getStringExtra("pictureURL"));
        assertTrue(picture.isFile() && picture.length() > 0);
        assertTrue(head.isFinishing());
    }
}
