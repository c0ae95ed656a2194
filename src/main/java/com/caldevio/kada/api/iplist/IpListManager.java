/*
 * Keeps a pool of server IP addresses and picks one that answers a ping. The pool lives in a
 * concurrent queue mirrored as JSON under "ipList" in the "ipConfig" preferences, so it is
 * reloaded on construction. requestIpList refreshes the pool from the server, markIpUnavailable
 * drops bad entries, and selectAvailableIp pings a random entry on a daemon thread, storing it in
 * mAvailableIp on success. Once registered with EventBus, regaining connectivity while no address
 * is chosen starts a new pick.
 */
package com.caldevio.kada.api.iplist;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.sp.SharedPreferencesBridge;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责请求Ip列表，选择一个可以用的ip进行访问
 *
 */
public class IpListManager {
    private final static String TAG = "IpListManager";
    private static final String SP_KEY_IP_LIST = "ipList";
    private ConcurrentLinkedQueue<String> mIpList = new ConcurrentLinkedQueue<>();
    /**
     * Stays null until a ping succeeds; the daemon check task writes it.
     */
    private String mAvailableIp = null;
    /**
     * Lets only one ping task run at a time; the task clears it on each of its exits.
     */
    private AtomicBoolean isIpChecking = new AtomicBoolean(false);
    private boolean isRegisterNetworkReceiver = false;
    private SharedPreferences mSharedPreferences = null;

