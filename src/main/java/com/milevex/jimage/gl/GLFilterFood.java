/*
 * Builds a multi-pass look from several filters. The source goes through a tone curve and a 1.3
 * saturation boost, then the result is blended over the source using the source's grayscale as a
 * mask. Finally the blend runs through the lookup-map filter at full amount. The constructor
 * registers the sub-filters and makes the lookup filter the group's output. draw runs them in a
 * fixed order, reading each pass's output texture after its draw call and feeding it into the next
 * input slot.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

public class GLFilterFood extends GLFilterGroup {

	private GLFilterSaturation mSaturationFilter;
	private GLFilterToneCurve mToneCurveFilter;
	private GLFilterGrayscale mGrayscaleFilter = new GLFilterGrayscale();
	private GLFilterCompose mComposeFilter;
	private GLFilterDehaze mDehazeFilter;
	
	public GLFilterFood(Context context) {
		super(null);
		
		addFilter(mGrayscaleFilter);
		
		mToneCurveFilter = new GLFilterToneCurve();
		addFilter(mToneCurveFilter);
		
		mSaturationFilter = new GLFilterSaturation(1.3f);
		addFilter(mSaturationFilter);
		
		mComposeFilter = new GLFilterCompose();
		addFilter(mComposeFilter);
		
		mDehazeFilter = new GLFilterDehaze(context, 1.0f);
		addFilter(mDehazeFilter);
		
		// The curve lifts black to 0.07 and 0.2 to 0.4 while keeping white at 1, which brightens
		// the shadows.
		PointF[] rgbControlPoints = new PointF[] {
				new PointF(0, 0.07f),
				new PointF(0.2f, 0.4f),
				new PointF(1, 1),
		};
		mToneCurveFilter.setRgbCompositeControlPoints(rgbControlPoints);
		
		mDehazeFilter.setAmount(1.0f);
		
		setOutputFilter(mDehazeFilter);
	}
	
	@Override
	public void draw() {
		for (GLFilterBase inputFilter : mInitialFilters) {
			inputFilter.setInputFrameBuffer(mFilterSourceTexture, 0);
		}
		
		// Each filter must draw before its output texture is read. The compose filter draws only
		// after both its slot 1 and slot 2 inputs are set.
		int previousTexture = mFilterSourceTexture;
		
        mToneCurveFilter.setInputFrameBuffer(previousTexture);
        mToneCurveFilter.draw();
        previousTexture = mToneCurveFilter.getOutputTexture();
        mSaturationFilter.setInputFrameBuffer(previousTexture);
        mSaturationFilter.draw();
        previousTexture = mSaturationFilter.getOutputTexture();
        
        mComposeFilter.setInputFrameBuffer(previousTexture, 1);
        
        // grayscale of the source serves as the blend mask
        previousTexture = mFilterSourceTexture;
        mGrayscaleFilter.setInputFrameBuffer(previousTexture);
        mGrayscaleFilter.draw();
        previousTexture = mGrayscaleFilter.getOutputTexture();
        
        mComposeFilter.setInputFrameBuffer(previousTexture, 2);
        mComposeFilter.draw();
        previousTexture = mComposeFilter.getOutputTexture();
        
        mDehazeFilter.setInputFrameBuffer(previousTexture);
        mDehazeFilter.draw();
        
	}
	
	class GLFilterCompose extends GLFilterThreeInput {

		/**
		 * Dark mask pixels favor the second input: mask.b 0.2 gives 80 percent of it and 20
		 * percent of the first input, while a white mask keeps the first input. intensity then
		 * mixes that result into the first input.
		 */
		public static final String COMPOSITING_FRAGMENT_SHADER = 
				"precision lowp float;\n"+
				" varying highp vec2 textureCoordinate;\n"+
				"\n"+
				" uniform sampler2D inputImageTexture;\n"+
				" uniform sampler2D inputImageTexture2;\n"+
				" uniform sampler2D inputImageTexture3;\n"+
				" \n"+
				" uniform lowp float intensity;\n"+
				" \n"+
				" void main()\n"+
				" {\n"+
				"    vec4 image = texture2D(inputImageTexture, textureCoordinate);\n"+
				"    vec4 toneCurveImage = texture2D(inputImageTexture2, textureCoordinate);\n"+
				"    vec4 mask = texture2D(inputImageTexture3, textureCoordinate);\n"+
				"    \n"+
				"    vec4 fragColor = vec4(mix(image.rgb,toneCurveImage.rgb,1.0 - mask.b),1.0);\n"+
				"    gl_FragColor = mix(image, fragColor, intensity);\n"+
				" }";
		
		private int mIntensityLocation;
	
		public GLFilterCompose() {
			super(COMPOSITING_FRAGMENT_SHADER);

			// Makes onPreDraw take the intensity from getValue instead of the fixed 1.
			supportValueRange(true);
		}
		
		@Override
		public void onInit() {
			super.onInit();

			mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
		}
		
		@Override
		public void onPreDraw() {
			super.onPreDraw();
			
			float intensity = 1f;
			if(isSupportValueRange()){
				intensity = getValue();
			}
			
			setFloat(mIntensityLocation, intensity);
		}

	}

}
