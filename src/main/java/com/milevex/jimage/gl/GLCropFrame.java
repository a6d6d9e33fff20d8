/*
 * Crops its input by narrowing the texture coordinates it samples, and resizes its output frame
 * buffer to the crop size; setOutputSize must record the input size before any crop is set.
 */
package com.milevex.jimage.gl;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class GLCropFrame extends GLFrameBase {
    /**
     * A private copy of the full-rectangle coordinates, so cropping never alters the shared
     * constant; the buffer is refilled from it on each crop.
     */
    private float[] texCoords = FULL_RECTANGLE_TEX_COORDS.clone();
    private FloatBuffer mTexCoordsBuffer = GlUtil.createFloatBuffer(texCoords);

    /**
     * Only records the input size used to normalise crop pixels, without calling the parent.
     */
    @Override
    public void setOutputSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Pixel edges are divided by the stored size; indices 0 and 4 take left, 2 and 6 right, 1 and
     * 3 top, and 5 and 7 bottom.
     */
    public void setCropSize(int left, int top, int right, int bottom) {
        texCoords[0] = (float) left / mWidth;
        texCoords[4] = texCoords[0];

        texCoords[2] = (float) right / mWidth;
        texCoords[6] = texCoords[2];

        texCoords[5] = (float) bottom / mHeight;
        texCoords[7] = texCoords[5];

        texCoords[1] = (float) top / mHeight;
        texCoords[3] = texCoords[1];

        // put advances the buffer position, so it is reset to 0 for drawing and so the next crop
        // overwrites from the start.
        mTexCoordsBuffer.put(texCoords);
        ((Buffer) mTexCoordsBuffer).position(0);

        mOutputFrameBuffer.prepareFrameBuffer(right - left, bottom - top);
    }

    /**
     * ratio is compared as height over width. For 1000 by 500 and ratio 1.0, 500/1000 = 0.5 is
     * smaller, so the width becomes 500/1.0 = 500 centred from 250, giving a crop of 250..750 by
     * 0..500. An equal ratio or a zero size leaves the crop unchanged.
     */
    public void setAspectRatio(float ratio) {
        int outputWidth = mWidth;
        int outputHeight = mHeight;

        if (outputWidth > 0 && outputHeight > 0) {
            float aspratio = (float) outputHeight / (float) outputWidth;
            if (ratio > aspratio) {
                int cropHeight = (int) (outputHeight / ratio);
                int startPos = (outputWidth - cropHeight) / 2;
                setCropSize(startPos, 0, cropHeight + startPos, outputHeight);
            } else if (ratio < aspratio) {
                int cropWidth = (int) (outputWidth * ratio);
                int startPos = (outputHeight - cropWidth) / 2;
                setCropSize(0, startPos, outputWidth, cropWidth + startPos);
            }
        }
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordsBuffer;
    }
}
