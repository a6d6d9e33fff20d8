/*
 * Builds a three-branch effect on the group's source texture and merges the branches in one
 * compose pass whose result is the group's output. The first branch runs the source through two
 * tone curves and a color overlay. The second runs it through a tone curve and a 1.2 saturation
 * boost, and the third turns it into a grayscale mask. draw() must feed each stage the previous
 * stage's output texture and fill compose inputs 0, 1 and 2 before drawing the compose filter. The
 * overlay color is passed in, with a fixed default when none is given.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

public class GLFilterLove extends GLFilterGroup {

    private GLFilterGrayscale mGrayscaleFilter = new GLFilterGrayscale();
    private GLFilterToneCurve mToneCurveFilter;
    private GLFilterSaturation mSaturationFilter;
    private GLFilterCompose mComposeFilter;
    private GLFilterToneCurve mPreToneCurveFilter;
    private GLFilterToneCurve mPostToneCurveFilter;

    /**
     * Declared as GLFilterTwoColor but holds the GLFilterColorOverlay built in the constructor;
     * draw() only calls base-type methods on it.
     */
    private GLFilterTwoColor mColorOverlayFilter;

    public GLFilterLove(Context context) {
        // Delegates with the default overlay color; the two-argument constructor does all the
        // setup.
        this(context, 0x40FF10BE);
    }

    public GLFilterLove(Context context, int color) {
        super(null);

        // Grayscale (mask)
        addFilter(mGrayscaleFilter);

        mToneCurveFilter = new GLFilterToneCurve();
        addFilter(mToneCurveFilter);

        // saturation
        mSaturationFilter = new GLFilterSaturation(1.2f);
        addFilter(mSaturationFilter);

        // alpha blend (mask)
        mComposeFilter = new GLFilterCompose();
        addFilter(mComposeFilter);

        mPreToneCurveFilter = new GLFilterToneCurve();
        addFilter(mPreToneCurveFilter);

        mPostToneCurveFilter = new GLFilterToneCurve();
        addFilter(mPostToneCurveFilter);

        mColorOverlayFilter = new GLFilterColorOverlay(color);
        addFilter(mColorOverlayFilter);


        // Composite curve for the saturation branch: input 0 maps to 0.06 and 0.2 to 0.40 while
        // 1.0 stays fixed, so dark tones are lifted.
        mToneCurveFilter.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0.0f, 0.06f),
                new PointF(0.2f, 0.40f),
                new PointF(1.0f, 1.0f)
        });

        // Red and blue get the same points; green differs only at the two middle points, so this
        // curve moves green apart from the other two channels.
        mPostToneCurveFilter.setRedControlPoints(new PointF[]{
                new PointF(0.0f, 0f),
                new PointF(0.3254902f, 0.17254902f),
                new PointF(0.6627451f, 0.8392157f),
                new PointF(1.0f, 1.0f)
        });

        mPostToneCurveFilter.setGreenControlPoints(new PointF[]{
                new PointF(0.0f, 0f),
                new PointF(0.3254902f, 0.25882354f),
                new PointF(0.6627451f, 0.78431374f),
                new PointF(1.0f, 1.0f)
        });

        mPostToneCurveFilter.setBlueControlPoints(new PointF[]{
                new PointF(0.0f, 0f),
                new PointF(0.3254902f, 0.17254902f),
                new PointF(0.6627451f, 0.8392157f),
                new PointF(1.0f, 1.0f)
        });

        // The first curve in the overlay branch; its middle points sit slightly above the
        // diagonal, e.g. 0.7529412 maps to 0.8039216.
        mPreToneCurveFilter.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0.0f, 0f),
                new PointF(0.06666667f, 0.11764706f),
                new PointF(0.7529412f, 0.8039216f),
                new PointF(1.0f, 1.0f)
        });

        // The compose filter draws last, so its output texture is what callers read after draw().
        setOutputFilter(mComposeFilter);
    }

    /**
     * The three branches each start from mFilterSourceTexture, but the compose filter must draw
     * only after all three of its inputs are bound.
     */
    @Override
    public void draw() {
        // pass 0
        int inputPreToneHandle = mFilterSourceTexture;
        // Each stage reads the previous stage's output texture, so it must draw before its result
        // is handed to the next stage.
        mPreToneCurveFilter.setInputFrameBuffer(inputPreToneHandle);
        mPreToneCurveFilter.draw();
        int outputPreToneHandle = mPreToneCurveFilter.getOutputTexture();


        int inputPostToneHandle = outputPreToneHandle;
        mPostToneCurveFilter.setInputFrameBuffer(inputPostToneHandle);
        mPostToneCurveFilter.draw();
        int outputPostToneHandle = mPostToneCurveFilter.getOutputTexture();

        int inputColorOverlayHandle = outputPostToneHandle;
        mColorOverlayFilter.setInputFrameBuffer(inputColorOverlayHandle);
        mColorOverlayFilter.draw();
        int outputColorOverlayHandle = mColorOverlayFilter.getOutputTexture();

        int outputVignette = outputColorOverlayHandle;
        // The overlay branch becomes compose input 0, which the shader reads as image.
        mComposeFilter.setInputFrameBuffer(outputVignette, 0);


        // pass 1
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
        // The tone-curved, saturated branch becomes compose input 1, which the shader reads as
        // toneCurveImage.
        mComposeFilter.setInputFrameBuffer(outputToneCurve, 1);

        // pass 3
        int inputComposeHandle = mFilterSourceTexture;
        mGrayscaleFilter.setInputFrameBuffer(inputComposeHandle);
        mGrayscaleFilter.draw();
        int outputComposeHandle = mGrayscaleFilter.getOutputTexture();

        int mask = outputComposeHandle;
        // The grayscale mask becomes input 2; its blue channel sets the blend weight.
        mComposeFilter.setInputFrameBuffer(mask, 2);
        mComposeFilter.draw();

        outputComposeHandle = mComposeFilter.getOutputTexture();
    }

    /**
     * Three-input blend: the weight 1 - mask.b favours the tone branch over the overlay branch,
     * e.g. mask.b 0.25 gives 75% tone branch and 25% overlay branch. Intensity then mixes that
     * alpha-1 result back toward the overlay branch.
     */
    class GLFilterCompose extends GLFilterThreeInput {

        public static final String COMPOSITING_FRAGMENT_SHADER =
                "precision lowp float;\n"
                        + " varying highp vec2 textureCoordinate;\n"
                        + "\n"
                        + " uniform sampler2D inputImageTexture;\n"
                        + " uniform sampler2D inputImageTexture2;\n"
                        + " uniform sampler2D inputImageTexture3;\n"
                        + " \n"
                        + " uniform lowp float intensity;\n"
                        + " \n"
                        + " void main()\n"
                        + " {\n"
                        + "    vec4 image = texture2D(inputImageTexture, textureCoordinate);\n"
                        + "    vec4 toneCurveImage = texture2D(inputImageTexture2, textureCoordinate);\n"
                        + "    vec4 mask = texture2D(inputImageTexture3, textureCoordinate);\n"
                        + "    \n"
                        + "    vec4 fragColor = vec4(mix(image.rgb,toneCurveImage.rgb,1.0 - mask.b),1.0);\n"
                        + "    gl_FragColor = mix(image, fragColor, intensity);\n"
                        + " }";

        private int mIntensityLocation;

        public GLFilterCompose() {
            super(COMPOSITING_FRAGMENT_SHADER);
        }

        @Override
        public void onInit() {
            super.onInit();

            // The location is read from getProgram() after super.onInit(); onPreDraw sets its
            // value on every draw.
            mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        }

        @Override
        public void onPreDraw() {
            super.onPreDraw();

            // Without value-range support, intensity is 1.0, so the shader outputs fragColor with
            // no mix back toward input 0.
            float intensity = isSupportValueRange() ? getValue() : 1.0f;
            setFloat(mIntensityLocation, intensity);
        }
    }
}
