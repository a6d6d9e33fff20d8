/*
 * Two-pass bilateral blur built as a filter group. A horizontal pass and then a vertical pass use
 * the same shader pair, loaded from raw resources. The blur size becomes each pass's texel step
 * along its own axis. Both passes always get the same distance normalization factor, which starts
 * at the maximum of 10.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.util.Log;

import com.milevex.jimage.R;

public class GLFilterBilateralBlur extends GLFilterGroup {
    private static final String TAG = "GLFilterBilateralBlur";

    private static final float DISTANCE_NORMALIZATION_FACTOR_MIN = 7.0f;
    private static final float DISTANCE_NORMALIZATION_FACTOR_MAX = 10.0f;

    protected GLFilterBilateralTextureSampling mHorizontalFilter;
    protected GLFilterBilateralTextureSampling mVerticalFilter;

    public GLFilterBilateralBlur(Context context) {
        this(context, 1.0f);
    }

    public GLFilterBilateralBlur(Context context, float blurSize) {
        super(null);

        String vertexShader = GlUtil.readTextFileFromRawResource(context, R.raw.bilateral_blur_vertex_shader);
        String fragmentShader = GlUtil.readTextFileFromRawResource(context, R.raw.bilateral_blur_fragment_shader);
        mHorizontalFilter = new GLFilterBilateralTextureSampling(vertexShader, fragmentShader);
        addFilter(mHorizontalFilter);
        mVerticalFilter = new GLFilterBilateralTextureSampling(vertexShader, fragmentShader);
        addFilter(mVerticalFilter);

        setBlurSize(blurSize);
        setDistanceNormalizationFactor(DISTANCE_NORMALIZATION_FACTOR_MAX);
    }

    /**
     * At or below 0.5 the factor is 10, at 1 or more it is 7, and in between it falls linearly;
     * for example, amount 0.75 gives 10 − 0.25/0.5·3 = 8.5.
     */
    public void setAmount(float amount) {
        if (amount >= 1.0f) {
            setDistanceNormalizationFactor(DISTANCE_NORMALIZATION_FACTOR_MIN);
        } else if (amount > 0.5f) {
            float factor = DISTANCE_NORMALIZATION_FACTOR_MAX - (amount - 0.5f) / 0.5f * (DISTANCE_NORMALIZATION_FACTOR_MAX - DISTANCE_NORMALIZATION_FACTOR_MIN);
            setDistanceNormalizationFactor(factor);
        } else {
            setDistanceNormalizationFactor(DISTANCE_NORMALIZATION_FACTOR_MAX);
        }
    }

    protected void setBlurSize(float size) {
        setTexelOffsetRatio(size);
    }

    /**
     * The horizontal pass steps only along x and the vertical pass only along y, so together they
     * cover both directions.
     */
    private void setTexelOffsetRatio(float ratio) {
        mHorizontalFilter.setRatio(ratio, 0.0f);
        mVerticalFilter.setRatio(0.0f, ratio);
    }

    public void setDistanceNormalizationFactor(float newValue) {
        Log.d(TAG, "setDistanceNormalizationFactor: " + newValue);
        mHorizontalFilter.setDistanceNormalizationFactor(newValue);
        mVerticalFilter.setDistanceNormalizationFactor(newValue);
    }
}
