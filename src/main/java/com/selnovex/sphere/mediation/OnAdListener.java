package com.selnovex.sphere.mediation;

/**
 * Interface of native ad event listener
 */
public interface OnAdListener {

    /**
     * It will be called when ad loading is success
     * @param handler ad handler
     */
    void onLoaded(AdHandler handler);

    /**
     * Called during actual show time
     * @param handler ad handler
     */
    void onShow(AdHandler handler);

    /**
     * It will be called when ad clicked
     * @param handler ad handler
     */
    void onClicked(AdHandler handler);

    /**
     * It will be called when ad loading fails
     *
     * @param handler instance of ad hander
     * @param errorMsg error description
     */
    void onLoadFailed(AdHandler handler, String errorMsg);
}
