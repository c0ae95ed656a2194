/*
 * Fetches one collection by id and reads the data payload into a CollectionVO with Gson.
 */
package com.caldevio.core.request;

import android.util.Log;

import com.android.volley.Listener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.CollectionVO;
import com.caldevio.core.service.UrlAPI;

public class GetCollectionItemRequest extends BaseRequest<CollectionVO> {
    int collectionId;
    public GetCollectionItemRequest(int collectionId,Listener<CollectionVO> listener){
        super(Method.GET, UrlAPI.buildGetCollectionItemById(collectionId), listener);
        this.collectionId = collectionId;
    }


    @Override
    protected CollectionVO parseJson(String body) {
        CollectionVO  collectionVO = null;
        try {
            Gson gson = new Gson();
            collectionVO = gson.fromJson(body,new TypeToken<CollectionVO>(){}.getType());
            // If Gson returns null, getCount throws here and the catch below yields null.
            Log.d("collectionVO",collectionVO.getCount()+"");
        }catch (Exception e){
            // Unlike the list requests, this request swallows a parse failure, so the listener
            // receives a success carrying null.
            collectionVO = null;
        }
        return collectionVO;
    }
}