    public IpListManager() {
    	mSharedPreferences = KaDaApplication.applicationContext().getSharedPreferences("ipConfig", Context.MODE_PRIVATE);
        String ipListStr = mSharedPreferences.getString(SP_KEY_IP_LIST, null);
        if (!StringUtil.isEmpty(ipListStr)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> ipList = gson.fromJson(ipListStr, type);
                if (ipList != null && !ipList.isEmpty()) {
                    mIpList.addAll(ipList);
                }
            } catch (Throwable t) {
            	LogHelper.printStackTrace(t);
            }
        }
    }
    /**
     * 只注册一次
     */
    public void registerNetworkReceiver(){
        if(isRegisterNetworkReceiver){
            return ;
        }
        isRegisterNetworkReceiver = true;
        EventBus.getDefault().register(this);
    }

    public void destroy(){
        if(isRegisterNetworkReceiver){
            // Unregisters and empties the queue, but leaves mAvailableIp and the saved preferences
            // as they are, so a new instance reloads the saved list.
            EventBus.getDefault().unregister(this);
        }
        isRegisterNetworkReceiver = false;
        mIpList.clear();
    }

    public String getAvailableIp(){
        return mAvailableIp;
    }

    /**
     * 标记这个ip无效
     * @param ip
     */
    public void markIpUnavailable(String ip){
        if(StringUtil.isEmpty(ip)){
            return ;
        }
        if(mIpList.contains(ip)){
            mIpList.remove(ip);
            // The saved copy is rewritten on each removal; when the last address goes,
            // editor.clear() wipes the whole ipConfig file, which holds only the ipList key here.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if(mIpList.isEmpty()){
                editor.clear();
            }else{
                editor.putString(SP_KEY_IP_LIST, new Gson().toJson(mIpList));
            }
            SharedPreferencesBridge.commit(editor);
        }
        // Marking another address keeps the current choice: with A chosen, marking B only removes
        // B. Marking A itself, or marking anything while no address is chosen, clears the choice
        // and starts a new pick.
        if (mAvailableIp != null && !mAvailableIp.equals(ip)) {
            return;
        }
        mAvailableIp = null;
        selectAvailableIp();
    }

    public void requestIpList() {
        if (!API.isOnline()) {
            return;
        }
        IpListApi.getServiceIPList(new API.ResponseHandler<List<String>>() {
            @Override
            public void onSuccess(List<String> ipList) {
                // An empty or missing list from the server wipes the pool, the choice and the
                // saved copy, and starts no new pick.
                if (ipList == null || ipList.isEmpty()) {
                    mAvailableIp = null;
                    mIpList.clear();
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.clear();
                    SharedPreferencesBridge.commit(editor);
                    return;
                }
                Gson gson = new Gson();
                String ipListStr = gson.toJson(ipList);
                // The reply is compared with the saved JSON, not the queue. If markIpUnavailable
                // dropped B from [A,B], the saved text is ["A"], so a server reply of [A,B]
                // differs and restores B. An identical reply returns early and keeps the current
                // choice.
                if (ipListStr.equals(mSharedPreferences.getString(SP_KEY_IP_LIST, null))) {
                    return;
                }
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(SP_KEY_IP_LIST, ipListStr);
                SharedPreferencesBridge.commit(editor);

                // The queue is replaced and a new pick starts even if an address is already
                // chosen.
                mIpList.clear();
                mIpList.addAll(ipList);
                selectAvailableIp();
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    public void selectAvailableIp() {
        if (!API.isOnline()) {
            return;
        }
        if (mIpList.isEmpty()) {
            return;
        }
        // While a check is running, this returns at once; that check's result stands and no second
        // task is queued.
        if (isIpChecking.get()) {
            return;
        }
        isIpChecking.set(true);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mIpList.isEmpty()) {
                    isIpChecking.set(false);
                    return;
                }
                // Picks from a snapshot of the queue: with three entries nextInt(3) gives an index
                // from 0 to 2, and with one entry the index stays 0.
                Object[] objects = mIpList.toArray();
                int len = objects.length;
                int index = 0;
                if (len > 1) {
                    index = new Random().nextInt(len);
                }
                String ip = (String) objects[index];
                // A failed ping leaves mAvailableIp unchanged, which is null after
                // markIpUnavailable, and no other address is tried in this run.
                if (checkIpAvailable(ip)) {
                    mAvailableIp = ip;
                }

                isIpChecking.set(false);
            }
        };
        IThread thread = (IThread) (ServiceProxyFactory.getProxy().getService("thread_service"));
        thread.postDaemonTask(runnable, "checkIpAvailable");
    }

    private boolean checkIpAvailable(String ip) {
        // Without a reachable network it returns false without pinging.
        if (!NetworkUtils.isReachable()) {
            return false;
        }
        boolean isAvailable = false;
        Process process = null;
        BufferedReader reader = null;

        // Addresses starting with '-' are refused so ping can't read them as options.
        if (StringUtil.isEmpty(ip) || ip.startsWith("-")) {
            return false;
        }
        // -c 1 sends one packet and -w 1 sets a one-second deadline; exit status 0 means a reply
        // arrived.
        String[] pingExec = {"ping", "-c", "1", "-w", "1", ip};
        try {
            process = Runtime.getRuntime().exec(pingExec);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String content;
            StringBuilder outputString = new StringBuilder();
            // Output is drained before waitFor so the child can't stall on a full pipe; it is only
            // logged, and the result rests on the exit code.
            while ((content = reader.readLine()) != null) {
                outputString.append(content).append("\n");
            }
            int status = process.waitFor();
            outputString.append("PING result code: ").append(status);
            LogHelper.d(TAG, outputString.toString());
            if (status == 0) {
                isAvailable = true;
            }
        } catch (Throwable t) {
        	LogHelper.printStackTrace(t);
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable t) {
                	LogHelper.printStackTrace(t);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                	LogHelper.printStackTrace(t);
                }
            }
        }
        return isAvailable;
    }
    /**
     * EventBus delivers ConnectivityChangedEvent here once registerNetworkReceiver has run; a pick
     * starts only on reconnect when no address is chosen.
     */
    public void onEvent(ConnectivityChangedEvent event){
        if(event.isConnected && StringUtil.isEmpty(mAvailableIp)){
            selectAvailableIp();
        }
    }
}
