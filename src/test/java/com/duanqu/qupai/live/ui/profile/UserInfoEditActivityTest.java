/*
 * Robolectric tests of the profile editor, opened through home and profile as a user gets there.
 * The first test plays the avatar flow by hand. It clicks the picker's gallery item, answers the
 * pick and crop intents with receiveResult and files it writes itself, and saves. It then checks
 * the server fields through profileOf and the uploaded avatar bytes. The second test checks which
 * nicknames are refused with which toast, and that an accepted one is trimmed, saved and reported
 * to registered observers.
 */
package com.duanqu.qupai.live.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.testing.Accounts;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import stubhost.AppHost;

import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.data;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.text;
import static com.duanqu.qupai.live.ui.profile.ProfileTestSupport.uid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Home → profile → the edit button, as the user goes. */
    private Activity openEditor(AppHost host, String nick) {
        host.launch(LiveHomeActivity.class, null).findViewById(R.id.btn_profile).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof ProfileActivity
                && text(host.current().getWindow().getDecorView(), nick) != null, 5000));
        host.current().findViewById(R.id.ivRight).performClick();
        // Gives the editor time to start, so host.current() returns it and not the profile.
        host.idle(200);
        Activity edit = host.current();
        assertEquals(UserInfoEditActivity.class, edit.getClass());
        return edit;
    }

    private static JSONObject profileOf(LoginForm u) throws Exception {
        // /home/index returns the profile under subscriberForm; data() has already failed the test
        // on any code other than 200.
        return ((JSONObject) data(u, "/home/index", "uid", String.valueOf(uid(u)))).getJSONObject("subscriberForm");
    }

    private static byte[] jpeg(File f, int color) throws Exception {
        // Makes a 40 by 40 image of one colour and writes it as JPEG at quality 90; the bytes are
        // read back from the file so callers compare against exactly what was stored.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    @Test
    public void pickedAvatarNicknameSignatureAndGenderAreSavedAndShown() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000201", "Erin");
        AppHost host = new AppHost(TokenService.class);
        Activity edit = openEditor(host, "Erin");
        assertEquals("Erin", ((EditText) edit.findViewById(R.id.activity_editinfo_edit_nickname)).getText().toString());

        // The avatar: the picker's gallery item, then the gallery and the cropper answer as those apps would.
        edit.findViewById(R.id.activity_editinfo_logolayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the picker dialog is the gallery entry; it must start an ACTION_PICK intent.
        shadowOf(dialog).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "gallery.jpg");
        jpeg(picked, 0xFF3366CC);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The app chooses where the cropper writes; the test writes a JPEG of another colour there
        // so the upload can be told apart from the picked file.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = jpeg(new File(out.getPath()), 0xFFCC3366);
        // The crop result carries no data; the uploaded avatar must still match the bytes written
        // at the output path.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());

        ((EditText) edit.findViewById(R.id.activity_editinfo_edit_nickname)).setText("Erin Two");
        ((EditText) edit.findViewById(R.id.activity_editinfo_signature)).setText("likes\nlive music");
        // Female is saved on the server as sex 0.
        edit.findViewById(R.id.activity_editinfo_female).performClick();
        edit.findViewById(R.id.right_text).performClick();

        // Saving finishes the editor once the server accepts the edit.
        assertTrue(host.waitFor(edit::isFinishing, 5000));
        JSONObject p = profileOf(me);
        assertEquals("Erin Two", p.getString("nickName"));
        // The newline in the signature is stored as a space.
        assertEquals("likes live music", p.getString("signature"));
        assertEquals(0, p.getIntValue("sex"));
        try (InputStream in = new URL(p.getString("avatar")).openStream()) {
            // The buffer holds one byte more than expected, so an avatar longer than the cropped
            // file shows up as a length mismatch instead of being cut off.
            byte[] got = new byte[cropped.length + 1];
            int n = 0;
            // read returns -1 at the end, and 0 once the buffer is full; either ends the loop.
            for (int r; (r = in.read(got, n, got.length - n)) > 0; ) n += r;
            assertArrayEquals(cropped, Arrays.copyOf(got, n));
        }
        // The profile under the editor comes back to the front, as the system would bring it.
        Activity profile = host.current();
        assertEquals(ProfileActivity.class, profile.getClass());
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Stop, restart and start replay the profile coming back to the front; it must then reload
        // and show the saved nickname and signature.
        ins.callActivityOnStop(profile);
        ins.callActivityOnRestart(profile);
        ins.callActivityOnStart(profile);
        assertTrue(host.waitFor(() -> text(profile.getWindow().getDecorView(), "Erin Two") != null, 5000));
        assertTrue(host.waitFor(() -> text(profile.getWindow().getDecorView(), "likes live music") != null, 5000));
    }

    @Test
    public void nicknameMustBe2To15CharactersAndNotOfficial() throws Exception {
        LoginForm me = Accounts.loginApp(app, "13900000211", "Finn");
        AppHost host = new AppHost(TokenService.class);
        Activity edit = openEditor(host, "Finn");
        EditText nick = edit.findViewById(R.id.activity_editinfo_edit_nickname);
        // Pairs of nickname and expected toast: one character is too short and sixteen too long,
        // spaces alone count as empty, and the last is refused by the official-name rule.
        String[][] refused = {
                {"a", app.getString(R.string.nick_name_lenght_error)},
                {"abcdefghijklmnop", app.getString(R.string.nick_name_lenght_error)},
                {"   ", app.getString(R.string.nick_name_empty)},
                {"我是官方号", app.getString(R.string.nick_name_cantset_official)},
        };
        for (String[] c : refused) {
            nick.setText(c[0]);
            edit.findViewById(R.id.right_text).performClick();
            host.idle(300);
            // The rejected nickname is the failure message; the editor stays open and nothing
            // reaches the server.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
        }
        assertEquals("Finn", profileOf(me).getString("nickName"));

        // A one-slot array lets the lambda record that the observer ran.
        boolean[] told = {false};
        ((UserInfoEditActivity) edit).registerEditInfoUpdateObserver((o, arg) -> told[0] = true);
        // Seventeen characters with the spaces and fifteen after trimming, and it is accepted, so
        // the length rule applies to the trimmed text.
        nick.setText(" abcdefghijklmno ");
        edit.findViewById(R.id.right_text).performClick();
        assertTrue(host.waitFor(edit::isFinishing, 5000));
        assertEquals("abcdefghijklmno", profileOf(me).getString("nickName"));
        assertTrue("the saved edit reaches its observers", told[0]);
    }
}
