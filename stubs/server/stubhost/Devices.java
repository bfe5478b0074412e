// Stand-in for the phone's hardware: its back and front cameras, its microphone and its Wi-Fi connection.
package stubhost;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;

import static org.robolectric.Shadows.shadowOf;

/** The phone's hardware: a back camera (id 0), a front camera (id 1), a microphone that delivers sound as fast as it is spoken,
 *  and a connected Wi-Fi network as the active one. HostApplication installs them when the app starts. */
public final class Devices {
    public static final int BACK_CAMERA = 0;
    public static final int FRONT_CAMERA = 1;

    public static void install(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowCamera.addCameraInfo(BACK_CAMERA, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(FRONT_CAMERA, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    private Devices() {
    }
}
