/*
 * Wraps several wallet endpoints of the app's HTTP API. Each static method builds an anonymous
 * API.UrlAPI for a "wallet" path, adds any query arguments in buildArgs, and parses the JSON body
 * with Gson in parseResponseJsonData. It then issues a GET whose handler passes the result or the
 * error code to the DefaultCallback held in the caller's StrongReference. The handlers take that
 * callback out with getAndClear, and RedPackageActivity sets a fresh callback into the reference
 * before each request. The two nested classes are paged list endpoints whose parsers turn a list
 * DTO into PaginationData.
 */
package com.caldevio.kada.module.wallet;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.PaginationData;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.module.wallet.model.RedPackageListDTO;
import com.caldevio.kada.module.wallet.model.RedPacketItemDTO;
import com.caldevio.kada.module.wallet.model.UserRedPacketsInfoDTO;
import com.caldevio.kada.module.wallet.model.WalletBillLogDTO;
import com.caldevio.kada.module.wallet.model.WalletBillLogListDTO;
import com.caldevio.kada.module.wallet.model.WalletDTO;
import com.caldevio.kada.module.wallet.model.WalletLevelDTO;
import com.caldevio.kada.module.wallet.model.WalletTopupAdDTO;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class WalletAPI {


    /**
     * 获取钱包API
     */
    public static void getWalletAccount(final StrongReference<DefaultCallback> strongReference) {
        // With no reference there is nowhere to deliver a result, so no request is built.
        if (strongReference == null) {
            return;
        }
        API.UrlAPI<WalletDTO> getWalletAPI = new API.UrlAPI<WalletDTO>("wallet", "getWallet.json") {

            @Override
            protected Map<String, String> buildArgs() {
                // Keeps whatever arguments the base class supplies and creates a map only when it
                // returns null, so the put below always has a map.
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // deviceType comes from the first channel check that passes, tried in this order:
                // 2, then 3, then 5, and 4 when none match.
                if (AppUtils.isHwChannel()) {
                    args.put("deviceType", String.valueOf(2));
                    //华为渠道
                } else if (AppUtils.isOppoChannel()) {
                    args.put("deviceType", String.valueOf(3));
                } else if (AppUtils.isVivoChannel()) {
                    args.put("deviceType", String.valueOf(5));
                } else {
                    args.put("deviceType", String.valueOf(4));
                }
                return args;
            }

            @Override
            public WalletDTO parseResponseJsonData(String data) {
                // An empty body returns null. A body Gson cannot parse also returns null, with the
                // exception only logged, so a malformed response never throws out of the parser.
                try {
                    if (!TextUtils.isEmpty(data)) {
                        return new Gson().fromJson(data, new TypeToken<WalletDTO>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }

                return null;
            }
        };


        // Both paths take the callback out of the reference with getAndClear and skip delivery
        // when nothing is there. The failure path passes the error code and message on unchanged.
        API.ResponseHandler<WalletDTO> textBookHandler = new API.ResponseHandler<WalletDTO>() {

            @Override
            public void onSuccess(WalletDTO walletDTO) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(walletDTO);
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onException(errCode, errMsg);
                }

            }
        };
        // This method returns nothing itself; the outcome reaches the caller only through the
        // handler above.
        getWalletAPI.get(textBookHandler);
    }


    /**
     * 获取充值列表
     * @param payPrice 支付价格
     */
    public static void getWalletTopupList(final long payPrice, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // Same build, parse and deliver pattern as getWalletAccount, with payPrice as the only
        // extra query argument.
        API.UrlAPI<WalletLevelDTO> getWalletTopupListAPI = new API.UrlAPI<WalletLevelDTO>("wallet", "getWalletTopupList.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // Sent as a decimal string, so a payPrice of 1990 becomes payPrice=1990.
                args.put("payPrice", String.valueOf(payPrice));
                return args;
            }

            @Override
            public WalletLevelDTO parseResponseJsonData(String data) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        return new Gson().fromJson(data, new TypeToken<WalletLevelDTO>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };


        API.ResponseHandler<WalletLevelDTO> getWalletTopupListHandler = new API.ResponseHandler<WalletLevelDTO>() {

            @Override
            public void onSuccess(WalletLevelDTO walletLevelDTO) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(walletLevelDTO);
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onException(errCode, errMsg);
                }

            }
        };
        getWalletTopupListAPI.get(getWalletTopupListHandler);
    }


    /**
     * 获取钱包充值广告
     */
    public static void getWalletTopupAd(final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // No buildArgs override, so only the base class's arguments are sent.
        API.UrlAPI<WalletTopupAdDTO> getWalletTopupAdAPI = new API.UrlAPI<WalletTopupAdDTO>("wallet", "getWalletAd.json") {

            @Override
            public WalletTopupAdDTO parseResponseJsonData(String data) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        return new Gson().fromJson(data, new TypeToken<WalletTopupAdDTO>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };


        API.ResponseHandler<WalletTopupAdDTO> getWalletTopupAdHandler = new API.ResponseHandler<WalletTopupAdDTO>() {

            @Override
            public void onSuccess(WalletTopupAdDTO walletTopupAdDTO) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(walletTopupAdDTO);
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onException(errCode, errMsg);
                }

            }
        };
        getWalletTopupAdAPI.get(getWalletTopupAdHandler);

    }


    /**
     * 获取用户红包信息
     */
    public static void getUserRedPacketsInfo(final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // Same pattern again, with no extra arguments; the parsed UserRedPacketsInfoDTO is
        // delivered whole.
        API.UrlAPI<UserRedPacketsInfoDTO> getUserRedPacketInfoAPI = new API.UrlAPI<UserRedPacketsInfoDTO>("wallet", "getUserRedPacketsInfo.json") {

            @Override
            public UserRedPacketsInfoDTO parseResponseJsonData(String data) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        return new Gson().fromJson(data, new TypeToken<UserRedPacketsInfoDTO>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return null;
            }
        };


        API.ResponseHandler<UserRedPacketsInfoDTO> getUserRedPacketInfoHandler = new API.ResponseHandler<UserRedPacketsInfoDTO>() {

            @Override
            public void onSuccess(UserRedPacketsInfoDTO userRedPacketsInfoDTO) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onDataReceived(userRedPacketsInfoDTO);
                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback defaultCallback = strongReference.getAndClear();
                if (defaultCallback != null) {
                    defaultCallback.onException(errCode, errMsg);
                }

            }
        };
        getUserRedPacketInfoAPI.get(getUserRedPacketInfoHandler);

    }

    /**
     * Paged bill log list. Each page is parsed from a WalletBillLogListDTO, and the DTO's rowKey
     * is handed to PaginationData together with the list.
     */
    public static class PaginationWalletLogListAPI extends API.PaginationUrlAPI<WalletBillLogDTO> {

        public PaginationWalletLogListAPI(String module, String relativePath) {
            super(module, relativePath);
        }

        @Override
        public PaginationData<WalletBillLogDTO> parseResponseJsonData(String data) {
            try {
                // Unlike the single-object parsers, this one does not check for an empty body
                // first. For an empty body Gson returns null, which becomes a null page, as does
                // any parse exception.
                WalletBillLogListDTO walletBillLogListDTO = new Gson().fromJson(data, new TypeToken<WalletBillLogListDTO>() {
                }.getType());
                if (walletBillLogListDTO == null) {
                    return null;
                }
                return new PaginationData<>(walletBillLogListDTO.list, walletBillLogListDTO.rowKey);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
                return null;
            }
        }
    }

    /**
     * Paged red packet history, filtered by the type given at construction; that type is added to
     * the arguments of every page request.
     */
    public static class PaginationRedPackageHistoryListAPI extends API.PaginationUrlAPI<RedPacketItemDTO> {

        private int mType;

        public PaginationRedPackageHistoryListAPI(String module, String relativePath, int type) {
            super(module, relativePath);
            mType = type;
        }

        @Override
        protected Map<String, String> buildArgs() {
            Map<String, String> args = super.buildArgs();
            if (args == null) {
                args = new HashMap<>();
            }
            args.put("type", String.valueOf(mType));
            return args;
        }


        @Override
        public PaginationData<RedPacketItemDTO> parseResponseJsonData(String data) {
            try {
                RedPackageListDTO redPackageListDTO = new Gson().fromJson(data, new TypeToken<RedPackageListDTO>() {
                }.getType());
                if (redPackageListDTO == null) {
                    return null;
                }
                // Only the list goes into PaginationData, with no row key, unlike the bill log
                // parser.
                return new PaginationData<RedPacketItemDTO>(redPackageListDTO.redPacketsList);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            return null;
        }
    }


}
