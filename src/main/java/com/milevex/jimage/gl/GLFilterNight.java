/*
 * Builds a night look from the group's source texture. A tone-curved copy with 1.3 saturation is
 * blended with compose input 0 under a grayscale mask, and the result then passes through a 1.3
 * contrast filter. draw() binds the source to input 0 of the group's initial filters and runs the
 * tone-curve, saturation and grayscale stages. It binds their results as compose inputs 1 and 2,
 * draws the compose filter, and feeds its output to the first contrast filter, which is the
 * group's output.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.PointF;

/**
 * Camera Filter: Night
 */
public class GLFilterNight extends GLFilterGroup {

    private GLFilterGrayscale mGrayscaleFilter = new GLFilterGrayscale();
    private GLFilterToneCurve mToneCurveFilter, mGrayToneCurveFilter;
    private GLFilterGamma mGammaFilter;
    private GLFilterSaturation mSaturationFilter;
    private GLFilterBilateralBlur mBilateralBlurFilter;
    private GLFilterDehaze mDehazeFilter;
    private GLFilterContrast mContrastFilter1, mContrastFilter2;
    private GLFilterBrightness mBrightnessFilter;

    private GLFilterThreeInput mComposeFilter;

    public GLFilterNight(Context context) {
        super(null);

        // Grayscale (mask)
        addFilter(mGrayscaleFilter);

        mGammaFilter = new GLFilterGamma(1.7f);
        addFilter(mGammaFilter);

        mBrightnessFilter = new GLFilterBrightness(0f);
        addFilter(mBrightnessFilter);

        mGrayToneCurveFilter = new GLFilterToneCurve();
        addFilter(mGrayToneCurveFilter);

        mToneCurveFilter = new GLFilterToneCurve();
        addFilter(mToneCurveFilter);

        mDehazeFilter = new GLFilterDehaze(context, 1f);
        addFilter(mDehazeFilter);

        // saturation
        mSaturationFilter = new GLFilterSaturation(1.3f);
        addFilter(mSaturationFilter);

        mContrastFilter1 = new GLFilterContrast(1.3f);
        addFilter(mContrastFilter1);

        mContrastFilter2 = new GLFilterContrast(2f);
        addFilter(mContrastFilter2);

        // A plain GLFilterThreeInput driven by the shader constant below; unlike the compose
        // filter in GLFilterLove, it has no intensity uniform.
        mComposeFilter = new GLFilterThreeInput(GLFilterNight.COMPOSITING_FRAGMENT_SHADER);
        addFilter(mComposeFilter);

        mGrayToneCurveFilter.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.12941176470588237f, 0.10196078431372549f),
                new PointF(0.26666666666666666f, 0.5019607843137255f),
                new PointF(1.0f, 1.0f)
        });

        // The curve drawn in draw(): input 0 maps to 0.07 and 0.2 to 0.40, with 1.0 fixed, so
        // shadows are lifted.
        mToneCurveFilter.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0.0f, 0.07f),
                new PointF(0.2f, 0.40f),
                new PointF(1.0f, 1.0f)
        });

        mDehazeFilter.setAmount(1.0f);
        mBrightnessFilter.setBrightness(20);

        // The group output is the first contrast filter, which draw() runs last on the compose
        // result.
        setOutputFilter(mContrastFilter1);
    }

    @Override
    public void draw() {
        // Binds the source to input index 0 of each filter in mInitialFilters; the rest of draw()
        // binds compose inputs 1 and 2 explicitly but never input 0.
        for (GLFilterBase filter : mInitialFilters) {
            filter.setInputFrameBuffer(mFilterSourceTexture, 0);
        }

        int inputTexture = mFilterSourceTexture;


        int inputToneCurveHandle = mFilterSourceTexture;
        mToneCurveFilter.setInputFrameBuffer(inputToneCurveHandle);
        mToneCurveFilter.draw();
        int outputToneCurveHandle = mToneCurveFilter.getOutputTexture();

        // pass 2
        int inputSaturationHandle = outputToneCurveHandle;
        mSaturationFilter.setInputFrameBuffer(inputSaturationHandle);
        mSaturationFilter.draw();
        int outputSaturationHandle = mSaturationFilter.getOutputTexture();

        int outputToneCurve = outputSaturationHandle;
        // The tone-curved, saturated branch becomes compose input 1.
        mComposeFilter.setInputFrameBuffer(outputToneCurve, 1);

        // pass 3
        int inputComposeHandle = mFilterSourceTexture;
        mGrayscaleFilter.setInputFrameBuffer(inputComposeHandle);
        mGrayscaleFilter.draw();
        int outputComposeHandle = mGrayscaleFilter.getOutputTexture();

        int mask = outputComposeHandle;
        // The grayscale mask becomes compose input 2; its blue channel weights the blend.
        mComposeFilter.setInputFrameBuffer(mask, 2);

        inputTexture = mFilterSourceTexture;
        mComposeFilter.draw();

        inputTexture = mComposeFilter.getOutputTexture();
        // Contrast 1.3 is applied to the compose output and gives the group's final texture.
        mContrastFilter1.setInputFrameBuffer(inputTexture);
        mContrastFilter1.draw();

        inputTexture = mContrastFilter1.getOutputTexture();
    }

    /**
     * The weight 1 - mask.b favours input 1 where the mask is dark, e.g. mask.b 0.8 keeps 80% of
     * input 0 and 20% of the tone branch. Output alpha is always 1.
     */
    public static final String COMPOSITING_FRAGMENT_SHADER =
            "precision lowp float;\n"
                    + " varying highp vec2 textureCoordinate;\n"
                    + "\n"
                    + " uniform sampler2D inputImageTexture;\n"
                    + " uniform sampler2D inputImageTexture2;\n"
                    + " uniform sampler2D inputImageTexture3;\n"
                    + " \n"
                    + " void main()\n"
                    + " {\n"
                    + "    vec4 image = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "    vec4 toneCurveImage = texture2D(inputImageTexture2, textureCoordinate);\n"
                    + "    vec4 mask = texture2D(inputImageTexture3, textureCoordinate);\n"
                    + "    \n"
                    + "    gl_FragColor = vec4(mix(image.rgb,toneCurveImage.rgb,1.0 - mask.b),1.0);\n"
                    + " }";

}
