// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.protocol;

import java.util.HashMap;
import java.util.Map;

public interface CGUTProtocol {

    void trackClick(String pageName, String eventName, HashMap<String, String> params);

    class StatisticsBuild {
        private final HashMap<String, String> params = new HashMap<>();

        public StatisticsBuild addParamWith(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return params;
        }
    }
}
