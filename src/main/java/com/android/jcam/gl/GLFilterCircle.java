/*
 * Runs the raw-resource circle fragment shader and feeds it an aspectRatio uniform of output
 * height over width, set before each draw. An output 1080 wide and 1920 high gives about 1.78.
 * Zero or negative sizes keep the previous ratio, which starts at 1.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.milevex.macaron.R;

public class GLFilterCircle extends GLFilterBase {
	protected float mAspectRatio = 1f;
    private int mAspectRatioUniformLoc;

	public GLFilterCircle(Context context) {
		super(GlUtil.readTextFileFromRawResource(context, R.raw.circle_fragment_shader));
	}

	@Override
	public void setOutputSize(int width, int height) {
		super.setOutputSize(width, height);
		if ( width > 0 && height > 0 ) {
			mAspectRatio = ((float)height)/width;
		}
	}

	@Override
	protected void onInit() {
		super.onInit();
		mAspectRatioUniformLoc = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
	}

	@Override
	protected void onPreDraw() {
		super.onPreDraw();
		setFloat(mAspectRatioUniformLoc, mAspectRatio);
	}
}
