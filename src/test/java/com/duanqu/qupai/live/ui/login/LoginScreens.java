package com.duanqu.qupai.live.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.duanqu.qupai.live.R;
import com.duanqu.qupai.live.ui.home.LiveHomeActivity;
import com.duanqu.qupai.support.http.bean.LoginForm;
import com.duanqu.qupai.support.http.token.TokenService;
import com.duanqu.qupai.utils.FileUtils;
import com.duanqu.qupai.utils.SerializeObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubhost.AppHost;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the login tests share: start the app to its login screen, hand a finished screen's result back. */
final class LoginScreens {

    private LoginScreens() {
    }

    /** A phone on a Chinese network, with the stand-in servers up. */
    static AppHost host() {
        StubServers.start();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso("cn");
        return new AppHost(TokenService.class);
    }

    /** Launcher → welcome → (2 s) → login screen. */
    static LiveLoginActivity startToLogin(AppHost host) {
        host.launch(LiveWelcomeActivity.class, null);
        host.idle(2500);
        assertEquals(LiveLoginActivity.class, host.current().getClass());
        return (LiveLoginActivity) host.current();
    }

    /** Does the system's part when a screen started for result finishes: its result reaches the caller. */
    static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Login screen → phone button → number typed → code fetched from the server and filled in. */
    static Activity phoneWithCode(AppHost host, LiveLoginActivity login, String mobile) {
        login.findViewById(R.id.PhoneLoginBtn).performClick();
        host.idle(300);
        final Activity bind = host.current();
        assertEquals(BindPhoneActivity.class, bind.getClass());
        type(bind, R.id.phone_number_txt, mobile);
        bind.findViewById(R.id.obtain_code_layout).performClick();
        assertTrue(host.waitFor(() -> text(bind, R.id.verify_code_txt).length() == 4, 5000));
        return bind;
    }

    /** Taps next on the phone screen (it acts after its press animation). */
    static void next(AppHost host, Activity bind) {
        bind.findViewById(R.id.next_button).performClick();
        host.idle(300);
    }

    /** An unregistered number: the phone login answers 2004 and the profile step opens. */
    static Activity toRegistration(AppHost host, LiveLoginActivity login, String mobile) {
        final Activity bind = phoneWithCode(host, login, mobile);
        next(host, bind);
        assertTrue(host.waitFor(() -> bind.findViewById(R.id.personinfo_name_edt) != null, 5000));
        return bind;
    }

    /** Avatar → "from album": the test plays the gallery and the crop screen, each returning a picture. */
    static void pickAvatar(AppHost host, Activity bind) throws Exception {
        bind.findViewById(R.id.personinfo_head_img_cir).performClick();
        host.idle(100);
        ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        host.idle(100);
        Intent pick = shadowOf(bind).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(bind.getCacheDir(), "gallery.jpg");
        writeJpeg(picked);
        shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.idle(100);
        Intent crop = shadowOf(bind).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(bind).receiveResult(crop, Activity.RESULT_OK, new Intent());
        host.idle(100);
    }

    private static void writeJpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static LoginForm savedLogin(Activity a) {
        return (LoginForm) SerializeObject.ReadSetting(new File(FileUtils.getDEFAULT_LIVE_SAVE_USERINFO_PATH(a)));
    }

    static boolean onHome(AppHost host) {
        return host.current() instanceof LiveHomeActivity;
    }
}
