// Stand-in for the electronic social security card SDK's result listener (outside SDK).
// The app's classes implement it in two shapes: onESSCResult, or onResult with onSceneResult.
package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {

    default void onESSCResult(String result) {
    }

    default void onResult(String result) {
    }

    default void onSceneResult(String result) {
    }
}
