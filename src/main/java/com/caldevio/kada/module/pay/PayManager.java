/*
 * Hands out payment controllers and caches them per screen, one for each pay channel. The key is
 * context.toString(), and each entry is a list of controllers. A request returns the cached
 * controller whose class matches the channel code, or builds a new one and adds it to the list.
 * Channel codes map as 1 AliPay, 2 Wx, 6 Hw, 7 Oppo, 10 Vivo and 99 Wallet; both switch statements
 * must list the same codes. Controllers stay cached until one of the destroy methods runs.
 */
package com.caldevio.kada.module.pay;

import android.content.Context;

import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.module.pay.controller.AliPayController;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.module.pay.controller.HwPayController;
import com.caldevio.kada.module.pay.controller.OppoPayController;
import com.caldevio.kada.module.pay.controller.VivoPayController;
import com.caldevio.kada.module.pay.controller.WalletPayController;
import com.caldevio.kada.module.pay.controller.WxPayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PayManager {

    /**
     * Static, so entries outlive the screen that made them until destroy is called with the same
     * context.
     */
    private static Map<String, List<BasePayController>> payControllerMap = new HashMap<>();

    // 外部获取付款控制器
    public static BasePayController getPayController(Context context) {
        // The channel comes from AppUtils.getThirdChannelPay().
        return getSpecificPayController(context, AppUtils.getThirdChannelPay());
    }

    public static BasePayController getPayController(Context context, int payChannel) {
        return getSpecificPayController(context, payChannel);
    }

    private static BasePayController getSpecificPayController(Context context, int payChannel) {
        // Returns null for a context that ActivityUtil rejects, and nothing is cached for it.
        if (!ActivityUtil.isValidContext(context)) {
            return null;
        }
        String activityName = context.toString();
        List<BasePayController> payControllerList = payControllerMap.get(activityName);
        if (null == payControllerList || payControllerList.size() == 0) {
            return getNewChannelPayController(context, activityName, payChannel, new ArrayList<BasePayController>());
        } else {
            // Example: asking for channel 2 and then channel 1 on one screen caches
            // [WxPayController, AliPayController]; asking for channel 2 again returns that same Wx
            // instance.
            for (BasePayController payController : payControllerList) {
                if (checkPayChannelControllerExists(payChannel, payController)) {
                    return payController;
                }
            }
            return getNewChannelPayController(context, activityName, payChannel, payControllerList);
        }
    }

    /**
     * True only when the controller's class matches the channel code; an unknown code always gives
     * false.
     */
    private static boolean checkPayChannelControllerExists(int payChannel, BasePayController payController) {
        boolean result = false;
        switch (payChannel) {
            case 2:
                if (payController instanceof WxPayController) {
                    result = true;
                }
                break;
            case 1:
                if (payController instanceof AliPayController) {
                    result = true;
                }
                break;
            case 6:
                if (payController instanceof HwPayController) {
                    result = true;
                }
                break;
            case 7:
                if (payController instanceof OppoPayController) {
                    result = true;
                }
                break;
            case 99:
                if (payController instanceof WalletPayController) {
                    result = true;
                }
                break;
            case 10:
                if (payController instanceof VivoPayController) {
                    result = true;
                }
                break;

        }
        return result;
    }

    private static BasePayController getNewChannelPayController(Context context, String activityName, int payChannel,
                                                               List<BasePayController> payControllers) {
        // An unknown channel code leaves controller null, so the method returns null and the map
        // is left unchanged.
        BasePayController controller = null;
        switch (payChannel) {
            case 2:
                controller = new WxPayController(context);
                break;
            case 1:
                controller = new AliPayController(context);
                break;
            case 6:
                controller = new HwPayController(context);
                break;
            case 7:
                controller = new OppoPayController(context);
                break;
            case 99:
                controller = new WalletPayController(context);
                break;
            case 10:
                controller = new VivoPayController(context);
                break;
        }
        if (null != controller) {
            payControllers.add(controller);
            // Putting the list back is needed when it is the new empty list from
            // getSpecificPayController; for an existing list it stores the same list again.
            payControllerMap.put(activityName, payControllers);
        }
        return controller;
    }

    /**
     * Destroys and forgets every controller cached under this context's toString() key.
     */
    public static void destroy(Context context) {
        if (context == null) {
            return;
        }
        String activityName = context.toString();
        if (!(payControllerMap.size() > 0)) {
            return;
        }
        if (!payControllerMap.containsKey(activityName)) {
            return;
        }
        List<BasePayController> payControllerList = payControllerMap.get(activityName);
        if (null != payControllerList && payControllerList.size() > 0) {
            for (BasePayController ctr : payControllerList) {
                ctr.destroy();
            }
            payControllerList.clear();
        }
        payControllerMap.remove(activityName);
    }

    /**
     * Destroys every cached controller for every screen and empties the map.
     */
    public static void destroy() {
        if (payControllerMap.size() > 0) {
            Iterator<String> iterator = payControllerMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                List<BasePayController> payControllerList = payControllerMap.get(key);
                for (BasePayController ctr : payControllerList) {
                    ctr.destroy();
                }
                payControllerList.clear();
            }
            payControllerMap.clear();
        }
    }
}
