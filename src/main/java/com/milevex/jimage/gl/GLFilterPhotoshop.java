/*
 * Builds a colour filter from a high-precision header, the math functions in the photoshop_math_fp
 * raw resource, and the caller's shader.
 */
package com.milevex.jimage.gl;

import android.content.Context;

import com.milevex.jimage.R;

public class GLFilterPhotoshop extends GLFilterColor {
  public GLFilterPhotoshop(Context context, String fragShader) {
    super("precision highp float;\n" + getShaderFunc(context) + "\n\n" + fragShader);
  }

  private static String getShaderFunc(Context context) {
    return GlUtil.readTextFileFromRawResource(context, R.raw.photoshop_math_fp);
  }
}
