/*
 * Holds one live-check flag, which starts true until setCheckLive changes it.
 */
package com.ralvovan.phoneface.model;

/**
 * @ClassName: RCommand
 * @Description: 命令对象类
 */
public class RCommand {
    
    private boolean isCheckLive = true;

    public boolean isCheckLive() {
        return isCheckLive;
    }

    public void setCheckLive(boolean checkLive) {
        isCheckLive = checkLive;
    }
}
