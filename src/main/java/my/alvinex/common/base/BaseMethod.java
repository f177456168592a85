/*
 * Base Unity player activity that turns native results into callbacks. Each send method forwards a
 * JSON string to DorveBex.sendCallback with a fixed method name, and subclasses must supply init.
 * onLoginSuccessCallBack builds the login JSON itself before sending it.
 */
package my.alvinex.common.base;

import app.dorvebex.DorveBex;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public abstract class BaseMethod extends UnityPlayerActivity {

    /**
     * Closes the activity and then ends the whole process with exit code 0; any exception is
     * ignored.
     */
    public void finishGame(){
        try {
            finish();
            System.exit(0);
        }
        catch (Exception e){
        }
    }

    /**
     * 初始化
     */
    public abstract void init();

    /**
     * 发送登录的结果数据的回调
     * @param resultStr 登录的结果数据，json格式的字符串数据
     */
    public void sendLoginCallback(String resultStr){
        DorveBex.sendCallback(DorveBex.onLoginSuccessMethod,resultStr);
    }

    /**
     * 发送退出登录的结果数据的回调
     * @param resultStr 退出登录的结果, json格式的字符串数据
     */
    public void sendLogoutCallback(String resultStr){
        DorveBex.sendCallback(DorveBex.onLogoutMethod,resultStr);
    }

    /**
     * 发送支付的结果数据的回调
     * @param resultStr 支付结果，json格式的字符串数据
     */
    public void sendPayCallback(String resultStr){
        DorveBex.sendCallback(DorveBex.emptyMethod,resultStr);
    }

    /**
     * 发送，调出退出界面的回调
     */
    public void sendOpenQuitWndCallback(){
        // Carries no payload, so null is passed as the result string.
        DorveBex.sendCallback(DorveBex.quitGameMethod,null);
    }

    /**
     * 发送初始化回调
     * @param resultStr  初始化回调的结果，json格式的字符串数据
     */
    public void sendInitCallback(String resultStr) {
        DorveBex.sendCallback(DorveBex.emptyTarget,resultStr);
    }

    /**
     * 发送回调数据到Unity中
     * @param method 调用的方法名，此处表示 Unity中的方法名
     * @param resultStr 回调数据结果，json格式的字符串数据
     */
    public void sendCallback(String method,String resultStr) {
        DorveBex.sendCallback(method,resultStr);
    }

    /**
     * 统一处理 登录成功后的回调方法
     */
    public void onLoginSuccessCallBack(String adid, String token, String type, String time, String ext, String code, String sign){
        // userid and Token are always put, and the other keys only when non-null; org.json drops a
        // key whose value is null, so adid "u1", token "t" and everything else null gives
        // {"userid":"u1","Token":"t"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", adid);
            jsonObject.put("Token",token);
            if(type!=null) jsonObject.put("type",type);
            if(time!=null) jsonObject.put("time",time);
            if(ext!=null) jsonObject.put("ext",ext);
            if(code!=null) jsonObject.put("Code",code);
            if(sign!=null) jsonObject.put("sign",sign);
        }
        catch (Exception e){
        }
        // Runs even if building the JSON threw, and sends whatever keys were added before the
        // failure.
        DorveBex.sendCallback(DorveBex.onLoginSuccessMethod,jsonObject.toString());
    }
}
