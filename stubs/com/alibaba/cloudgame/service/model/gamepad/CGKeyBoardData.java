// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.model.gamepad;

import java.util.List;

public class CGKeyBoardData {
    public int mId;
    public int mType;
    public String mName;
    public String mDesc;
    public List<CGKeyModel> keyModelList;

    public List<CGKeyModel> getKeyModelList() {
        return keyModelList;
    }

    public void setKeyModelList(List<CGKeyModel> keyModelList) {
        this.keyModelList = keyModelList;
    }
}
