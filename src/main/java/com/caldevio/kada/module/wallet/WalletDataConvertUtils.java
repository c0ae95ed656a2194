/*
 * Converts wallet server models into the view models that the wallet screens draw. One method
 * turns a red packet DTO into a VO with a status the caller chooses; the other turns a top-up
 * level DTO into its item list, stamping each item with the shared default id. Both return null
 * for missing input or after logging any Throwable.
 */
package com.caldevio.kada.module.wallet;

import com.caldevio.kada.module.wallet.model.RedPacketItemDTO;
import com.caldevio.kada.module.wallet.model.RedPacketItemVO;
import com.caldevio.kada.module.wallet.model.WalletLevelDTO;
import com.caldevio.kada.module.wallet.model.WalletLevelItemVO;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class WalletDataConvertUtils {


    public static RedPacketItemVO toRedPacketItemVO(RedPacketItemDTO redPacketItemDTO, RedPacketItemVO.RedPackageStatus status) {
        if (redPacketItemDTO == null) {
            return null;
        }
        // Copies the fields one by one, so a new DTO field reaches the VO only if it is added
        // here.
        try {
            RedPacketItemVO redPacketItemVO = new RedPacketItemVO();
            redPacketItemVO.status = status;
            redPacketItemVO.beginTime = redPacketItemDTO.beginTime;
            redPacketItemVO.endTime = redPacketItemDTO.endTime;
            redPacketItemVO.currFaceValue = redPacketItemDTO.currFaceValue;
            redPacketItemVO.faceValue = redPacketItemDTO.faceValue;
            redPacketItemVO.memo = redPacketItemDTO.memo;
            redPacketItemVO.lastUseTime = redPacketItemDTO.lastUseTime;
            redPacketItemVO.expliredFlag = redPacketItemDTO.expliredFlag;
            redPacketItemVO.redirectUri = redPacketItemDTO.redirectUri;

            return redPacketItemVO;
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
        }
        return null;
    }


    public static List<WalletLevelItemVO> toWalletLevelItemVOList(WalletLevelDTO walletLevelDTO) {
        // A null DTO, a null list and an empty list all give null, the same result as a failed
        // conversion.
        if (walletLevelDTO == null || walletLevelDTO.data == null || walletLevelDTO.data.size() == 0) {
            return null;
        }
        try {
            List<WalletLevelItemVO> walletLevelItemVOList = new ArrayList<>();
            for (int i = 0; i < walletLevelDTO.data.size(); i++) {
                // The items are the DTO's own objects, not copies, so this changes them in place.
                // For example, with defaultId 7 and three items, all three now carry 7, and the
                // returned list holds those same instances.
                WalletLevelItemVO walletLevelItemVO = walletLevelDTO.data.get(i);
                walletLevelItemVO.defaultId = walletLevelDTO.defaultId;
                walletLevelItemVOList.add(walletLevelItemVO);
            }
            return walletLevelItemVOList;
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
        }
        return null;
    }
}
