/*
 * Registers ad handler classes under string keys, and the registration order serves as the
 * priority order. addHandler records a class and its init parameter once per key.
 * getHandler(index) reflectively builds a fresh handler for that position, runs onInit with the
 * stored parameter, then attaches the shared container and listener. count() bounds the valid
 * indexes, and clear() empties both collections together so they stay aligned.
 */
package com.selnovex.sphere.mediation;

import android.content.Context;
import android.view.ViewGroup;

import com.selnovex.sphere.mediation.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class AdHandlerManager {
    private static final String TAG = "AdHandlerManager";

    private class AdHandlerInfo {
        private Class<? extends AdHandler> cls;
        private Object param;

        public AdHandlerInfo(Class<? extends AdHandler> cls, Object param) {
            this.cls = cls;
            this.param = param;
        }
    }

    private Context mContext;
    private ViewGroup mContainer;
    private OnAdListener mListener;

    // 광고 디비가 별도로 있는 게 아니라 코드 레벨에서 바로 이 매니저에 등록해서 사용한다. 등록 순서대로 우선순위가 결정된다.
    private HashMap<String, AdHandlerInfo> mAdMap = new HashMap<String, AdHandlerInfo>();
    private ArrayList<String> mAdPriorityList = new ArrayList<String>();

    public AdHandlerManager(Context context, ViewGroup container, OnAdListener listener) {
        mContext = context;
        mContainer = container;
        mListener = listener;
    }

    public void addHandler(String key, Class<? extends AdHandler> handlerClass, Object param) {
        if (key == null) {
            return;
        }
        // A duplicate key is logged and ignored, so the first registration keeps both its class
        // and its priority slot.
        if (mAdMap.containsKey(key)) {
            LogUtil.e(TAG, "identifier of handler class is duplicated: " + key);
            return;
        }
        mAdMap.put(key, new AdHandlerInfo(handlerClass, param));
        mAdPriorityList.add(key);
    }

    public AdHandler getHandler(int index) {
        // The index is not range-checked; it must be below count(), otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        String adKey = mAdPriorityList.get(index);
        if (mAdMap.containsKey(adKey)) {
            try {
                @SuppressWarnings("unchecked")
                Class<AdHandler> handlerClass = (Class<AdHandler>) mAdMap.get(adKey).cls;
                if (handlerClass != null) {
                    // Each call creates a new instance, so the class needs a public constructor
                    // taking only a Context; any reflective failure, or an exception from onInit
                    // or the setters, is printed and null is returned.
                    AdHandler handler = handlerClass.getConstructor(Context.class).newInstance(mContext);
                    handler.onInit(mAdMap.get(adKey).param);
                    handler.setContainer(mContainer);
                    handler.setListener(mListener);
                    return handler;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int count() {
        return mAdPriorityList.size();
    }

    public void clear() {
        mAdMap.clear();
        mAdPriorityList.clear();
    }

}
