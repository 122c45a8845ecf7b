/*
 * Turns a recharge request from the JavaScript page into SDK payment parameters and starts payment
 * on the UI thread, then signals LoginXJ through jsToBackGameEntranceBefore. A singleton like
 * LoginXJ, sharing that class's instance and the SDK instance; setActivity must be called before
 * jsToShowRecharge or requests are dropped silently.
 */
package com.pritario.h5game.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.lingwan.lssuedsdk.bean.params.PayParams;
import com.pritario.h5game.activity.MainActivity;
import com.wx.fx.core.WXinSDK;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PurchaseXJ{

    private static volatile PurchaseXJ ins = null;
    /**
     * Weak so this singleton does not keep the activity alive; cleanup clears it.
     */
    private WeakReference<Activity> activityRef = null;
    private final LoginXJ login = LoginXJ.getInstance();
    private final WXinSDK sdk = WXinSDK.getInstance();
    /**
     * The posted runnable reads this field when it runs, not the method argument, so it uses
     * whichever request was stored last at that moment.
     */
    private JSONObject jsonObj;

    private PurchaseXJ(){
    }

    public static PurchaseXJ getInstance(){
        if (ins == null) {
            synchronized (PurchaseXJ.class) {
                if (ins == null) {
                    ins = new PurchaseXJ();
                }
            }
        }
        return ins;
    }

    public void setActivity(MainActivity activity){
        activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public void jsToShowRecharge(JSONObject json){
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        jsonObj = json;
        activity.runOnUiThread(() -> {
            // Looked up again at run time because the activity can be destroyed between posting
            // and running.
            Activity currentActivity = getActivity();
            if (currentActivity == null || currentActivity.isDestroyed()) {
                return;
            }

            // 将JS传来的订单信息传递给支付SDK
            PayParams params = new PayParams();

            params.setGorder(jsonObj.optString("orderId"));  //游戏订单号
            params.setServerID(jsonObj.optString("serverId"));  //服务器ID
            params.setServerName(jsonObj.optString("serverName"));  //服务器名称
            params.setRoleID(jsonObj.optString("roleId"));  //游戏角色ID
            params.setAccessToken(jsonObj.optString("token"));   //用户token
            params.setRoleLevel(jsonObj.optString("roleLevel"));    //角色等级
            params.setRoleVipLevel(jsonObj.optString("vipLevel")); //角色vip等级
            params.setRoleName(jsonObj.optString("roleName")); //角色名称
            // optInt turns a missing or non-numeric value into 0 and truncates a decimal, so
            // amount 6.5 becomes 6.
            params.setMoney(jsonObj.optInt("amount")); //支付金额
            params.setRate(jsonObj.optInt("rate"));  //兑换比例
            params.setProductDesc(jsonObj.optString("goodsDesc"));  //商品描述
            params.setProductId(jsonObj.optString("goodsId"));   //商品编号
            params.setProductName(jsonObj.optString("goodsName"));  //商品名称
            // Quantity is fixed at one item per payment request.
            params.setProductNumber("1");     //商品数量
            params.setExtension(jsonObj.optString("extension"));  //透传参数
            params.setNotifyUrl(jsonObj.optString("payNotifyUrl"));  //支付结果回调URL

            sdk.pay(currentActivity,params,new LWCallBackListener<Object>() {
                @Override
                public void onSuccess(Object params) {
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });

            // Runs right after pay is started, without waiting for a payment result.
            login.jsToBackGameEntranceBefore();
        });
    }

    private void showTip(String str){
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        
        Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
    }

    /**
     * After this jsToShowRecharge returns early until setActivity is called again.
     */
    public void cleanup() {
        activityRef = null;
        jsonObj = null;
    }

}
