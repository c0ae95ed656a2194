/*
 * Pairs a view type from BaseVO with a single BaseModel, kept as the reference passed in; the
 * no-argument form leaves the model null for later setters.
 */
package com.caldevio.kada.main.vo;

import com.caldevio.kada.main.model.BaseModel;

public class BaseModelVO extends BaseVO {
    BaseModel model;

    public BaseModelVO() {

    }

    public BaseModelVO(BaseModel model, int viewType) {
        setModel(model);
        setViewType(viewType);
    }

    public BaseModelVO(BaseModel model, ViewTypes viewType) {
        setModel(model);
        setViewType(viewType);
    }

    public void setModel(BaseModel model) {
        this.model = model;
    }

    public BaseModel getModel() {
        return model;
    }

}
