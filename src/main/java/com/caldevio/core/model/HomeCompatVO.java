/*
 * Home-screen VO that wraps either a BaseModelListVO or a list of BaseVO. Which one it wraps
 * depends on the constructor used.
 */
package com.caldevio.core.model;

import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

public class HomeCompatVO extends HomeVO {
    BaseModelListVO baseModelListVO;

    public HomeCompatVO(BaseModelListVO baseModelListVO) {
        this.baseModelListVO = baseModelListVO;
    }

    public BaseModelListVO getBaseModelListVO() {
        return baseModelListVO;
    }

    public void setBaseModelListVO(BaseModelListVO baseModelListVO) {
        this.baseModelListVO = baseModelListVO;
    }

    List<BaseVO> oldBaseVOList;

    /**
     * This constructor leaves baseModelListVO null, and the other one leaves oldBaseVOList null,
     * so callers must check which is set.
     */
    public HomeCompatVO(List<BaseVO> oldBaseVOList) {
        this.oldBaseVOList = oldBaseVOList;
    }

    public void setOldBaseVOList(List<BaseVO> oldBaseVOList) {
        this.oldBaseVOList = oldBaseVOList;
    }

    public List<BaseVO> getOldBaseVOList() {
        return oldBaseVOList;
    }
}
