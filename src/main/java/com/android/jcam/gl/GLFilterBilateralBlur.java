/*
 * Blurs in two bilateral passes built from the same raw-resource shaders: a horizontal sampler is
 * added first, then a vertical one. A blur size becomes a texel offset ratio that each pass
 * applies along its own axis only. The distance normalization factor is always set on both passes
 * together, starting at 10.
 */
package com.android.jcam.gl;

import android.content.Context;

import com.milevex.macaron.R;

public class GLFilterBilateralBlur extends GLFilterGroup {
    protected GLFilterBilateralTextureSampling mHorizontalFilter;
    protected GLFilterBilateralTextureSampling mVerticalFilter;

    public GLFilterBilateralBlur(Context context) {
        this(context, 1f);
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
        setDistanceNormalizationFactor(10f);
        supportValueRange(false);
    }

    protected void setBlurSize(float size) {
        setTexelOffsetRatio(size);
    }

    private void setTexelOffsetRatio(float ratio) {
        // A blur size of 2 gives offsets (2, 0) to the first pass and (0, 2) to the second.
        mHorizontalFilter.setRatio(ratio, 0f);
        mVerticalFilter.setRatio(0f, ratio);
    }
    
    public void setDistanceNormalizationFactor(float newValue) {
        mHorizontalFilter.setDistanceNormalizationFactor(newValue);
        mVerticalFilter.setDistanceNormalizationFactor(newValue);
    }
}
