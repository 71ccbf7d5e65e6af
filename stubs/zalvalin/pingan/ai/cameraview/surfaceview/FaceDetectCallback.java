// Stand-in for the PingAn face liveness SDK's result callback (outside SDK).
package zalvalin.pingan.ai.cameraview.surfaceview;

import com.obvaren.base.ui.sysservice.FaceCallbackBean;

public interface FaceDetectCallback {

    void onResult(FaceCallbackBean result);
}
