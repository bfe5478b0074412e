// Stand-in for the phone's capture hardware: its back and front cameras and its microphone.
package stubhost;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.nio.ByteBuffer;

/** The phone's capture hardware: a back camera (id 0), a front camera (id 1), and a microphone that delivers sound as fast as it is spoken.
 *  HostApplication installs them when the app starts. */
public final class Devices {
    public static final int BACK_CAMERA = 0;
    public static final int FRONT_CAMERA = 1;

    public static void install() {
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
