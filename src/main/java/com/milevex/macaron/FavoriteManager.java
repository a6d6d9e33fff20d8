/*
 * Keeps the favorite filter ids as a list persisted through AppSettings, read and written whole on
 * each change. addFavorite inserts at an ascending position and removeFavoriteId drops the first
 * match, both rewriting the full list, while setFavoriteList stores whatever order it is given.
 */
package com.milevex.macaron;

import android.content.Context;

import com.android.jcam.AppSettings;

import java.util.ArrayList;

/**
 * 管理收藏夹的增删查改，不处理tab更新
 */
public class FavoriteManager {

    @SuppressWarnings("unused")
    private static final String TAG = "FavoriteManager";

    /**
     * 添加一个收藏
     *
     * @param context
     * @param id 待添加的filter id
     * @return 添加后的id所处的位置
     */
    public static int addFavorite(Context context, int id) {
        ArrayList<Integer> idList = getFavoriteList(context);
        int added = 0;
        // Stops at the first element larger than id, so inserting there keeps an ascending list
        // ascending; e.g. [130, 209] with 201 stops at index 1. A duplicate id lands after its
        // equal and is stored twice.
        for (added = 0; added < idList.size(); added++) {
            if (idList.get(added) > id) {
                break;
            }
        }

        idList.add(added, id);
        setFavoriteList(context, idList);
        return added;
    }

    /**
     * 删除指定ID的收藏
     *
     * @param context
     * @param id
     */
    public static void removeFavoriteId(Context context, int id) {
        ArrayList<Integer> idList = getFavoriteList(context);
        for (int i=0; i<idList.size(); i++) {
            // The Integer unboxes here, so values are compared; only the first match is removed.
            if (idList.get(i) == id) {
                idList.remove(i);
                break;
            }
        }

        // The list is rewritten even when no id matched.
        setFavoriteList(context, idList);
    }

    /**
     * 获取收藏夹id列表
     *
     * @param context
     */
    public static ArrayList<Integer> getFavoriteList(Context context) {
        return AppSettings.readFavorites(context);
    }

    /**
     * 设置收藏夹，只设置不排序
     * @param idList
     */
    public static void setFavoriteList(Context context, ArrayList<Integer> idList) {
        AppSettings.writeFavorites(context, idList);
    }

    /**
     * True when the stored favorites are these ids in this order.
     */
    public static boolean equal(Context context, ArrayList<Integer> idList) {
        return getFavoriteList(context).equals(idList);
    }

    /**
     * 空收藏夹时的默认收藏
     */
    public static String getDefaultList() {
        // Three ids separated by single spaces.
        return String.valueOf(130) + ' ' + String.valueOf(201) + ' ' + String.valueOf(209);
    }

}
