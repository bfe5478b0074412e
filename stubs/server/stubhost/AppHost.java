// Stand-in for the Android host under Robolectric: starts the app's activities and services as the system would.
package stubhost;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.support.http.token.TokenService;
import com.loopj.android.http.AsyncHttpClient;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part only: hands each bound service its onBind binder, creates started services,
 *  turns started intents into running activities, answers their permission requests (the user allows), creates the
 *  surfaces of their shown SurfaceViews, and lets time pass on the main looper. */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    private final Set<SurfaceHolder> surfaces = new HashSet<>();
    private static final List<AppHost> hosts = new ArrayList<>();

    /** Makes the services the app binds (its token service and Paho's MQTT service, and any given) answer with
     *  the binder their own onBind returns. */
    @SafeVarargs
    public AppHost(Class<? extends Service>... bound) {
        List<Class<? extends Service>> all = new ArrayList<>(Arrays.asList(TokenService.class, MqttService.class));
        all.addAll(Arrays.asList(bound));
        hosts.add(this);
        for (Class<? extends Service> c : all) {
            if (services.containsKey(c.getName())) continue;
            Intent intent = new Intent(app, c);
            ServiceController<? extends Service> sc = Robolectric.buildService(c, intent).create();
            IBinder binder = sc.get().onBind(intent);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), binder);
            services.put(c.getName(), sc);
        }
    }

    public <T extends Activity> T launch(Class<T> c, Intent intent) {
        ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
        activities.add(ac);
        settle(200);
        return ac.get();
    }

    /** Lets ms of app time pass, running what the main looper and the app's threads post meanwhile. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pump();
        }
        settle(100);
    }

    /** Idles until the condition holds or timeoutMs of real time passed (network replies come on other threads). */
    public boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (System.nanoTime() < end) {
            settle(20);
            if (cond.getAsBoolean()) return true;
        }
        return cond.getAsBoolean();
    }

    private void settle(long realMs) {
        shadowOf(Looper.getMainLooper()).idle();
        pump();
        try {
            Thread.sleep(realMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        pump();
    }

    /** Starts the activities and services the app asked for since the last call. */
    private void pump() {
        Intent i;
        while ((i = shadowApp.getNextStartedService()) != null) {
            ComponentName cn = resolve(i, false);
            if (cn == null) continue;
            ServiceController<? extends Service> sc = services.get(cn.getClassName());
            if (sc == null) {
                sc = Robolectric.buildService(serviceClass(cn), i).create();
                services.put(cn.getClassName(), sc);
            }
            sc.withIntent(i).startCommand(0, 1);
        }
        while ((i = shadowApp.getNextStoppedService()) != null) {
            ComponentName cn = resolve(i, false);
            ServiceController<? extends Service> sc = cn == null ? null : services.remove(cn.getClassName());
            if (sc != null) sc.destroy();
        }
        while ((i = shadowApp.getNextStartedActivity()) != null) {
            ComponentName cn = resolve(i, true);
            if (cn == null || !cn.getPackageName().equals(app.getPackageName()) || reused(cn, i)) continue;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn.getClassName());
                // As the system does, an activity that finished in onCreate is destroyed without being started.
                ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, i.setComponent(cn)).create();
                activities.add(ac.get().isFinishing() ? ac.destroy() : ac.start().postCreate(null).resume().visible());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (ActivityController<? extends Activity> ac : new ArrayList<>(activities)) {
            Activity a = ac.get();
            if (a.isFinishing() || a.isDestroyed()) continue;
            allow(a);
            createSurfaces(a.getWindow().getDecorView());
        }
    }

    /** The user answers the system's permission dialog with allow, once per request. */
    private void allow(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null || !answered.add(r)) return;
        shadowApp.grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** The window system creates the surface of each shown SurfaceView once, at the phone's portrait size. */
    private void createSurfaces(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            if (surfaces.add(h)) {
                for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) {
                    cb.surfaceCreated(h);
                    cb.surfaceChanged(h, PixelFormat.RGBA_8888, 720, 1280);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) createSurfaces(((ViewGroup) v).getChildAt(k));
        }
    }

    /** As the system does for a singleTask screen already running (or a singleTop one on top): the screens above
     *  it close and it gets the intent through onNewIntent, instead of a new one being made. */
    private boolean reused(ComponentName cn, Intent i) {
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Activity top = current();
        for (int k = activities.size() - 1; k >= 0; k--) {
            Activity a = activities.get(k).get();
            if (a.isFinishing() || a.isDestroyed() || !a.getClass().getName().equals(cn.getClassName())) continue;
            if (mode == ActivityInfo.LAUNCH_SINGLE_TOP ? a != top : mode != ActivityInfo.LAUNCH_SINGLE_TASK) return false;
            for (int j = k + 1; j < activities.size(); j++) activities.get(j).get().finish();
            activities.get(k).newIntent(i);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName cn) {
        try {
            return (Class<? extends Service>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ComponentName resolve(Intent i, boolean activity) {
        if (i.getComponent() != null) return i.getComponent();
        ResolveInfo ri = activity ? app.getPackageManager().resolveActivity(i, 0)
                : app.getPackageManager().resolveService(i, 0);
        if (ri == null) return null;
        return activity ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
                : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity current() {
        for (int k = activities.size() - 1; k >= 0; k--) {
            Activity a = activities.get(k).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    public void finishAll() {
        awaitHttpIdle();
        for (ActivityController<? extends Activity> ac : activities) {
            if (!ac.get().isDestroyed()) ac.pause().stop().destroy();
        }
        activities.clear();
    }

    /** Closes every host's screens and services, as leaving the app does. */
    static void closeAll() {
        awaitHttpIdle();
        for (AppHost h : hosts) {
            for (ActivityController<? extends Activity> ac : h.activities) {
                try {
                    if (!ac.get().isDestroyed()) ac.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // a screen the test already took through part of its life, or a late reply to a closed screen
                }
            }
            for (ServiceController<? extends Service> sc : h.services.values()) {
                try {
                    sc.destroy();
                } catch (RuntimeException e) {
                    // a late reply to a closed screen
                }
            }
        }
        hosts.clear();
    }

    /** Waits (up to 5 s) until the app's shared HTTP client has no request running. A screen that closes cancels
     *  its loaders' requests; aborting one in flight races the HTTP library, which can then leak the connection or put
     *  it back in the pool shut down, so that a later request (in a later test) fails with "Connection already shutdown". */
    private static void awaitHttpIdle() {
        long end = System.nanoTime() + 5000000000L;
        while (!httpIdle() && System.nanoTime() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** True when the app's shared HTTP client has no request running. */
    private static boolean httpIdle() {
        ThreadPoolExecutor pool;
        try {
            Field f = com.duanqu.qupai.support.http.client.HttpClient.class.getDeclaredField("client");
            f.setAccessible(true);
            pool = (ThreadPoolExecutor) ((AsyncHttpClient) f.get(null)).getThreadPool();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return pool.getActiveCount() == 0 && pool.getCompletedTaskCount() == pool.getTaskCount();
    }

    /** The activity's name and the texts of its visible views, one per line. */
    public static String describe(Activity a) {
        StringBuilder sb = new StringBuilder(a.getClass().getName()).append('\n');
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (t != null && t.length() > 0) sb.append("  ").append(v.getClass().getSimpleName()).append(": ").append(t).append('\n');
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), sb);
        }
    }

    /** Waits (up to 5 s of real time) until the app's HTTP requests have landed and their replies are handled. */
    public boolean awaitReplies() {
        boolean idle = waitFor(AppHost::httpIdle, 5000);
        settle(20);
        return idle;
    }
}
