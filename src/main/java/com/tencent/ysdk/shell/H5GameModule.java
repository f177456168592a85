/*
 * Enables the H5 game manager at init when the YSDK_H5GAME_SWITCH config is true; otherwise it
 * only logs and leaves the manager's flag unchanged.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

public class H5GameModule extends ModuleBase{

    public H5GameModule(){
        name = "h5game";
    }

    @Override
    public void initModule() {
        super.initModule();
        if(ConfigManager.getBoolean("YSDK_H5GAME_SWITCH", false)){
            H5GameManager.getInstance().enabled = true;
        }else{
            Logger.info("YSDK H5GAME","H5GameModule is closed");
        }
    }
}
