/*
 * Base for named modules; name starts null, and the init and release hooks do nothing until
 * overridden.
 */
package com.tencent.ysdk.shell;

public abstract class ModuleBase {
    public String name = null;

    public void initModule(){

    }

    public void releaseModule(){

    }


}
