/*
 * Remaps each RGB channel of the input through a lookup bitmap and mixes the result with the
 * original by a set amount. The bitmap is decoded once from resources into a static field, then
 * uploaded as a texture in onInit and bound as input slot 1. nextAvailableTextureIndex reports
 * slot 0. onPreDraw passes the amount to the shader, and destroy deletes the texture.
 */
package com.milevex.jimage.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.milevex.macaron.R;

public class GLFilterDehaze extends GLFilterTwoInput {
	
	/**
	 * Each channel value becomes the x coordinate into the map, with a fixed y per channel, and
	 * the matching channel of that texel is read back. A mixValue of 0 keeps the input, and 1 uses
	 * only the lookup result.
	 */
	public static final String FRAGMENT_SHADER = ""+
			"precision lowp float;\n"+
			"varying highp vec2 textureCoordinate;\n"+
			"\n"+
			" uniform sampler2D inputImageTexture;\n"+
			" uniform sampler2D inputImageTexture2;\n"+
			" uniform float mixValue;\n"+
			" \n"+
			" void main()\n"+
			" {\n"+
			"     mediump vec3 base = texture2D(inputImageTexture, textureCoordinate).rgb;\n"+
			"     mediump vec3 texel = base;\n"+
			"     \n"+
			"     vec2 red = vec2(texel.r, 0.16666);\n"+
			"     vec2 green = vec2(texel.g, 0.5);\n"+
			"     vec2 blue = vec2(texel.b, 0.83333);\n"+
			"     \n"+
			"     texel = vec3(\n"+
			"           texture2D(inputImageTexture2, red).r,\n"+
			"           texture2D(inputImageTexture2, green).g,\n"+
			"           texture2D(inputImageTexture2, blue).b);\n"+
			"     \n"+
			"     vec3 frag = mix(base, texel, mixValue);\n"+
			"     gl_FragColor = vec4(frag, 1.0);\n"+
			" }";

	private float mAmount;
	private int mAmountUniformLoc;
	protected static Bitmap mLomoMap;
	
	private int mBitmapTexture;

	public GLFilterDehaze(Context context) {
		this(context, 0.5f);
	}
	
	public GLFilterDehaze(Context context, float amount) {
		super(FRAGMENT_SHADER);
		setAmount(amount);
		
		// Strength comes only from mAmount, not from a value range.
		supportValueRange(false);
		
		loadBitmap(context);
	}
	
	// the lookup map is shared by all instances
	private void loadBitmap(Context context) {
        if (mLomoMap == null) {
            mLomoMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_lomo_map);
        }
	}
    
	public void setAmount(float amount) {
		mAmount = amount;
	}

	@Override
	public void init() {
		super.init();
		mBitmapTexture = 0;
	}
	
	@Override
	public void destroy() {
		GlUtil.deleteTexture(mBitmapTexture);
		super.destroy();
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		mAmountUniformLoc = GLES20.glGetUniformLocation(getProgram(), "mixValue");
        // The texture is created only while the handle is 0, which is the value init resets it to.
        if (mBitmapTexture == 0) {
            mBitmapTexture = GlUtil.createBitmapTexture(mLomoMap);
        }
        setInputFrameBuffer(mBitmapTexture, 1);
		checkGlError("onInit");
	}
	
	@Override
	protected void onPreDraw() {
		super.onPreDraw();
		setFloat(mAmountUniformLoc, mAmount);
		checkGlError("onPreDraw");
	}
	
	@Override
	public int nextAvailableTextureIndex() {
		return 0;
	}

}
