package analytics;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Callback for analytics events; bundle carries the event parameters and updateData holds extra
 * custom values.
 */
public interface EventCallback {
    /**
     * @param eventName  事件名称
     * @param bundle     参数
     * @param updateData 自定义数据
     */
    void onEvent(String eventName, Bundle bundle, HashMap<String, String> updateData);
}
